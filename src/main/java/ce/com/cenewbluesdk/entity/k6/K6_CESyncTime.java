/*
 * A time-sync command holding UTC seconds, a time-zone offset in minutes and a format byte. It is
 * built either from millisecond values or from a received 7-byte payload. It packs these back into
 * 7 bytes inside a CEDevData with data type 101.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.entity.BaseDevCommand;
import ce.com.cenewbluesdk.entity.CEDevData;
import ce.com.cenewbluesdk.uitl.ByteReader;
import ce.com.cenewbluesdk.uitl.ByteUtil;

import java.io.Serializable;

/**
 * 同步时间：UTC 秒(4) 时区偏移分钟(2，有符号) 时间制式(1)
 */
public class K6_CESyncTime extends BaseDevCommand implements Serializable {
	long utcSeconds;
	int offsetMinutes;
	byte timeFormat;

	public K6_CESyncTime(long utcMillis, int offsetMillis, byte timeFormat) {
		// Millisecond values are truncated to whole seconds and whole minutes; an offset of
		// 19800000 ms gives 330 minutes.
		this.utcSeconds = utcMillis / 1000;
		this.offsetMinutes = offsetMillis / 60000;
		this.timeFormat = timeFormat;
	}

	public K6_CESyncTime(byte[] data) {
		ByteReader reader = new ByteReader(data);
		// Masking keeps the four bytes as an unsigned value inside the long.
		this.utcSeconds = reader.readLittleEndianInt(4) & 0xFFFFFFFFL;
		// The cast to short restores the sign of the 2-byte offset, so 0xFED4 becomes -300.
		this.offsetMinutes = (short) reader.readLittleEndianInt(2);
		// The format byte is read straight from offset 6, after the 4 + 2 bytes.
		this.timeFormat = data[6];
	}

	public static int getItemSize() {
		return 7;
	}

	public byte[] getBytes() {
		byte[] data = new byte[getItemSize()];
		// Casting the seconds to int keeps their low 32 bits. The byte order is whatever
		// ByteUtil.intToByte produces.
		System.arraycopy(ByteUtil.intToByte((int) utcSeconds), 0, data, 0, 4);
		// The offset is written low byte first, so -300 becomes 0xD4 followed by 0xFE.
		data[4] = (byte) offsetMinutes;
		data[5] = (byte) (offsetMinutes >> 8);
		data[6] = timeFormat;
		return data;
	}

	@Override
	public CEDevData toCEDevData() {
		CEDevData cedv = new CEDevData(1, 101);
		cedv.setData(getBytes());
		// The item length is 7 and no count is set, so the frame header's count is 7 / 7 = 1.
		cedv.setItemLength(getItemSize());
		cedv.setDataValid(1);
		return cedv;
	}

	@Override
	public String toString() {
		return "K6_CESyncTime{utcSeconds=" + utcSeconds + ", offsetMinutes=" + offsetMinutes + ", timeFormat=" + timeFormat + '}';
	}
}
