/*
 * Handles command 2: parseData takes the first six received bytes, builds a K6_DevInfoStruct from
 * them and stores its software version through the sender, and forward sends the struct on under
 * the same command.
 */
package ce.com.cenewbluesdk.proxy.k6;

import ce.com.cenewbluesdk.entity.k6.K6_DevInfoStruct;
import ce.com.cenewbluesdk.proxy.MessageSender;

public final class DevInfoHandler extends BaseProxy<K6_DevInfoStruct> {
	public DevInfoHandler(MessageSender lis) {
		super(lis);
		setCmd(2);
		setTag("RCVD_devInfo_k6");
	}

	@Override
	public K6_DevInfoStruct parse(byte data[]) {
		return parseData(data);
	}

	@Override
	public boolean onMessage(K6_DevInfoStruct deviceData) {
		return false;
	}

	public K6_DevInfoStruct parseData(byte data[]) {
		byte leftData[]=new byte[6];
		// Bytes past the first six are ignored; fewer than six throws in arraycopy before any
		// version is saved.
		System.arraycopy(data, 0, leftData, 0, 6);
		K6_DevInfoStruct devInfo=K6_DevInfoStruct.parseDevInfo(leftData);
		sender.saveDevVersion(devInfo.getSoftwareVer());
		MessageSender.log("设备信息"+devInfo.toString()+
				"devVersion="+devInfo.getSoftwareVer());
		return devInfo;
	}

	@Override
	protected boolean forward(K6_DevInfoStruct leftData) {
		sender.sendMeg(sender.createMessage(getCmd(), leftData));
		return false;
	}

}
