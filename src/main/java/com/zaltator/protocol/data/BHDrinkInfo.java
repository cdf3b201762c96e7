/*
 * Holds drink and sit-long reminder settings plus a few user values, and converts them to and from
 * a 16-byte little-endian block: eleven single bytes followed by five reserved bytes. The
 * constructor sets the reminder defaults. parseWithBytes and getDataBytes use the same field
 * order. equals builds on that block, and clone relies on super.clone.
 */
package com.zaltator.protocol.data;

import com.zaltator.protocol.ProtocolUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** 喝水提醒信息 */
public class BHDrinkInfo extends BaseSportInfo implements Cloneable {

	public byte drinkEnable,// 喝水提醒开关
				drinkStart, // unsigned char 喝水提醒开始
				drinkEnd;	// unsigned char 喝水提醒结束
	public int drinkInterval; // (uint8_t) 喝水提醒间隔（分钟）
	public byte drinkRing; 		//unsigned char
	
	public int sitlongInterval; // unsigned char (uint8_t) 久坐提醒间隔（分钟）
	
	public byte[] black = new byte[5]; // 保留字节
	
	public int monthdayorder = 0;
	/**
	 * Values such as height (default 180) exceed a signed byte's range. They are kept as int, go
	 * through toUint8 when written and getUint8 when read, and take one byte each.
	 */
	public int height = 180;
	public int userGender = 0;
	public int defaultsbp = 110;
	public int defaultdbp = 70;
	
	/**
	 * Turns reminders on from 8 to 19 with 60-minute drink and sit-long intervals and ring 37;
	 * height, gender and pressure defaults come from the field initializers.
	 */
	public BHDrinkInfo(){
		drinkEnable		  = (byte) 0x01;  // 喝水提醒开关
		drinkStart        = 8; // unsigned char 喝水提醒开始
		drinkEnd          = 19; // unsigned char 喝水提醒结束
		drinkInterval    = 60;  	// (uint8_t) 喝水提醒间隔（分钟）
		drinkRing       = 37;      // unsigned char
		sitlongInterval   = 60;    // unsigned char (uint8_t) 久坐提醒间隔（分钟）
		monthdayorder	  = 0;
	}
	
    @Override
    public void parseWithBytes(byte[] data)
    {
    	ByteBuffer reader = ByteBuffer.wrap(data);
    	reader.order(ByteOrder.LITTLE_ENDIAN);
    		
		try{
			this.drinkEnable        = reader.get();
            this.drinkStart        = reader.get();
            this.drinkEnd          = reader.get();
            this.drinkInterval        = getUint8(reader.get());
            this.drinkRing            = reader.get();
            this.sitlongInterval     = getUint8(reader.get());
            this.monthdayorder     = getUint8(reader.get());
            this.height       = getUint8(reader.get());
            this.userGender       = getUint8(reader.get());
            this.defaultsbp       = getUint8(reader.get());
            this.defaultdbp       = getUint8(reader.get());
    		reader.get(this.black);
		} catch (BufferUnderflowException e) {
			e.printStackTrace();
		}
    	reader.clear();
    }
	
    public byte[] getDataBytes() {
    	// 64 bytes covers the 16 written, and flip trims the result to exactly 16.
    	ByteBuffer writer = ByteBuffer.allocate(64);
    	writer.order(ByteOrder.LITTLE_ENDIAN);
    		
		writer.put(this.drinkEnable);
		writer.put(this.drinkStart);
		writer.put(this.drinkEnd);
		writer.put(toUint8(this.drinkInterval));
		writer.put(this.drinkRing);
		writer.put(toUint8(this.sitlongInterval));
		writer.put(toUint8(this.monthdayorder));
		writer.put(toUint8(this.height));
		writer.put(toUint8(this.userGender));
		writer.put(toUint8(this.defaultsbp));
		writer.put(toUint8(this.defaultdbp));
		writer.put(this.black);

    	writer.flip();
    	byte[] bytes = new byte[writer.limit()];
    	writer.get(bytes);
    	writer.clear();
    	return bytes;
    }
    
    @Override
    public BHDrinkInfo clone() {
    	BHDrinkInfo  o = null;
		try {
			o = (BHDrinkInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			System.out.println(e.toString());
		}
		return o;
	}
    
    @Override
    public boolean equals(Object o) {
    	// Compares serialized blocks, so the five reserved bytes count toward equality.
    	if (!(o instanceof BHDrinkInfo))
    	{
    		return false;
    	}
        if (this == o)
        {
            return true;
        }
        BHDrinkInfo compare = (BHDrinkInfo) o;
        return ProtocolUtils.equals(getDataBytes(), compare.getDataBytes());
    }
}
