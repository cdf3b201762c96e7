/*
 * Holds the sedentary reminder settings as seven single bytes, converts them to and from a 7-byte
 * record, and wraps them as data type 114 for K6Proxy.sendSittingRemind.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.entity.BaseDevCommand;
import ce.com.cenewbluesdk.entity.CEDevData;

import java.io.Serializable;

/**
 * 久坐提醒：开关、午休免打扰、重复、开始时分、结束时分
 */
public class K6_SittingRemind extends BaseDevCommand implements Serializable {
	byte
		switch_flag
	,	noon_onoff
	,	repeat
	,	start_time_hour
	,	start_time_min
	,	end_time_hour
	,	end_time_min;

	public K6_SittingRemind(int switch_flag, int noon_onoff, int repeat, int start_time_hour,
			int start_time_min, int end_time_hour, int end_time_min) {
		// Values are masked to 0..255; an input of 256 becomes 0.
		this.switch_flag = (byte)(switch_flag&0xff);
		this.noon_onoff = (byte)(noon_onoff&0xff);
		this.repeat = (byte)(repeat&0xff);
		this.start_time_hour = (byte)(start_time_hour&0xff);
		this.start_time_min = (byte)(start_time_min&0xff);
		this.end_time_hour = (byte)(end_time_hour&0xff);
		this.end_time_min = (byte)(end_time_min&0xff);
	}

	public K6_SittingRemind(byte[] data) {
		// Reads the bytes in the same order getBytes writes them, so data needs at least seven
		// bytes.
		int i = 0;
		this.switch_flag = data[i++];
		this.noon_onoff = data[i++];
		this.repeat = data[i++];
		this.start_time_hour = data[i++];
		this.start_time_min = data[i++];
		this.end_time_hour = data[i++];
		this.end_time_min = data[i++];
	}

	public static int getItemSize() {
		return 7;
	}

	public byte[] getBytes() {
		return new byte[]{switch_flag, noon_onoff, repeat, start_time_hour, start_time_min, end_time_hour, end_time_min};
	}

	/**
	 * The getters mask because the fields are signed bytes; a stored 0xC8 returns 200, not -56.
	 */
	public int getSwitch_flag() {
		return switch_flag&0xff;
	}

	public int getNoon_onoff() {
		return noon_onoff&0xff;
	}

	public int getRepeat() {
		return repeat&0xff;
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

	@Override
	public CEDevData toCEDevData() {
		CEDevData cedv = new CEDevData();
		cedv.setDevType(1);
		cedv.setDataType(114);
		cedv.setData(getBytes());
		cedv.setItemLength(getItemSize());
		cedv.setDataValid(1);
		return cedv;
	}
}
