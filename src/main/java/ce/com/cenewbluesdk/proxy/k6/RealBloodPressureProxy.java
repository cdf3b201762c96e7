/*
 * Parses message id 18 into a list of fixed-size K6_DATA_TYPE_REAL_BP records and sends such lists
 * under the same id. Parse, handle and send cast the message and forward to the typed methods.
 */
package ce.com.cenewbluesdk.proxy.k6;

import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_REAL_BP;
import ce.com.cenewbluesdk.proxy.MessageSender;
import ce.com.cenewbluesdk.uitl.ByteUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 实时血压
 * 
 */
public final class RealBloodPressureProxy extends BaseProxy {

    public RealBloodPressureProxy(MessageSender messageSender) {
        super(messageSender);
        setMsgId(18);
        setAction("RCVD_DATA_TYPE_REAL_BP");
    }

    @Override @SuppressWarnings("unchecked")
    public Object parse(byte[] buffer) {
        return parseRealBloodPressure(buffer);
    }

    @Override @SuppressWarnings("unchecked")
    public boolean handle(Object message) {
        return handleRealBloodPressure((ArrayList<K6_DATA_TYPE_REAL_BP>) message);
    }

    @SuppressWarnings("unused")
	public boolean handleRealBloodPressure(ArrayList<K6_DATA_TYPE_REAL_BP> dp) {
		return false;
	}

    /**
     * Bytes 0 and 1 are read into allItem only for the log. Byte 2, taken as 0 to 255, is the
     * record count for this message.
     */
    public ArrayList<K6_DATA_TYPE_REAL_BP> parseRealBloodPressure(byte[] buffer) {
        byte[] allItemByte = {buffer[0], buffer[1]};
        int allItem = ByteUtil.byte2ToInt(allItemByte);
        int item = buffer[2] & 0xFF;
        MessageSender.log("血压：allItem=" + allItem + "   item= " + item);

        ArrayList<K6_DATA_TYPE_REAL_BP> result = new ArrayList<>();
        int index = 3;
        // Records sit back to back from offset 3, so with an item size of S the second record
        // starts at 3 + S. The buffer needs 3 + count × S bytes or arraycopy throws, and nothing
        // here catches that exception.
        for (int i = 0; i < item; i++) {

            byte[] data = new byte[K6_DATA_TYPE_REAL_BP.getItemSize()];

            System.arraycopy(buffer, index, data, 0, K6_DATA_TYPE_REAL_BP.getItemSize());
            K6_DATA_TYPE_REAL_BP realBP = new K6_DATA_TYPE_REAL_BP(data);
            MessageSender.log("接收到血压数据:" + realBP.toString());
            result.add(realBP);
            index +=  K6_DATA_TYPE_REAL_BP.getItemSize();
        }

        return result;
    }

    @Override @SuppressWarnings("unchecked")
    protected boolean send(Object message) {
        return sendRealBloodPressure((ArrayList<K6_DATA_TYPE_REAL_BP>)message);
    }

    protected boolean sendRealBloodPressure(ArrayList<K6_DATA_TYPE_REAL_BP> message) {

        // An empty list sends nothing, and false is returned either way.
        if (message.size() > 0) {
            messageSender.sendMeg(messageSender.createMessage(getMsgId(), (Serializable) message));
        }

        return false;
    }

}
