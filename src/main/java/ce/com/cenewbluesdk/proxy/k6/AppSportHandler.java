/*
 * Handles command 130: parse wraps the received bytes in a K6_SEND_APP_SPORT_STRUCT, onMessage
 * returns false without acting, and forward passes the struct to the sender as a message created
 * under the same command.
 */
package ce.com.cenewbluesdk.proxy.k6;

import ce.com.cenewbluesdk.entity.k6.K6_SEND_APP_SPORT_STRUCT;
import ce.com.cenewbluesdk.proxy.MessageSender;
import ce.com.cenewbluesdk.uitl.Lg;

public final class AppSportHandler extends BaseProxy<K6_SEND_APP_SPORT_STRUCT> {
	public AppSportHandler(MessageSender lis) {
		super(lis);
		setCmd(130);
		setTag("RCVD_APP_SPORT");
	}

	@Override
	public K6_SEND_APP_SPORT_STRUCT parse(byte data[]) {
		return parseData(data);
	}

	@Override
	public boolean onMessage(K6_SEND_APP_SPORT_STRUCT deviceData) {
		return false;
	}

	public K6_SEND_APP_SPORT_STRUCT parseData(byte data[]) {
		K6_SEND_APP_SPORT_STRUCT ceDevData=new K6_SEND_APP_SPORT_STRUCT(data);
		return ceDevData;
	}

	@Override
	protected boolean forward(K6_SEND_APP_SPORT_STRUCT leftData) {
		// The message is built with getCmd(), so receivers see the command 130 set in the
		// constructor.
		sender.sendMeg(sender.createMessage(getCmd(), leftData));
		Lg.e("dev","收到设备运动状态 ceDevData="+leftData);
		return false;
	}

}
