/*
 * Holds one onoff byte for data type 128, filled from an int or from data[0] of a received array,
 * or left 0; toCEDevData wraps the getBytes payload with dev type 1.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.entity.BaseDevCommand;
import ce.com.cenewbluesdk.entity.CEDevData;

import java.io.Serializable;

public class K6_DATA_TYPE_HEART_AUTO_SWITCH extends BaseDevCommand implements Serializable {
	byte
		onoff;//开关 0 关闭 1 打开
	public K6_DATA_TYPE_HEART_AUTO_SWITCH() {
	}

	public K6_DATA_TYPE_HEART_AUTO_SWITCH(int onoff) {
		this.onoff = (byte)(onoff&0xff);
	}

	public K6_DATA_TYPE_HEART_AUTO_SWITCH(byte[] data) {
		int i = 0;
		this.onoff = data[i++];
	}

	/**
	 * Sets the payload length to 8: getBytes puts onoff at index 0 and leaves indexes 1 to 7 as
	 * zero, and toCEDevData reports 8 as the item length.
	 */
	public static int getItemSize() {
		int i = 8;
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

	public void setOnoff(int onoff) {
		this.onoff = (byte)(onoff&0xff);
	}

	@Override
	public CEDevData toCEDevData() {
		CEDevData cedv = new CEDevData();
		cedv.setDevType(1);
		cedv.setDataType(128);
		cedv.setData(getBytes());
		cedv.setItemLength(getItemSize());
		cedv.setDataValid(1);
		return cedv;
	}
}
