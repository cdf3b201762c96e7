/*
 * Declares only a private Timer field, with no methods.
 */
package com.zaltator.app.features.agps.presenters;

import java.util.Timer;

public class AgpsTimer {
    private Timer mTimer;
}
