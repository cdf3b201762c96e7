/*
 * Converts the app's sport state to and from a 10-byte record and wraps it as data type 130 for
 * K6Proxy.sendAppSport.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.entity.BaseDevCommand;
import ce.com.cenewbluesdk.entity.CEDevData;
import ce.com.cenewbluesdk.uitl.ByteReader;
import ce.com.cenewbluesdk.uitl.ByteUtil;

import java.io.Serializable;

/**
 * APP 运动状态：类型(1) 状态(1) 时间秒(4) 距离米(4)
 */
public class K6_SEND_APP_SPORT_STRUCT extends BaseDevCommand implements Serializable {
	int type;
	int status;
	int time;
	int distance;

	public K6_SEND_APP_SPORT_STRUCT(int type, int status, int time, int distance) {
		// Type and status are masked to 0..255 so the getters return what a reparse of getBytes
		// would give; time and distance keep all 32 bits.
		this.type = type & 0xff;
		this.status = status & 0xff;
		this.time = time;
		this.distance = distance;
	}

	public K6_SEND_APP_SPORT_STRUCT(byte[] data) {
		ByteReader reader = new ByteReader(data);
		this.type = reader.readLittleEndianInt(1);
		this.status = reader.readLittleEndianInt(1);
		this.time = reader.readLittleEndianInt(4);
		this.distance = reader.readLittleEndianInt(4);
	}

	public static int getItemSize() {
		return 10;
	}

	public byte[] getBytes() {
		byte[] data = new byte[getItemSize()];
		data[0] = (byte) type;
		data[1] = (byte) status;
		// Time fills offsets 2 to 5 and distance 6 to 9, after the two single bytes.
		System.arraycopy(ByteUtil.intToByte(time), 0, data, 2, 4);
		System.arraycopy(ByteUtil.intToByte(distance), 0, data, 6, 4);
		return data;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public int getTime() {
		return time;
	}

	public int getDistance() {
		return distance;
	}

	@Override
	public CEDevData toCEDevData() {
		// Item length is the fixed 10 bytes, and the data is marked valid with 1 as in the other
		// commands of this package.
		CEDevData cedv = new CEDevData(1, 130);
		cedv.setData(getBytes());
		cedv.setItemLength(getItemSize());
		cedv.setDataValid(1);
		return cedv;
	}

	@Override
	public String toString() {
		return "K6_SEND_APP_SPORT_STRUCT{type=" + type + ", status=" + status + ", time=" + time + ", distance=" + distance + '}';
	}
}
