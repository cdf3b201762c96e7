/*
 * Handles command 3 by reading the first received byte as an unsigned value and forwarding it
 * through the sender under the same command.
 */
package ce.com.cenewbluesdk.proxy.k6;

import ce.com.cenewbluesdk.proxy.MessageSender;
import ce.com.cenewbluesdk.uitl.LogUtil;

public final class BatteryHandler extends BaseProxy<Integer> {

	public BatteryHandler(MessageSender lis) {
		super(lis);
		setCmd(3);
		setTag("RCVD_battery_k6");
	}

	@Override
	public Integer parse(byte data[]) {
		return parseData(data);
	}
	

	@Override
	public boolean onMessage(Integer deviceData) {
		LogUtil.d(deviceData+"");
		return false;
	}

	public Integer parseData(byte data[]) {
		// Masking with 0xFF maps a signed byte such as -1 to 255, keeping the result in 0..255; an
		// empty array throws.
		return  (int)data[0]&0xFF;
	}

	@Override
	protected boolean forward(Integer leftData) {
		sender.sendMeg(sender.createMessage(getCmd(), leftData));
		return false;
	}

}
