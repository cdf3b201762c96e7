/*
 * Parses the device information record into four version numbers and writes it back as six bytes,
 * the last one always zero; getSoftwareVer joins the four numbers into a dotted version string.
 */
package ce.com.cenewbluesdk.entity.k6;

import java.io.Serializable;

/**
 * 设备信息（6 字节）：客户编号(1) 硬件版本(1) 软件版本编号(2，小端) 界面版本(1) 保留(1)
 */
public class K6_DevInfoStruct implements Serializable {
	private int customer_id;
	private int hardware_id;
	private int code_id;
	private int picture_id;

	public K6_DevInfoStruct(int customer_id, int hardware_id, int code_id, int picture_id) {
		this.customer_id = customer_id;
		this.hardware_id = hardware_id;
		this.code_id = code_id;
		this.picture_id = picture_id;
	}

	public static K6_DevInfoStruct parseDevInfo(byte[] data) {
		// Only five bytes are read, so data needs at least five; code_id is assembled low byte
		// first, e.g. bytes 0x34, 0x12 give 0x1234 = 4660.
		return new K6_DevInfoStruct(data[0] & 0xff, data[1] & 0xff, (data[2] & 0xff) | (data[3] & 0xff) << 8,
				data[4] & 0xff);
	}

	public byte[] getBytes() {
		return new byte[]{(byte) customer_id, (byte) hardware_id, (byte) code_id, (byte) (code_id >> 8),
				(byte) picture_id, 0};
	}

	public String getSoftwareVer() {
		// With 3, 2, 4660 and 1 this yields "V3.2.4660.1".
		return "V" + customer_id + "." + hardware_id + "." + code_id + "." + picture_id;
	}

	public int getCode_id() {
		return code_id;
	}

	public int getCustomer_id() {
		return customer_id;
	}

	public int getHardware_id() {
		return hardware_id;
	}

	public int getPicture_id() {
		return picture_id;
	}

	@Override
	public String toString() {
		return "K6_DevInfoStruct{customer_id=" + customer_id + ", hardware_id=" + hardware_id + ", code_id=" + code_id
				+ ", picture_id=" + picture_id + '}';
	}
}
