/*
 * Handles message id 202 by handing the raw bytes to MessageSender.receiveOtaInfo, after which
 * parse returns true. Handle and send do nothing and return false.
 */
package ce.com.cenewbluesdk.proxy.k6;

import ce.com.cenewbluesdk.proxy.MessageSender;

/**
 * OTA基本信息
 * 
 */
public final class OtaInfoProxy extends BaseProxy {

    public OtaInfoProxy(MessageSender messageSender) {
        super(messageSender);
        setMsgId(202);
        setAction("RCVD_OTA_INFO_k6");
    }

    @Override
    public Object parse(byte[] buffer) {
        messageSender.receiveOtaInfo(buffer);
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
