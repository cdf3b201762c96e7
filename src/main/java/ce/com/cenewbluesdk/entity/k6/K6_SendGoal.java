/*
 * Turns five goal values into byte arrays when constructed, then toCEDevData sends four of them as
 * one fixed 16-byte record inside a CEDevData packet.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.entity.BaseDevCommand;
import ce.com.cenewbluesdk.entity.CEDevData;
import ce.com.cenewbluesdk.uitl.ByteUtil;

import java.io.Serializable;

/**
 * @desc 发送目标数据：步数、里程、卡路里、睡眠等目标
 */
public class K6_SendGoal extends BaseDevCommand implements Serializable {
	private byte[] step;
	private byte[] distance;
	private byte[] calories;
	private byte[] sleep;
	private byte[] duration;

	public K6_SendGoal(int step, int distance, int calories, int sleep, int duration) {
		this.step = ByteUtil.intToByte(step);
		this.distance = ByteUtil.intToByte(distance);
		this.calories = ByteUtil.intToByte(calories);
		this.sleep = ByteUtil.intToByte(sleep);
		this.duration = ByteUtil.intToByte(duration);
	}

	public static int getItemSize() {
		return 16;
	}

	// 每个目标占 4 个字节，duration 不写入
	public byte[] getBytes() {
		// Layout is step at offset 0, distance at 4, calories at 8 and sleep at 12. Each converted
		// array must hold at least 4 bytes, or arraycopy throws.
		byte[] temp = new byte[getItemSize()];
		System.arraycopy(step, 0, temp, 0, 4);
		System.arraycopy(distance, 0, temp, 4, 4);
		System.arraycopy(calories, 0, temp, 8, 4);
		System.arraycopy(sleep, 0, temp, 12, 4);
		return temp;
	}

	@Override
	public CEDevData toCEDevData() {
		CEDevData de = new CEDevData(1, 111);
		// The size and count describe the single 16-byte record that is set below.
		de.setItemSize(getItemSize());
		de.setItemCount(1);
		de.setData(getBytes());
		return de;
	}
}
