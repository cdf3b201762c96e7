/*
 * Handles command 128: parseData logs receipt and wraps the whole payload in a
 * K6_DATA_TYPE_HEART_AUTO_SWITCH, and forward sends that object through the sender under the same
 * command.
 */
package ce.com.cenewbluesdk.proxy.k6;

import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_HEART_AUTO_SWITCH;
import ce.com.cenewbluesdk.proxy.MessageSender;

public final class HeartAutoSwitchHandler extends BaseProxy<K6_DATA_TYPE_HEART_AUTO_SWITCH> {

	public HeartAutoSwitchHandler(MessageSender lis) {
		super(lis);
		setCmd(128);
		setTag("RCVD_K6_DATA_TYPE_HEART_AUTO_SWITCH");
	}

	@Override
	public K6_DATA_TYPE_HEART_AUTO_SWITCH parse(byte data[]) {
		return parseData(data);
	}
	

	@Override
	public boolean onMessage(K6_DATA_TYPE_HEART_AUTO_SWITCH deviceData) {

		return false;
	}

	public K6_DATA_TYPE_HEART_AUTO_SWITCH parseData(byte data[]) {
		MessageSender.log("心率自动检测 信息");
		// The struct is built from the whole array without any length check here.
		return new K6_DATA_TYPE_HEART_AUTO_SWITCH(data);
	}

	@Override
	protected boolean forward(K6_DATA_TYPE_HEART_AUTO_SWITCH leftData) {
		sender.sendMeg(sender.createMessage(getCmd(), leftData));
		return false;
	}
}
