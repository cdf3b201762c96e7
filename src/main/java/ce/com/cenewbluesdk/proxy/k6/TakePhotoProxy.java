/*
 * Reads message id 116 as a single command number and sends Integer commands under the same id.
 * Parse, handle and send forward to the typed methods.
 */
package ce.com.cenewbluesdk.proxy.k6;

import ce.com.cenewbluesdk.proxy.MessageSender;

/**
 * 拍照
 * 
 */
public final class TakePhotoProxy extends BaseProxy {

    public TakePhotoProxy(MessageSender messageSender) {
        super(messageSender);
        setMsgId(116);
        setAction("RCVD_TAKE_PHOTOS_k6");
    }

    @Override
    protected Object parse(byte[] buffer) {
        return parseTakePhoto(buffer);
    }

    @Override
    public boolean handle(Object message) {
		return handleTakePhoto((Integer) message);
    }

	@SuppressWarnings("unused")
    public boolean handleTakePhoto(Integer message) {
		return false;
	}

    protected Integer parseTakePhoto(byte[] buffer) {
        MessageSender.log("拍照  DATA_TYPE_PHOTOGRAPH");

        // Only the first byte is read, masked to the range 0 to 255, so a byte of 0xFF yields 255
        // rather than -1. Any later bytes are ignored.
        int commandID = buffer[0] & 0xFF;
        return commandID;
    }

    @Override
    protected boolean send(Object message) {
        return sendTakePhoto((Integer) message);
    }

    protected boolean sendTakePhoto(Integer message) {
        // The Integer is wrapped as is, and false is returned after sending.
        messageSender.sendMeg(messageSender.createMessage(getMsgId(), message));
        return false;
    }
}
