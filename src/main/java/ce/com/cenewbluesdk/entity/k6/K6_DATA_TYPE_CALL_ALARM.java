/*
 * Holds one onoff byte for data type 122: it comes from an int or a received array, or stays 0,
 * and getBytes packs it into the one-byte payload that toCEDevData wraps with dev type 1.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.entity.BaseDevCommand;
import ce.com.cenewbluesdk.entity.CEDevData;

import java.io.Serializable;

public class K6_DATA_TYPE_CALL_ALARM extends BaseDevCommand implements Serializable{
	byte onoff;

	public K6_DATA_TYPE_CALL_ALARM() {
	}

	public K6_DATA_TYPE_CALL_ALARM(int onoff) {
		this.onoff = (byte)(onoff&0xff);
	}

	/**
	 * Reads only data[0]; an empty array throws ArrayIndexOutOfBoundsException, and any extra
	 * bytes are ignored.
	 */
	public K6_DATA_TYPE_CALL_ALARM(byte[] data) {
		int i = 0;
		this.onoff = data[i++];
	}

	public static int getItemSize() {
		int i = 1;
		return i;
	}

	public byte[] getBytes() {
		int i = 0;
		byte[] data=new byte[getItemSize()];
		data[i++] = this.onoff;
		return data;
	}

	public int getOnoff() {
		return onoff&0xff;
	}


	public void setOnoff(byte onoff) {
		this.onoff = onoff;
	}

	@Override
	public CEDevData toCEDevData() {
		CEDevData cedv = new CEDevData();
		cedv.setDevType(1);
		cedv.setDataType(122);
		cedv.setData(getBytes());
		cedv.setItemLength(getItemSize());
		cedv.setDataValid(1);
		return cedv;
	}
}
