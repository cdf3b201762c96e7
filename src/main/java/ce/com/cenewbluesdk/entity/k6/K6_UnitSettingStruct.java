/*
 * Holds three unit choices as single bytes, converts them to and from a 3-byte record, and wraps
 * them as data type 113, the same type K6Proxy parses back into this class.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.entity.BaseDevCommand;
import ce.com.cenewbluesdk.entity.CEDevData;

import java.io.Serializable;

/**
 * 单位设置：重量（0 千克，1 磅）、距离（0 公里，1 英里）、温度（0 摄氏，1 华氏）
 */
public class K6_UnitSettingStruct extends BaseDevCommand implements Serializable {
	byte mWeightUnit;
	byte mDistanceUnit;
	byte mWeatherUnit;

	public K6_UnitSettingStruct(int weightUnit, int distanceUnit, int weatherUnit) {
		this.mWeightUnit = (byte)(weightUnit&0xff);
		this.mDistanceUnit = (byte)(distanceUnit&0xff);
		this.mWeatherUnit = (byte)(weatherUnit&0xff);
	}

	public K6_UnitSettingStruct(byte[] data) {
		// Each byte widens to an int and is masked back to the same byte in the delegated
		// constructor.
		this(data[0], data[1], data[2]);
	}

	public static int getItemSize() {
		return 3;
	}

	public byte[] getBytes() {
		return new byte[]{mWeightUnit, mDistanceUnit, mWeatherUnit};
	}

	public int getmWeightUnit() {
		// Masked so callers get 0..255.
		return mWeightUnit&0xff;
	}

	public int getmDistanceUnit() {
		return mDistanceUnit&0xff;
	}

	public int getmWeatherUnit() {
		return mWeatherUnit&0xff;
	}

	@Override
	public CEDevData toCEDevData() {
		CEDevData cedv = new CEDevData();
		cedv.setDevType(1);
		cedv.setDataType(113);
		cedv.setData(getBytes());
		cedv.setItemLength(getItemSize());
		cedv.setDataValid(1);
		return cedv;
	}
}
