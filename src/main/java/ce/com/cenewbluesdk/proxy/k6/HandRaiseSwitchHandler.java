/*
 * Handles command 127 by building a K6_DATA_TYPE_HAND_RISE_SWITCH from the whole payload, logging
 * its arrival, and forwarding it through the sender under the same command; onMessage returns
 * false without acting.
 */
package ce.com.cenewbluesdk.proxy.k6;

import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_HAND_RISE_SWITCH;
import ce.com.cenewbluesdk.proxy.MessageSender;

public final class HandRaiseSwitchHandler extends BaseProxy<K6_DATA_TYPE_HAND_RISE_SWITCH> {

	public HandRaiseSwitchHandler(MessageSender lis) {
		super(lis);
		setCmd(127);
		setTag("RCVD_K6_DATA_TYPE_HAND_RISE_SWITCH");
	}

	@Override
	public K6_DATA_TYPE_HAND_RISE_SWITCH parse(byte data[]) {
		return parseData(data);
	}
	

	@Override
	public boolean onMessage(K6_DATA_TYPE_HAND_RISE_SWITCH deviceData) {

		return false;
	}

	public K6_DATA_TYPE_HAND_RISE_SWITCH parseData(byte data[]) {
		// No length check happens here; the entire array is handed to the struct's constructor.
		K6_DATA_TYPE_HAND_RISE_SWITCH alarm=new K6_DATA_TYPE_HAND_RISE_SWITCH(data);
		MessageSender.log("接收到了抬腕亮屏");
		return alarm;
	}

	@Override
	protected boolean forward(K6_DATA_TYPE_HAND_RISE_SWITCH leftData) {
		sender.sendMeg(sender.createMessage(getCmd(), leftData));
		return false;
	}

}
