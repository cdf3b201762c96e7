/*
 * Holds one real-time blood pressure sample and converts it to and from its 7-byte record: a
 * 4-byte time in seconds, then one byte each for systolic, diastolic and heart rate.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.uitl.ByteReader;
import ce.com.cenewbluesdk.uitl.ByteUtil;

import java.io.Serializable;

/**
 * 实时血压：时间秒(4) 收缩压(1) 舒张压(1) 心率(1)
 */
public class K6_DATA_TYPE_REAL_BP implements Serializable {
	private long time;
	private int systolic;
	private int diastolic;
	private int heart;

	public K6_DATA_TYPE_REAL_BP(long time, int systolic, int diastolic, int heart) {
		this.time = time;
		this.systolic = systolic;
		this.diastolic = diastolic;
		this.heart = heart;
	}

	public K6_DATA_TYPE_REAL_BP(byte[] data) {
		ByteReader reader = new ByteReader(data);
		// Masking with 0xFFFFFFFFL reads the 4 bytes as unsigned, so times up to 4294967295
		// survive; getBytes casts back to int, which keeps the same low 32 bits, so the value
		// round-trips.
		this.time = reader.readLittleEndianInt(4) & 0xFFFFFFFFL;
		this.systolic = reader.readLittleEndianInt(1);
		this.diastolic = reader.readLittleEndianInt(1);
		this.heart = reader.readLittleEndianInt(1);
	}

	public static int getItemSize() {
		return 7;
	}

	public byte[] getBytes() {
		byte[] data = new byte[getItemSize()];
		System.arraycopy(ByteUtil.intToByte((int) time), 0, data, 0, 4);
		data[4] = (byte) systolic;
		data[5] = (byte) diastolic;
		data[6] = (byte) heart;
		return data;
	}

	@Override
	public String toString() {
		return "K6_DATA_TYPE_REAL_BP{time=" + time + ", systolic=" + systolic + ", diastolic=" + diastolic + ", heart=" + heart + '}';
	}
}
