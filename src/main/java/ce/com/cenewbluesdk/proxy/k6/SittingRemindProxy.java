/*
 * Parses message id 114 into a K6_SittingRemind and sends such a reminder under the same id.
 * Parse, handle and send cast the message and forward to the typed methods.
 */
package ce.com.cenewbluesdk.proxy.k6;

import ce.com.cenewbluesdk.entity.k6.K6_SittingRemind;
import ce.com.cenewbluesdk.proxy.MessageSender;

/**
 * 久坐提醒
 * 
 */
public final class SittingRemindProxy extends BaseProxy {

    public SittingRemindProxy(MessageSender messageSender) {
        super(messageSender);
        setMsgId(114);
        setAction("RCVD_SITTING_REMIND_k6");
    }

    @Override
    public Object parse(byte[] buffer) {
        return parseSittingRemind(buffer);
    }


    @Override
    public boolean handle(Object message) {
        return handleSittingRemind((K6_SittingRemind) message);
    }

	@SuppressWarnings("unused")
	public boolean handleSittingRemind(K6_SittingRemind sittingRemind) {
		return false;
	}

    public K6_SittingRemind parseSittingRemind(byte[] buffer) {
        MessageSender.log("久坐提醒 信息");
        // The whole buffer goes to the K6_SittingRemind constructor, with no length check or copy
        // made here.
        K6_SittingRemind st = new K6_SittingRemind(buffer);
        return st;
    }

    @Override
    protected boolean send(Object message) {
        return sendSittingRemind((K6_SittingRemind) message);
    }

    protected boolean sendSittingRemind(K6_SittingRemind message) {
        // The entity is passed to createMessage directly, and false is returned after sending.
        messageSender.sendMeg(messageSender.createMessage(getMsgId(), message));
        return false;
    }
}
