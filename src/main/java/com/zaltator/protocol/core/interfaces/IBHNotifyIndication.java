/*
 * Receives messages the band pushes to the phone without a request, each delivered as one
 * BHMessage.
 */
package com.zaltator.protocol.core.interfaces;

import com.zaltator.protocol.core.BHMessage;

/**
 * 手环推送给手机的消息
 *
 * @see ICommandCallback
 */

public interface IBHNotifyIndication {

    void onNotifyDataReceived(BHMessage notifyMsg);
}
