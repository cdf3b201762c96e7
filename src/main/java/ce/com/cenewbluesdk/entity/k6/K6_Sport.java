/*
 * Holds one short sport record of five 4-byte values and converts it to and from a 20-byte record;
 * K6Proxy turns data type 4 into a list of these.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.uitl.ByteReader;
import ce.com.cenewbluesdk.uitl.ByteUtil;

import java.io.Serializable;

/**
 * 短时运动数据：开始时间（秒）、步数、距离（米）、卡路里、时长（秒），各 4 字节
 */
public class K6_Sport implements Serializable {
	private long starTime;
	private int walkSteps;
	private int distance;
	private int calories;
	private int duration;

	public K6_Sport(long starTime, int walkSteps, int distance, int calories, int duration) {
		this.starTime = starTime;
		this.walkSteps = walkSteps;
		this.distance = distance;
		this.calories = calories;
		this.duration = duration;
	}

	public K6_Sport(byte[] data) {
		ByteReader reader = new ByteReader(data);
		// Only the start time is masked to unsigned; steps, distance, calories and duration are
		// read as signed ints.
		this.starTime = reader.readLittleEndianInt(4) & 0xFFFFFFFFL;
		this.walkSteps = reader.readLittleEndianInt(4);
		this.distance = reader.readLittleEndianInt(4);
		this.calories = reader.readLittleEndianInt(4);
		this.duration = reader.readLittleEndianInt(4);
	}

	public static int getItemSize() {
		return 20;
	}

	public byte[] getBytes() {
		byte[] data = new byte[getItemSize()];
		// The long start time is cast to int, which keeps its low 32 bits, so any value below 2^32
		// round-trips through the unsigned read.
		int[] values = {(int) starTime, walkSteps, distance, calories, duration};
		for (int i = 0; i < values.length; i++) {
			// Value i goes to offset i * 4, so duration occupies offsets 16 to 19.
			System.arraycopy(ByteUtil.intToByte(values[i]), 0, data, i * 4, 4);
		}
		return data;
	}

	public long getStarTime() {
		return starTime;
	}

	public int getWalkSteps() {
		return walkSteps;
	}

	public int getDistance() {
		return distance;
	}

	public int getCalories() {
		return calories;
	}

	public int getDuration() {
		return duration;
	}

	@Override
	public String toString() {
		return "K6_Sport{starTime=" + starTime + ", walkSteps=" + walkSteps + ", distance=" + distance
				+ ", calories=" + calories + ", duration=" + duration + '}';
	}
}
