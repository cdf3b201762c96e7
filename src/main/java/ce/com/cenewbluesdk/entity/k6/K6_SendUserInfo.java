/*
 * Converts the user profile to and from a 9-byte record, the step goal in four bytes followed by
 * five single bytes, and wraps it as data type 0x66 for K6Proxy.sendUserInfo.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.entity.BaseDevCommand;
import ce.com.cenewbluesdk.entity.CEDevData;
import ce.com.cenewbluesdk.uitl.ByteReader;
import ce.com.cenewbluesdk.uitl.ByteUtil;

import java.io.Serializable;

/**
 * 用户信息：步数目标(4) 性别(1，0 男 1 女) 身高 cm(1) 体重 kg(1) 年龄(1) invalid(1)
 */
public class K6_SendUserInfo extends BaseDevCommand implements Serializable {
	int step;
	int sex;
	int height;
	int weight;
	int age;
	int invalid;

	public K6_SendUserInfo(int step, int sex, int height, int weight, int age, int invalid) {
		this.step = step;
		// Each single-byte field is masked to 0..255, so a height of 300 is stored as 44 (300 -
		// 256).
		this.sex = sex & 0xff;
		this.height = height & 0xff;
		this.weight = weight & 0xff;
		this.age = age & 0xff;
		this.invalid = invalid & 0xff;
	}

	public K6_SendUserInfo(byte[] data) {
		ByteReader reader = new ByteReader(data);
		this.step = reader.readLittleEndianInt(4);
		this.sex = reader.readLittleEndianInt(1);
		this.height = reader.readLittleEndianInt(1);
		this.weight = reader.readLittleEndianInt(1);
		this.age = reader.readLittleEndianInt(1);
		this.invalid = reader.readLittleEndianInt(1);
	}

	public static int getItemSize() {
		return 9;
	}

	public byte[] getBytes() {
		byte[] data = new byte[getItemSize()];
		// The step goal fills offsets 0 to 3 with all 32 bits; the five single bytes follow at
		// offsets 4 to 8.
		System.arraycopy(ByteUtil.intToByte(step), 0, data, 0, 4);
		data[4] = (byte) sex;
		data[5] = (byte) height;
		data[6] = (byte) weight;
		data[7] = (byte) age;
		data[8] = (byte) invalid;
		return data;
	}

	@Override
	public CEDevData toCEDevData() {
		CEDevData cedv = new CEDevData(1, 0x66);
		cedv.setData(getBytes());
		cedv.setItemLength(getItemSize());
		cedv.setDataValid(1);
		return cedv;
	}

	@Override
	public String toString() {
		return "K6_SendUserInfo{step=" + step + ", sex=" + sex + ", height=" + height + ", weight=" + weight
				+ ", age=" + age + ", invalid=" + invalid + '}';
	}
}
