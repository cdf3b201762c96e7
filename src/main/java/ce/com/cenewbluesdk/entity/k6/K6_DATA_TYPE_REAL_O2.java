/*
 * Holds one real-time blood oxygen reading, a time in seconds plus a one-byte percentage, and
 * converts it to and from a 5-byte record.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.uitl.ByteReader;
import ce.com.cenewbluesdk.uitl.ByteUtil;

import java.io.Serializable;

/**
 * 实时血氧：时间秒(4) 血氧百分比(1)
 */
public class K6_DATA_TYPE_REAL_O2 implements Serializable {
	private long time;
	private int o2;

	public K6_DATA_TYPE_REAL_O2(long time, int o2) {
		this.time = time;
		this.o2 = o2;
	}

	public K6_DATA_TYPE_REAL_O2(byte[] data) {
		ByteReader reader = new ByteReader(data);
		this.time = reader.readLittleEndianInt(4) & 0xFFFFFFFFL;
		this.o2 = reader.readLittleEndianInt(1);
	}

	public static int getItemSize() {
		return 5;
	}

	public byte[] getBytes() {
		byte[] data = new byte[getItemSize()];
		System.arraycopy(ByteUtil.intToByte((int) time), 0, data, 0, 4);
		// Only the low 8 bits of o2 are kept, so values above 255 do not round-trip.
		data[4] = (byte) o2;
		return data;
	}

	@Override
	public String toString() {
		return "K6_DATA_TYPE_REAL_O2{time=" + time + ", o2=" + o2 + '}';
	}
}
