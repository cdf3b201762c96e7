/*
 * Subclass of AncsService that adds no members, so it inherits everything unchanged.
 */
package com.zaltator.protocol.core;

import app.ralnovan.ancs.AncsService;

public class BHNotifyService extends AncsService {
}
