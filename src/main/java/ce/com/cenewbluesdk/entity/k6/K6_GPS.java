/*
 * Holds one GPS point, a time in seconds plus signed 4-byte longitude and latitude, and converts
 * it to and from a 12-byte record.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.uitl.ByteReader;
import ce.com.cenewbluesdk.uitl.ByteUtil;

import java.io.Serializable;

/**
 * GPS 点：时间秒(4) 经度(4) 纬度(4)，经纬度单位为百万分之一度
 */
public class K6_GPS implements Serializable {
	private long time;
	private int longitude;
	private int latitude;

	public K6_GPS(long time, int longitude, int latitude) {
		this.time = time;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public K6_GPS(byte[] data) {
		ByteReader reader = new ByteReader(data);
		this.time = reader.readLittleEndianInt(4) & 0xFFFFFFFFL;
		// Longitude and latitude are not masked, so negative coordinates come through as negative
		// ints.
		this.longitude = reader.readLittleEndianInt(4);
		this.latitude = reader.readLittleEndianInt(4);
	}

	public static int getItemSize() {
		return 12;
	}

	public byte[] getBytes() {
		byte[] data = new byte[getItemSize()];
		System.arraycopy(ByteUtil.intToByte((int) time), 0, data, 0, 4);
		// The three fields sit at offsets 0, 4 and 8, four bytes each.
		System.arraycopy(ByteUtil.intToByte(longitude), 0, data, 4, 4);
		System.arraycopy(ByteUtil.intToByte(latitude), 0, data, 8, 4);
		return data;
	}

	@Override
	public String toString() {
		return "K6_GPS{time=" + time + ", longitude=" + longitude + ", latitude=" + latitude + '}';
	}
}
