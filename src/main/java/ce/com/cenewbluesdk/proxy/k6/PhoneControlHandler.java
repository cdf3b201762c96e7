/*
 * Handles command 15 by logging receipt, taking the first payload byte as a signed int and
 * forwarding it through the sender under the same command.
 */
package ce.com.cenewbluesdk.proxy.k6;

import ce.com.cenewbluesdk.proxy.MessageSender;

public final class PhoneControlHandler extends BaseProxy<Integer> {
	public PhoneControlHandler(MessageSender lis) {
		super(lis);
		setCmd(15);
		setTag("RCVD_dealPhoneControl_k6");
	}

	@Override
	public Integer parse(byte data[]) {
		return parseData(data);
	}

	@Override
	public boolean onMessage(Integer deviceData) {
		return false;
	}

	public Integer parseData(byte data[]) {
		MessageSender.log("接收到了设备侧发送过来的电话信息！！！！");
		// No 0xFF mask is applied, so a byte 0xFF yields -1 rather than 255.
		return  (int)data[0];
	}

	@Override
	protected boolean forward(Integer leftData) {
		sender.sendMeg(sender.createMessage(getCmd(), leftData));
		return false;
	}



}
