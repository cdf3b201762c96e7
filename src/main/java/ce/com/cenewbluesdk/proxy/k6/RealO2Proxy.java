/*
 * Parses message id 20 into a list of fixed-size K6_DATA_TYPE_REAL_O2 records and sends such lists
 * under the same id. Parse, handle and send cast the message and forward to the typed methods.
 */
package ce.com.cenewbluesdk.proxy.k6;

import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_REAL_O2;
import ce.com.cenewbluesdk.proxy.MessageSender;
import ce.com.cenewbluesdk.uitl.ByteUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 实时血氧
 * 
 */
public final class RealO2Proxy extends BaseProxy {

    public RealO2Proxy(MessageSender messageSender) {
        super(messageSender);
        setMsgId(20);
        setAction("RCVD_DATA_TYPE_REAL_O2");

    }

    @Override @SuppressWarnings("unchecked")
    public Object parse(byte[] buffer) {
        return parseRealO2(buffer);
    }

    @Override @SuppressWarnings("unchecked")
    public boolean handle(Object message) {
        return handleRealO2((ArrayList<K6_DATA_TYPE_REAL_O2>) message);
    }

    @SuppressWarnings("unused")
	public boolean handleRealO2(ArrayList<K6_DATA_TYPE_REAL_O2> dp) {
		return false;
	}

    /**
     * Bytes 0 and 1 are read into allItem only for the log. Byte 2, taken as 0 to 255, is the
     * record count for this message.
     */
    public ArrayList<K6_DATA_TYPE_REAL_O2> parseRealO2(byte[] buffer) {
        byte[] allItemByte = {buffer[0], buffer[1]};
        int allItem = ByteUtil.byte2ToInt(allItemByte);
        int item = buffer[2] & 0xFF;
        MessageSender.log("血压：allItem=" + allItem + "   item= " + item);

        ArrayList<K6_DATA_TYPE_REAL_O2> result = new ArrayList<>();
        int index = 3;
        // Records sit back to back from offset 3, so with an item size of S the second starts at 3
        // + S. The buffer needs 3 + count × S bytes or arraycopy throws, uncaught here.
        for (int i = 0; i < item; i++) {

            byte[] data = new byte[K6_DATA_TYPE_REAL_O2.getItemSize()];

            System.arraycopy(buffer, index, data, 0, K6_DATA_TYPE_REAL_O2.getItemSize());
            K6_DATA_TYPE_REAL_O2 realO2 = new K6_DATA_TYPE_REAL_O2(data);
            MessageSender.log("接收到血压数据:" + realO2.toString());
            result.add(realO2);
            index +=  K6_DATA_TYPE_REAL_O2.getItemSize();
        }

        return result;
    }

    @Override @SuppressWarnings("unchecked")
    protected boolean send(Object message) {
        return sendRealO2((ArrayList<K6_DATA_TYPE_REAL_O2>)message);
    }

    protected boolean sendRealO2(ArrayList<K6_DATA_TYPE_REAL_O2> message) {

        // An empty list sends nothing, and false is returned either way.
        if (message.size() > 0) {
            messageSender.sendMeg(messageSender.createMessage(getMsgId(), (Serializable) message));
        }

        return false;
    }

}
