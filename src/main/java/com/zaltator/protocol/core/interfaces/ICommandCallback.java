/*
 * Delivers the band's reply to a sent command as one BHMessage.
 */
package com.zaltator.protocol.core.interfaces;

import com.zaltator.protocol.core.BHMessage;

public interface ICommandCallback {

    void onCommandCallBack(BHMessage message);
}
