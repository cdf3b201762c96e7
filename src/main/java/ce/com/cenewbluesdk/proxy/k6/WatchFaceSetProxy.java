/*
 * Parses message id 124 into a K6_Send_Watch_Face_And_Notification_Set and sends such a setting
 * under the same id. Parse, handle and send cast the message and forward to the typed methods.
 */
package ce.com.cenewbluesdk.proxy.k6;

import ce.com.cenewbluesdk.entity.k6.K6_Send_Watch_Face_And_Notification_Set;
import ce.com.cenewbluesdk.proxy.MessageSender;

/**
 * 设置表盘信息
 * 
 */
public final class WatchFaceSetProxy extends BaseProxy {

    public WatchFaceSetProxy(MessageSender messageSender) {
        super(messageSender);
        setMsgId(124);
        setAction("RCVD_Watch_Face_And_Notification_Set_k6");
    }

    @Override
    public Object parse(byte[] buffer) {
        return parseWatchFaceSet(buffer);
    }

    @Override
    public boolean handle(Object cmd) {
        return handleWatchFaceSet((K6_Send_Watch_Face_And_Notification_Set) cmd);
    }

	public boolean handleWatchFaceSet(K6_Send_Watch_Face_And_Notification_Set watchFaceSet) {
		return false;
	}

    public K6_Send_Watch_Face_And_Notification_Set parseWatchFaceSet(byte[] buffer) {
        // Only the first getItemSize bytes are copied into the entity. Trailing bytes are dropped,
        // and a shorter buffer makes arraycopy throw, with no catch here.
        byte[] data = new byte[K6_Send_Watch_Face_And_Notification_Set.getItemSize()];
        System.arraycopy(buffer, 0, data, 0, K6_Send_Watch_Face_And_Notification_Set.getItemSize());   // 复制数据
        K6_Send_Watch_Face_And_Notification_Set watchFaceSet = new K6_Send_Watch_Face_And_Notification_Set(data);
        MessageSender.log("表盘设置信息：" + watchFaceSet.toString());
        return watchFaceSet;
    }

    @Override
    protected boolean send(Object cmd) {
        return sendWatchFaceSet((K6_Send_Watch_Face_And_Notification_Set) cmd);
    }

    protected boolean sendWatchFaceSet(K6_Send_Watch_Face_And_Notification_Set message) {
        // The entity goes to createMessage as is, and false is returned after sending.
        messageSender.sendMeg(messageSender.createMessage(getMsgId(), message));
        return false;
    }


}
