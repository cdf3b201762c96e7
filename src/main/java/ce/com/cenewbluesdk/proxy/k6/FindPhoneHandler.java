/*
 * Handles command 11: the first received byte is logged and then forwarded, read as unsigned,
 * through the sender under the same command.
 */
package ce.com.cenewbluesdk.proxy.k6;

import ce.com.cenewbluesdk.proxy.MessageSender;

public final class FindPhoneHandler extends BaseProxy<Integer> {

	public FindPhoneHandler(MessageSender lis) {
		super(lis);
		setCmd(11);
		setTag("RCVD_FIND_PHONE_k6");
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
		// The log shows the raw signed byte while the returned value is masked to 0..255, so 0x80
		// logs as -128 but is sent as 128.
		MessageSender.log("接收到了找手机的命令："+data[0]);
		return  data[0]&0xFF;
	}

	@Override
	protected boolean forward(Integer leftData) {
		sender.sendMeg(sender.createMessage(getCmd(), leftData));
		return false;
	}


	
}
