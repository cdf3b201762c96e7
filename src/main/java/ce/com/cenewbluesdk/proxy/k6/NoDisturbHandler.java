/*
 * Handles command 115 by splitting the payload into a type byte, a count and that many 4-byte
 * K6_NoDisturb items, wrapped in a K6NoDisturbSummary that forward sends together with the type.
 */
package ce.com.cenewbluesdk.proxy.k6;

import ce.com.cenewbluesdk.entity.k6.K6NoDisturbSummary;
import ce.com.cenewbluesdk.entity.k6.K6_NoDisturb;
import ce.com.cenewbluesdk.proxy.MessageSender;

import java.io.Serializable;
import java.util.ArrayList;

public final class NoDisturbHandler extends BaseProxy<K6NoDisturbSummary> {

	/**
	 * Written by parseData and read by forward, so forward sends whatever type the latest
	 * parseData stored, or 0 before any parse.
	 */
	int noDisturbType;
	public NoDisturbHandler(MessageSender lis) {
		super(lis);
		setCmd(115);
		setTag("RCVD_NO_DISTURB_k6");
	}

	@Override
	public K6NoDisturbSummary parse(byte data[]) {
		return parseData(data);
	}

	@Override
	public boolean onMessage(K6NoDisturbSummary deviceData) {
		return false;
	}

	// data[0] is the type, data[1] the item count, followed by 4-byte items
	public K6NoDisturbSummary parseData(byte data[]) {
		int count=data[1]&0xff;
		noDisturbType=data[0]&0xff;
		ArrayList<K6_NoDisturb> list=new ArrayList<>();
		for (int i=0;i<count;i++){
			byte itemData[]=new byte[4];
			// Item i starts at 2+4*i, so count 3 reads bytes 2-5, 6-9 and 10-13; a payload shorter
			// than 2+4*count throws.
			System.arraycopy(data, 2+i*4, itemData, 0, 4);
			K6_NoDisturb disturb=new K6_NoDisturb(itemData);
			list.add(disturb);
		}
		K6NoDisturbSummary summary=new K6NoDisturbSummary(noDisturbType,list);
		return summary;
	}

	@Override
	protected boolean forward(K6NoDisturbSummary leftData) {
		sender.sendMeg(sender.createMessage(getCmd(),leftData,noDisturbType));
		return false;
	}

}
