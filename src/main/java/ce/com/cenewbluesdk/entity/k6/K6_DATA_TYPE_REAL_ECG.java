/*
 * Holds one real-time ECG sample, a time in seconds and a signed 16-bit value, and converts it to
 * and from a 6-byte record.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.uitl.ByteReader;
import ce.com.cenewbluesdk.uitl.ByteUtil;

import java.io.Serializable;

/**
 * 实时心电采样：时间秒(4) 采样值(2，有符号)
 */
public class K6_DATA_TYPE_REAL_ECG implements Serializable {
	private long time;
	private int value;

	public K6_DATA_TYPE_REAL_ECG(long time, int value) {
		this.time = time;
		this.value = value;
	}

	public K6_DATA_TYPE_REAL_ECG(byte[] data) {
		ByteReader reader = new ByteReader(data);
		this.time = reader.readLittleEndianInt(4) & 0xFFFFFFFFL;
		// The short cast sign-extends the 16-bit reading, so 0xFFFF becomes -1 rather than 65535.
		this.value = (short) reader.readLittleEndianInt(2);
	}

	public static int getItemSize() {
		return 6;
	}

	public byte[] getBytes() {
		byte[] data = new byte[getItemSize()];
		System.arraycopy(ByteUtil.intToByte((int) time), 0, data, 0, 4);
		data[4] = (byte) value;
		// Low byte at offset 4, high byte at offset 5; a value of -1 writes FF FF.
		data[5] = (byte) (value >> 8);
		return data;
	}

	@Override
	public String toString() {
		return "K6_DATA_TYPE_REAL_ECG{time=" + time + ", value=" + value + '}';
	}
}
