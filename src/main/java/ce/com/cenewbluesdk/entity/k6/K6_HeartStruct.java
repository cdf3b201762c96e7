/*
 * Holds one heart rate record; the object keeps milliseconds while the record holds seconds, so
 * the byte constructor multiplies by 1000 and getBytes divides, and parse cuts a buffer of
 * back-to-back 5-byte records into a list.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.uitl.ByteReader;
import ce.com.cenewbluesdk.uitl.ByteUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 心率记录：时间（线上为秒，4 字节）、心率值（1 字节）。时间对外以毫秒表示（心率表按毫秒存取）
 */
public class K6_HeartStruct implements Serializable {
	private long time;
	private int heartNums;

	public K6_HeartStruct(long time, int heartNums) {
		this.time = time;
		this.heartNums = heartNums;
	}

	public K6_HeartStruct(byte[] data) {
		ByteReader reader = new ByteReader(data);
		this.time = (reader.readLittleEndianInt(4) & 0xFFFFFFFFL) * 1000;
		this.heartNums = reader.readLittleEndianInt(1);
	}

	public static int getItemSize() {
		return 5;
	}

	public byte[] getBytes() {
		byte[] data = new byte[getItemSize()];
		// Integer division drops sub-second parts: 1500 ms is written as 1 s and reads back as
		// 1000 ms.
		System.arraycopy(ByteUtil.intToByte((int) (time / 1000)), 0, data, 0, 4);
		data[4] = (byte) heartNums;
		return data;
	}

	// 连续的心率条目
	public static ArrayList<K6_HeartStruct> parse(byte[] items) {
		ArrayList<K6_HeartStruct> list = new ArrayList<>();
		// A trailing partial record is ignored; with 12 bytes two records are parsed and the last
		// 2 bytes dropped, and an empty array gives an empty list.
		for (int pos = 0; pos + getItemSize() <= items.length; pos += getItemSize()) {
			byte[] item = new byte[getItemSize()];
			System.arraycopy(items, pos, item, 0, getItemSize());
			list.add(new K6_HeartStruct(item));
		}
		return list;
	}

	public long getTime() {
		return time;
	}

	public int getHeartNums() {
		return heartNums;
	}

	@Override
	public String toString() {
		return "K6_HeartStruct{time=" + time + ", heartNums=" + heartNums + '}';
	}
}
