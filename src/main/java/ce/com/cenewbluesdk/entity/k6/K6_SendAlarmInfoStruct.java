/*
 * Holds one alarm and converts it to and from a 20-byte record whose last 16 bytes carry the
 * label; K6Proxy sends a list of these as data type 112 and parses replies with the same item
 * size.
 */
package ce.com.cenewbluesdk.entity.k6;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * 闹钟：重复星期掩码(1) 时(1) 分(1) 开关(1) 内容（UTF-8，补零到 16 字节）
 */
public class K6_SendAlarmInfoStruct implements Serializable {
	private static final int CONTENT_SIZE = 16;
	byte week_repeat;
	byte hour;
	byte min;
	byte switchState;
	String content;

	public K6_SendAlarmInfoStruct(byte week_repeat, int hour, int min, int switchState, String content) {
		this.week_repeat = week_repeat;
		this.hour = (byte) (hour & 0xff);
		this.min = (byte) (min & 0xff);
		this.switchState = (byte) (switchState & 0xff);
		// A null label is stored as an empty string, so getBytes can encode it without a check.
		this.content = content == null ? "" : content;
	}

	public K6_SendAlarmInfoStruct(byte[] data) {
		int i = 0;
		this.week_repeat = data[i++];
		this.hour = data[i++];
		this.min = data[i++];
		this.switchState = data[i++];
		int len = 0;
		// Stops at the first zero byte or after 16 bytes, so a label filling all 16 bytes has no
		// terminator and is still read whole.
		while (len < CONTENT_SIZE && data[i + len] != 0) {
			len++;
		}
		this.content = new String(data, i, len, StandardCharsets.UTF_8);
	}

	public static int getItemSize() {
		return 4 + CONTENT_SIZE;
	}

	public byte[] getBytes() {
		byte[] data = new byte[getItemSize()];
		int i = 0;
		data[i++] = week_repeat;
		data[i++] = hour;
		data[i++] = min;
		data[i++] = switchState;
		byte[] text = content.getBytes(StandardCharsets.UTF_8);
		// Longer labels are cut at 16 bytes; shorter ones leave the rest of the array at zero,
		// which is where the parser stops.
		System.arraycopy(text, 0, data, i, Math.min(text.length, CONTENT_SIZE));
		return data;
	}

	public byte getWeek_repeat() {
		return week_repeat;
	}

	public int getHour() {
		return hour & 0xff;
	}

	public int getMin() {
		return min & 0xff;
	}

	public int getSwitchState() {
		return switchState & 0xff;
	}

	@Override
	public String toString() {
		return "K6_SendAlarmInfoStruct{week_repeat=" + week_repeat + ", hour=" + getHour() + ", min=" + getMin()
				+ ", switchState=" + getSwitchState() + ", content=" + content + '}';
	}
}
