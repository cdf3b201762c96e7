/*
 * Holds one sleep segment and converts it to and from a 7-byte record; unlike K6_HeartStruct,
 * startTime stays in seconds here.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.uitl.ByteReader;
import ce.com.cenewbluesdk.uitl.ByteUtil;

import java.io.Serializable;

/**
 * 睡眠片段：开始时间（秒，4 字节）、当天的开始分钟（2 字节）、睡眠类型（1 字节）
 */
public class K6_Sleep implements Serializable {
	private long startTime;
	private int startMin;
	private int sleepType;

	public K6_Sleep(long startTime, int startMin, int sleepType) {
		this.startTime = startTime;
		this.startMin = startMin;
		this.sleepType = sleepType;
	}

	public K6_Sleep(byte[] data) {
		ByteReader reader = new ByteReader(data);
		// Masked so the 4-byte time reads as unsigned.
		this.startTime = reader.readLittleEndianInt(4) & 0xFFFFFFFFL;
		this.startMin = reader.readLittleEndianInt(2);
		this.sleepType = reader.readLittleEndianInt(1);
	}

	public static int getItemSize() {
		return 7;
	}

	public byte[] getBytes() {
		byte[] data = new byte[getItemSize()];
		System.arraycopy(ByteUtil.intToByte((int) startTime), 0, data, 0, 4);
		// The 2-byte start minute is written low byte first; e.g. 1380 (23:00) becomes 0x64, 0x05,
		// so startMin must fit in 16 bits.
		data[4] = (byte) startMin;
		data[5] = (byte) (startMin >> 8);
		// Values above 255 lose their high bits.
		data[6] = (byte) sleepType;
		return data;
	}

	public long getStartTime() {
		return startTime;
	}

	public int getStartMin() {
		return startMin;
	}

	public int getSleepType() {
		return sleepType;
	}

	@Override
	public String toString() {
		return "K6_Sleep{startTime=" + startTime + ", startMin=" + startMin + ", sleepType=" + sleepType + '}';
	}
}
