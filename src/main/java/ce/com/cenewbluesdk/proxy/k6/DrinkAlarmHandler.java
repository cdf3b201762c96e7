/*
 * Handles command 126 by building a K6_DATA_TYPE_DRINK_ALARM from the whole received payload,
 * logging its arrival, and forwarding it through the sender under the same command; onMessage
 * returns false without acting.
 */
package ce.com.cenewbluesdk.proxy.k6;

import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_DRINK_ALARM;
import ce.com.cenewbluesdk.proxy.MessageSender;

public final class DrinkAlarmHandler extends BaseProxy<K6_DATA_TYPE_DRINK_ALARM> {

	public DrinkAlarmHandler(MessageSender lis) {
		super(lis);
		setCmd(126);
		setTag("RCVD_K6_DATA_TYPE_DRINK_ALARM");
	}

	@Override
	public K6_DATA_TYPE_DRINK_ALARM parse(byte data[]) {
		return parseData(data);
	}
	

	@Override
	public boolean onMessage(K6_DATA_TYPE_DRINK_ALARM deviceData) {

		return false;
	}

	public K6_DATA_TYPE_DRINK_ALARM parseData(byte data[]) {
		// No length check happens here; the whole array goes to the struct's constructor.
		K6_DATA_TYPE_DRINK_ALARM alarm=new K6_DATA_TYPE_DRINK_ALARM(data);
		MessageSender.log("接收到了喝水提醒设置");
		return alarm;
	}

	@Override
	protected boolean forward(K6_DATA_TYPE_DRINK_ALARM leftData) {
		sender.sendMeg(sender.createMessage(getCmd(), leftData));
		return false;
	}

}
