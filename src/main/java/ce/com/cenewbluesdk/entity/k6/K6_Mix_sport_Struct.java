/*
 * Holds one mixed sport record of 27 bytes; start and end are seconds in the record and
 * milliseconds in the object, while totalTime stays in seconds. The public constructor derives
 * totalTime from the two times, whereas parse takes it from the record as sent, so the two sources
 * can disagree.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.uitl.ByteReader;
import ce.com.cenewbluesdk.uitl.ByteUtil;

import java.io.Serializable;

/**
 * 混合运动记录：类型(1) 开始(4) 结束(4) 总时长秒(4) 步数(4) 距离米(4) 卡路里(4) 平均心率(1) 最大心率(1)。
 * 开始、结束在线上为秒，对外以毫秒表示（运动记录表按毫秒存取）
 */
public class K6_Mix_sport_Struct implements Serializable {
	private int sport_type;
	private long startTime;
	private long endTime;
	private int totalTime;
	private int step;
	private int distance;
	private int calories;
	private int avgHr;
	private int maxHr;

	public K6_Mix_sport_Struct(int sport_type, long startTime, long endTime, int step, int distance, int calories,
			int avgHr, int maxHr) {
		this.sport_type = sport_type;
		this.startTime = startTime;
		this.endTime = endTime;
		// Example: start 60000 ms and end 150000 ms give (150000 - 60000) / 1000 = 90 seconds.
		this.totalTime = (int) ((endTime - startTime) / 1000);
		this.step = step;
		this.distance = distance;
		this.calories = calories;
		this.avgHr = avgHr;
		this.maxHr = maxHr;
	}

	/**
	 * Used only by parse, which fills every field directly.
	 */
	private K6_Mix_sport_Struct() {
	}

	public static int getItemSize() {
		return 27;
	}

	public static K6_Mix_sport_Struct parse(byte[] data) {
		ByteReader reader = new ByteReader(data);
		K6_Mix_sport_Struct s = new K6_Mix_sport_Struct();
		s.sport_type = reader.readLittleEndianInt(1);
		// Masking reads the seconds as unsigned; the multiplication happens on a long, so large
		// times do not overflow an int.
		s.startTime = (reader.readLittleEndianInt(4) & 0xFFFFFFFFL) * 1000;
		s.endTime = (reader.readLittleEndianInt(4) & 0xFFFFFFFFL) * 1000;
		s.totalTime = reader.readLittleEndianInt(4);
		s.step = reader.readLittleEndianInt(4);
		s.distance = reader.readLittleEndianInt(4);
		s.calories = reader.readLittleEndianInt(4);
		s.avgHr = reader.readLittleEndianInt(1);
		s.maxHr = reader.readLittleEndianInt(1);
		return s;
	}

	public byte[] getBytes() {
		byte[] data = new byte[getItemSize()];
		data[0] = (byte) sport_type;
		// The six 4-byte values land at offsets 1, 5, 9, 13, 17 and 21, leaving 25 and 26 for the
		// two heart rates; 1 + 6 * 4 + 2 = 27 matches getItemSize.
		int[] values = {(int) (startTime / 1000), (int) (endTime / 1000), totalTime, step, distance, calories};
		for (int i = 0; i < values.length; i++) {
			System.arraycopy(ByteUtil.intToByte(values[i]), 0, data, 1 + i * 4, 4);
		}
		data[25] = (byte) avgHr;
		data[26] = (byte) maxHr;
		return data;
	}

	public int getSport_type() {
		return sport_type;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public int getStep() {
		return step;
	}

	public int getDistance() {
		return distance;
	}

	public int getCalories() {
		return calories;
	}

	public int getAvgHr() {
		return avgHr;
	}

	public int getMaxHr() {
		return maxHr;
	}

	@Override
	public String toString() {
		return "K6_Mix_sport_Struct{sport_type=" + sport_type + ", startTime=" + startTime + ", endTime=" + endTime
				+ ", totalTime=" + totalTime + ", step=" + step + ", distance=" + distance + ", calories=" + calories
				+ ", avgHr=" + avgHr + ", maxHr=" + maxHr + '}';
	}
}
