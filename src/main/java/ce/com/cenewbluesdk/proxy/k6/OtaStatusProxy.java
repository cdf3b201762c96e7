/*
 * Handles message id 201 by handing the raw bytes to MessageSender.receiveOtaStatus and returning
 * true from parse. Handle and send do nothing and return false.
 */
package ce.com.cenewbluesdk.proxy.k6;

import ce.com.cenewbluesdk.proxy.MessageSender;

/**
 * OTA 状态信息
 */
public final class OtaStatusProxy extends BaseProxy {

    public OtaStatusProxy(MessageSender messageSender) {
        super(messageSender);
        setMsgId(201);
        setAction("RCVD_OTA_INFO_k6");
    }

    @Override
    public Object parse(byte[] buffer) {
        messageSender.receiveOtaStatus(buffer);
        return true;
    }

    @Override
    public boolean handle(Object message) {
        return false;
    }

    @Override
    protected boolean send(Object message) {
        return false;
    }

}
