/*
 * Parses message id 19 into a list of fixed-size K6_DATA_TYPE_REAL_ECG records and sends such
 * lists under the same id. Parse, handle and send cast the message and forward to the typed
 * methods.
 */
package ce.com.cenewbluesdk.proxy.k6;

import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_REAL_ECG;
import ce.com.cenewbluesdk.proxy.MessageSender;
import ce.com.cenewbluesdk.uitl.ByteUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 实时ECG
 * 
 */
public final class RealEcgProxy extends BaseProxy {

    public RealEcgProxy(MessageSender messageSender) {
        super(messageSender);
        setMsgId(19);
        setAction("RCVD_DATA_TYPE_REAL_ECG");
    }

    @Override @SuppressWarnings("unchecked")
    public Object parse(byte[] buffer) {
        return parseRealEcg(buffer);
    }

    @Override @SuppressWarnings("unchecked")
    public boolean handle(Object message) {
        return handleRealEcg((ArrayList<K6_DATA_TYPE_REAL_ECG>) message);
    }

    @SuppressWarnings("unused")
	public boolean handleRealEcg(ArrayList<K6_DATA_TYPE_REAL_ECG> dp) {
		return false;
	}

    /**
     * Bytes 0 and 1 are read into allItem only for the log. Byte 2, taken as 0 to 255, is the
     * record count for this message.
     */
    public ArrayList<K6_DATA_TYPE_REAL_ECG> parseRealEcg(byte[] buffer) {
        byte[] allItemByte = {buffer[0], buffer[1]};
        int allItem = ByteUtil.byte2ToInt(allItemByte);
        int item = buffer[2] & 0xFF;
        MessageSender.log("ECG：allItem=" + allItem + "   item= " + item);

        ArrayList<K6_DATA_TYPE_REAL_ECG> result = new ArrayList<>();
        int index = 3;
        // Records sit back to back from offset 3, so with an item size of S the second starts at 3
        // + S. The buffer needs 3 + count × S bytes or arraycopy throws, uncaught here.
        for (int i = 0; i < item; i++) {

            byte[] data = new byte[K6_DATA_TYPE_REAL_ECG.getItemSize()];

            System.arraycopy(buffer, index, data, 0, K6_DATA_TYPE_REAL_ECG.getItemSize());
            K6_DATA_TYPE_REAL_ECG realEcg = new K6_DATA_TYPE_REAL_ECG(data);
            MessageSender.log("接收到ECG数据:" + realEcg.toString());
            result.add(realEcg);
            index +=  K6_DATA_TYPE_REAL_ECG.getItemSize();
        }

        return result;
    }

    @Override @SuppressWarnings("unchecked")
    protected boolean send(Object message) {
        return sendRealEcg((ArrayList<K6_DATA_TYPE_REAL_ECG>) message);
    }

    protected boolean sendRealEcg(ArrayList<K6_DATA_TYPE_REAL_ECG> message) {

        // An empty list sends nothing, and false is returned either way.
        if (message.size() > 0) {
            messageSender.sendMeg(messageSender.createMessage(getMsgId(), (Serializable) message));
        }

        return false;
    }

}
