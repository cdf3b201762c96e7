/*
 * Decodes a 16-byte little-endian device description: a version byte, a byte rendered as a bit
 * string and eight capability bytes, then reserved bytes and a model field whose split depends on
 * byte 11.
 */
package com.zaltator.protocol.data;

import com.zaltator.protocol.s.S_Tools;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** 设备信息 */
public class BHDeviceInfo extends BaseSportInfo  {

	public byte dev_screen,		//屏幕
				dev_key_type,	//按键类型
				dev_fontic,		//字库
				dev_gsensor,	//感应器
				dev_moto,		//震动
				dev_heart,		//心跳
				dev_cfca,		//CA证书
				dev_nfc,		//是否支持NFC
				dev_reserve1;	//保留字节
	public byte[] dev_reserve = new byte[2];	//保留字节
	public byte[] dev_model;	//设备型号
	private byte[] dev_versions = new byte[2];
	public int dev_version = 1; 
	public String dev_version_high = "00000001";
	public String deviceName;
	public String macAddress;		//地址

	@Override
	public void parseWithBytes(byte[] data) {
		ByteBuffer in = ByteBuffer.wrap(data);
		in.order(ByteOrder.LITTLE_ENDIAN);
		in.get(dev_versions);
		dev_version = dev_versions[0];
		dev_version_high = S_Tools.byteToBit(dev_versions[1]);
		dev_screen = in.get();
		dev_key_type = in.get();
		dev_fontic = in.get();
		dev_gsensor = in.get();
		dev_moto = in.get();
		dev_heart = in.get();
		dev_cfca = in.get();
		dev_nfc = in.get();
		// A nonzero byte 11 means one reserved byte (offset 10) and a 5-byte model at 11–15. A
		// zero means two reserved bytes (10–11) and a 4-byte model at 12–15, so both layouts end
		// at byte 16.
		if( 0 != data[11]){
			dev_model = new byte[5];
			dev_reserve1 = in.get();
		}else {
			dev_model = new byte[4];
			in.get(dev_reserve);
		}
		in.get(dev_model);
		new String(dev_model);
		in.clear();
	}

}
