/*
 * Wraps a one-byte on/off flag for the goal-reached reminder and packages it as data type 125, the
 * same type K6Proxy parses back into this class.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.entity.BaseDevCommand;
import ce.com.cenewbluesdk.entity.CEDevData;

import java.io.Serializable;

/**
 * 目标达成提醒开关
 */
public class K6_DATA_TYPE_TARGET_ALARM extends BaseDevCommand implements Serializable {
	byte onoff;

	public K6_DATA_TYPE_TARGET_ALARM(int onoff) {
		this.onoff = (byte)(onoff&0xff);
	}

	public K6_DATA_TYPE_TARGET_ALARM(byte[] data) {
		this.onoff = data[0];
	}

	public static int getItemSize() {
		return 1;
	}

	public byte[] getBytes() {
		return new byte[]{onoff};
	}

	public int getOnoff() {
		// Masking returns the stored byte as 0..255 instead of a negative number.
		return onoff&0xff;
	}

	@Override
	public CEDevData toCEDevData() {
		CEDevData cedv = new CEDevData();
		cedv.setDevType(1);
		cedv.setDataType(125);
		cedv.setData(getBytes());
		cedv.setItemLength(getItemSize());
		cedv.setDataValid(1);
		return cedv;
	}
}
