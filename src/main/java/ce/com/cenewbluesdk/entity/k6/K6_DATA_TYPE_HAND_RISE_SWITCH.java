/*
 * Stores onoff, start_hour, start_min, end_hour and end_min as five bytes for data type 127.
 * Values come in through the int constructor or the setters, which keep only the low eight bits,
 * or through the byte-array constructor. getBytes writes them back in the same order the array
 * constructor reads them, so a payload round-trips unchanged, and toCEDevData wraps that five-byte
 * payload.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.entity.BaseDevCommand;
import ce.com.cenewbluesdk.entity.CEDevData;

import java.io.Serializable;

public class K6_DATA_TYPE_HAND_RISE_SWITCH extends BaseDevCommand implements Serializable{
	byte 
		onoff
	,	start_hour
	,	start_min
	,	end_hour
	,	end_min;

	public K6_DATA_TYPE_HAND_RISE_SWITCH() {
	}

	public K6_DATA_TYPE_HAND_RISE_SWITCH(int onoff, int start_hour, int start_min, int end_hour,
			int end_min) {
		// Each value keeps only its low eight bits, so a start_hour of 300 is stored as 300 & 0xff
		// = 44; no range check applies.
		this.onoff = (byte)(onoff&0xff);
		this.start_hour = (byte)(start_hour&0xff);
		this.start_min = (byte)(start_min&0xff);
		this.end_hour = (byte)(end_hour&0xff);
		this.end_min = (byte)(end_min&0xff);
	}

	/**
	 * Expects at least five bytes in the order onoff, start_hour, start_min, end_hour, end_min; a
	 * shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public K6_DATA_TYPE_HAND_RISE_SWITCH(byte[] data) {
		int i = 0;
		this.onoff = data[i++];
		this.start_hour = data[i++];
		this.start_min = data[i++];
		this.end_hour = data[i++];
		this.end_min = data[i++];
	}

	public static int getItemSize() {
		int i = 5;
		return i;
	}

	public byte[] getBytes() {
		int i = 0;
		byte[] data=new byte[getItemSize()];
		data[i++] = this.onoff;
		data[i++] = this.start_hour;
		data[i++] = this.start_min;
		data[i++] = this.end_hour;
		data[i++] = this.end_min;
		return data;
	}

	public int getEnd_hour() {
		return end_hour&0xff;
	}


	public int getEnd_min() {
		return end_min&0xff;
	}


	public int getOnoff() {
		return onoff&0xff;
	}


	public int getStart_hour() {
		return start_hour&0xff;
	}


	public int getStart_min() {
		return start_min&0xff;
	}


	public void setEnd_hour(int end_hour) {
		this.end_hour = (byte)(end_hour&0xff);
	}


	public void setEnd_min(int end_min) {
		this.end_min = (byte)(end_min&0xff);
	}


	public void setOnoff(int onoff) {
		this.onoff = (byte)(onoff&0xff);
	}


	public void setStart_hour(int start_hour) {
		this.start_hour =(byte)(start_hour&0xff);
	}


	public void setStart_min(int start_min) {
		this.start_min = (byte)(start_min&0xff);
	}

	@Override
	public CEDevData toCEDevData() {
		CEDevData cedv = new CEDevData();
		cedv.setDevType(1);
		cedv.setDataType(127);
		cedv.setData(getBytes());
		cedv.setItemLength(getItemSize());
		cedv.setDataValid(1);
		return cedv;
	}
}
