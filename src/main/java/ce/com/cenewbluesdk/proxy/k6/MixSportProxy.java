/*
 * Parses message id 10 into a list of K6_Mix_sport_Struct entries and sends such lists under the
 * same id. The overridden parse, handle and send each cast the message and forward to the typed
 * method beside them.
 */
package ce.com.cenewbluesdk.proxy.k6;

import ce.com.cenewbluesdk.entity.k6.K6_Mix_sport_Struct;
import ce.com.cenewbluesdk.proxy.MessageSender;
import ce.com.cenewbluesdk.uitl.ByteReader;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 运动混合
 * 
 */
public final class MixSportProxy extends BaseProxy {

    public MixSportProxy(MessageSender messageSender) {
        super(messageSender);
        setMsgId(10);
        setAction("RCVD_MIX_SPORT_DATA_k6");
    }

    @Override @SuppressWarnings("unchecked")
    public Object parse(byte[] buffer) {
        return parseMixSport(buffer);
    }

    @Override @SuppressWarnings("unchecked")
    public boolean handle(Object message) {
		return handleMixSport((ArrayList<K6_Mix_sport_Struct>) message);
    }
    
    @SuppressWarnings("unused")
    public boolean handleMixSport(ArrayList<K6_Mix_sport_Struct> mixSport) {
        return false;
    }

    /**
     * Byte 2 is the entry count, and bytes 0 and 1 are not read. The payload from offset 3 is
     * split evenly between entries: a count of 3 with 31 payload bytes gives 10-byte entries and
     * leaves one byte unread. A count of 0 skips the loop and returns an empty list.
     */
    public ArrayList<K6_Mix_sport_Struct> parseMixSport(byte[] buffer) {
        ArrayList<K6_Mix_sport_Struct> result = new ArrayList<>();
        short item = (short) (buffer[2] & 0xFF);
        byte[] data = new byte[buffer.length - 3];
        System.arraycopy(buffer, 3, data, 0,buffer.length - 3);

        final ByteReader reader = new ByteReader(data);

        try {
            for (short i=0 ; i < item; ++i) {
                byte[] value = reader.readBytes(data.length/item);
                K6_Mix_sport_Struct mixSport = K6_Mix_sport_Struct.parse(value);
                result.add(mixSport);
            }
        } catch (Exception e) {
            // a malformed entry ends parsing; entries read so far are kept
        }

        return result;
    }

    @Override @SuppressWarnings("unchecked")
    protected boolean send(Object message) {
        return sendMixSport((ArrayList<K6_Mix_sport_Struct>) message);
    }

    protected boolean sendMixSport(ArrayList<K6_Mix_sport_Struct> message) {
        // The list goes out as is, even when it is empty, and false is returned after sending.
        messageSender.sendMeg(messageSender.createMessage(getMsgId(), (Serializable) message));
        return false;
    }
}
