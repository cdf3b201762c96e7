/*
 * Holds one do-not-disturb period as four bytes, read from and written to a 4-byte record, with
 * getters that return each byte as 0..255.
 */
package ce.com.cenewbluesdk.entity.k6;

import java.io.Serializable;

/**
 * 勿扰时段：开始时分、结束时分（4 字节）
 */
public class K6_NoDisturb implements Serializable {
	byte
		start_time_hour
	,	start_time_min
	,	end_time_hour
	,	end_time_min;

	public K6_NoDisturb(int start_time_hour, int start_time_min, int end_time_hour, int end_time_min) {
		this.start_time_hour = (byte)(start_time_hour&0xff);
		this.start_time_min = (byte)(start_time_min&0xff);
		this.end_time_hour = (byte)(end_time_hour&0xff);
		this.end_time_min = (byte)(end_time_min&0xff);
	}

	public K6_NoDisturb(byte[] data) {
		// Each byte widens to an int, possibly negative, but the &0xff in the delegated
		// constructor restores the same byte.
		this(data[0], data[1], data[2], data[3]);
	}

	public static int getItemSize() {
		return 4;
	}

	public byte[] getBytes() {
		return new byte[]{start_time_hour, start_time_min, end_time_hour, end_time_min};
	}

	public int getStart_time_hour() {
		return start_time_hour&0xff;
	}

	public int getStart_time_min() {
		return start_time_min&0xff;
	}

	public int getEnd_time_hour() {
		return end_time_hour&0xff;
	}

	public int getEnd_time_min() {
		return end_time_min&0xff;
	}
}
