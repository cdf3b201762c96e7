/*
 * Holds seven one-byte settings for the watch face and notification screens, converts them to and
 * from a 7-byte record and wraps them as data type 124 for sending.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.entity.BaseDevCommand;
import ce.com.cenewbluesdk.entity.CEDevData;

import java.io.Serializable;

/**
 * 表盘与推送设置：表盘序号、推送界面、来电、短信、邮件、消息、名片界面，各 1 字节
 */
public class K6_Send_Watch_Face_And_Notification_Set extends BaseDevCommand implements Serializable {
	byte
		watch_face
	,	notify_screen
	,	call
	,	sms
	,	mail
	,	message
	,	card_screen;

	public K6_Send_Watch_Face_And_Notification_Set(int watch_face, int notify_screen, int call, int sms,
			int mail, int message, int card_screen) {
		this.watch_face = (byte)(watch_face&0xff);
		this.notify_screen = (byte)(notify_screen&0xff);
		this.call = (byte)(call&0xff);
		this.sms = (byte)(sms&0xff);
		this.mail = (byte)(mail&0xff);
		this.message = (byte)(message&0xff);
		this.card_screen = (byte)(card_screen&0xff);
	}

	public K6_Send_Watch_Face_And_Notification_Set(byte[] data) {
		// Bytes widen to possibly negative ints; the masking in the delegated constructor stores
		// the same bytes again.
		this(data[0], data[1], data[2], data[3], data[4], data[5], data[6]);
	}

	public static int getItemSize() {
		return 7;
	}

	public byte[] getBytes() {
		// This order fixes the record layout, watch face at offset 0 through card screen at offset
		// 6; the byte constructor reads the same order.
		return new byte[]{watch_face, notify_screen, call, sms, mail, message, card_screen};
	}

	@Override
	public CEDevData toCEDevData() {
		CEDevData cedv = new CEDevData(1, 124);
		cedv.setData(getBytes());
		cedv.setItemLength(getItemSize());
		cedv.setDataValid(1);
		return cedv;
	}

	@Override
	public String toString() {
		// Only watch_face is printed as 0..255; the other fields print as signed bytes, so 200
		// shows as -56.
		return "K6_Send_Watch_Face_And_Notification_Set{watch_face=" + (watch_face&0xff) + ", notify_screen=" + notify_screen
				+ ", call=" + call + ", sms=" + sms + ", mail=" + mail + ", message=" + message
				+ ", card_screen=" + card_screen + '}';
	}
}
