/*
 * Holds four alarm clocks and four dated schedule reminders, converts them to and from one
 * little-endian byte block, and caches that block as Base64 in shared preferences. The constructor
 * fills both lists with zeroed models. parseWithBytes then overwrites those same models in place,
 * all clocks first and then all schedules, and getDataBytes writes them back in the same order.
 * Each clock takes 20 bytes and each schedule 40, so a full block is 4 × 20 + 4 × 40 = 240 bytes.
 * equals compares two instances by that serialized block.
 */
package com.zaltator.protocol.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltator.protocol.ProtocolUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BHAlarmsInfo extends BaseSportInfo
{
	private static final String SHP_NAME_ALARMSINFO = "AlarmsInfo";
	private static final String SHP_KEY_ALARM_BYTES = "AlarmBytes";
	
	/**
	 * Number of clock and schedule models the constructor creates. The block length that follows
	 * from it (240 bytes at 4) must fit in the 256-byte buffer in getDataBytes.
	 */
	public static final int ALARM_COUNT_MAX = 4;
	
    public ArrayList<BHAlarmClockModel>  alarmClocksArray     = new ArrayList<>();
    public ArrayList<BHAlarmScheduleModel>  alarmSchedulesArray = new ArrayList<>();
    
	/**
	 * Values of the enable byte; both isRemoved checks treat SCHEDULE_DISABLE as part of an empty
	 * slot, for clocks as well as schedules.
	 */
	public static final byte SCHEDULE_DISABLE = 0;
	public static final byte SCHEDULE_ENABLE = 1;
    
    /**
     * The models are inner (non-static) classes, so they are created here through this instance;
     * code outside needs an outer instance to make new ones.
     */
    public BHAlarmsInfo() {
    	for (int i = 0; i < ALARM_COUNT_MAX; i++) {
    		alarmClocksArray.add(new BHAlarmClockModel());
    		alarmSchedulesArray.add(new BHAlarmScheduleModel());
    	}
    }
    
    @Override
    public void parseWithBytes(byte[] data) {
    	// A null block leaves every model as it was.
    	if (data == null) {
    		return;
    	}
        
    	ByteBuffer reader = ByteBuffer.wrap(data);
    	reader.order(ByteOrder.LITTLE_ENDIAN);
    	
    	// A short block stops at the first read that runs out: earlier models hold new values and
    	// the rest keep their previous ones. For example, 100 bytes fill all four clocks (80
    	// bytes). The first schedule then updates its nine header bytes, but the 30-byte content
    	// read fails with only 11 bytes left, so its old content stays.
    	try {
            for (int i = 0, imax = alarmClocksArray.size(); i < imax; i++)
            {
            	BHAlarmsInfo.BHAlarmClockModel model = alarmClocksArray.get(i);
            	model.parseWithBuffer(reader);
            }
    		
    		for (int i = 0, imax = alarmSchedulesArray.size(); i < imax; i++) {
    			BHAlarmScheduleModel model = alarmSchedulesArray.get(i);
    			model.parseWithBuffer(reader);
    		}
		} catch (BufferUnderflowException e) {
			e.printStackTrace();
		}
    	reader.clear();
    }
    
    public byte[] getDataBytes() {
    	// 256 bytes covers the 240 produced by four clocks and four schedules; lists longer than
    	// that would raise BufferOverflowException.
    	ByteBuffer writer = ByteBuffer.allocate(256);
    	writer.order(ByteOrder.LITTLE_ENDIAN);
    	
        for (int i = 0, imax = alarmClocksArray.size(); i < imax; i++)
        {
        	BHAlarmsInfo.BHAlarmClockModel model = alarmClocksArray.get(i);
        	model.getBytes(writer);
        }
        
        for (int i = 0, imax = alarmSchedulesArray.size(); i < imax; i++)
        {
        	BHAlarmScheduleModel model = alarmSchedulesArray.get(i);
        	model.getBytes(writer);
        }
        
    	// flip sets the limit to the bytes actually written, so the returned array is exactly 240
    	// bytes for the default lists, not 256.
    	writer.flip();
    	byte[] bytes = new byte[writer.limit()];
    	writer.get(bytes);
    	writer.clear();
    	return bytes;
    }
    
    /**
     * One alarm clock slot, 20 bytes on the wire: enable, hour, minute, ring and content length,
     * then a 15-byte content field that is sent in full whatever the length byte says.
     */
    public class BHAlarmClockModel
    {
        public byte alarmSet       = 0;     //状态
        public byte alarmHour      = 0;     //小时
        public byte alarmMinute    = 0;     //分钟
        public byte alarmRing      = 0;     //铃声
        public byte alarmContentLen = 0;    //闹钟内容长度
        public byte[] alarmContents = new byte[15];   //闹钟内容长度最大限制是15字节
        
        public void parseWithBuffer(ByteBuffer reader) 
        {
            this.alarmSet = reader.get();
            this.alarmHour = reader.get();
            this.alarmMinute = reader.get();
            this.alarmRing = reader.get();
            
            this.alarmContentLen = reader.get();
            // Fills the whole 15-byte array; only the first alarmContentLen bytes are treated as
            // text.
            reader.get(alarmContents);
        }
        
        public void getBytes(@NonNull ByteBuffer writer) {
            writer.put(alarmSet);
            writer.put(alarmHour);
            writer.put(alarmMinute);
            writer.put(alarmRing);
            
            writer.put(alarmContentLen);
            writer.put(alarmContents);
        }
        
        @Nullable
        public String getAlarmContentString() {
        	// Zero length means no text, so the result is null rather than an empty string.
        	if (alarmContentLen == 0) {
        		return null;
        	}
            // Decodes with the platform default charset; the length byte is used as is, so it must
            // lie between 0 and 15.
            return new String(alarmContents, 0, alarmContentLen);
        }

        public void setAlarmContents(String contents) {
            // Zeroing first stops bytes of a longer earlier text from staying in the padded tail,
            // which is serialized as is.
            clearContents();

        	if (TextUtils.isEmpty(contents)) {
        		alarmContentLen = 0;
        	} else {
                // Text is cut by bytes, not characters: with UTF-8, six Chinese characters take 18
                // bytes and only the first 15 (five characters) are kept.
                byte[]  strBytes = contents.getBytes();
                alarmContentLen = (byte) Math.min(strBytes.length, alarmContents.length);
                System.arraycopy(strBytes, 0, alarmContents, 0, alarmContentLen);
        	}
        }

        private void clearContents() {
            for (int i = 0; i < alarmContents.length; i++)
            {
                alarmContents[i] = 0;
            }
        }

        /**
         * A slot counts as removed when enable, ring, hour, minute and length are all zero; the
         * content bytes themselves are not checked.
         */
        public boolean isRemoved() {
            return alarmSet == SCHEDULE_DISABLE && alarmRing == 0 && alarmHour == 0 && alarmMinute == 0 && alarmContentLen == 0;
        }
    }
    
    @Deprecated
    public class BHAlarmInfoItem
    {
        public byte   alarmset = 0;
        public byte   alarmhour = 0;
        public byte   alarmminute = 0;
        BHAlarmInfoItem() {
        }
        
        public void setAlarm(byte alarmSet, byte alarmHour, byte alarmMin){
            alarmset   = alarmSet;
            alarmhour   = alarmHour;
            alarmminute = alarmMin;
        }
    }
    
    /**
     * One dated reminder, 40 bytes on the wire: a 2-byte year, then enable, month, day, hour,
     * minute, ring index and content length, then 30 content bytes and a final nc byte that is
     * carried through unchanged.
     */
    public class BHAlarmScheduleModel {
    	public short scheduleYear = 0;                    //年-单位年
    	
    	public byte        scheduleSet      = 0;          //是否启用
    	public byte        scheduleMonth    = 0;          //月
    	public byte        scheduleDay      = 0;          //天
    	public byte        scheduleHour     = 0;          //小时 24
    	public byte        scheduleMinute   = 0;          //分钟
    	public byte        scheduleRing     = 0;          //铃声的下标
    	
    	public byte        scheduleContentLen;          //日程内容的长度
    	public byte[]   scheduleContents = new byte[30];  //日程内容 最大限制是30字节
    	
    	public byte        nc               = 0;
    	
    	public boolean isRemoved() {
    		// Only the enable byte and the date decide emptiness; a disabled schedule with year,
    		// month and day all zero counts as removed whatever its time, ring or text.
    		return scheduleSet == SCHEDULE_DISABLE && scheduleYear == 0 && scheduleMonth == 0 && scheduleDay == 0;
		}
    	
    	public void parseWithBuffer(@NonNull ByteBuffer reader) {
        	this.scheduleYear = reader.getShort();
        	
            this.scheduleSet = reader.get();
            this.scheduleMonth = reader.get();
            this.scheduleDay = reader.get();
            this.scheduleHour = reader.get();
            this.scheduleMinute = reader.get();
            this.scheduleRing = reader.get();

            this.scheduleContentLen = reader.get();
            // Reads all 30 content bytes regardless of scheduleContentLen; nc follows at offset
            // 39.
            reader.get(scheduleContents);
            
            this.nc = reader.get();
        }
        
        public void getBytes(@NonNull ByteBuffer writer) {
        	writer.putShort(scheduleYear);
        	
            writer.put(scheduleSet);
            writer.put(scheduleMonth);
            writer.put(scheduleDay);
            writer.put(scheduleHour);
            writer.put(scheduleMinute);
            writer.put(scheduleRing);

            writer.put(scheduleContentLen);
            writer.put(scheduleContents);
            
            writer.put(nc);
        }
        
        public Date getDate() {
            // Starts from the current instant, so seconds and milliseconds come from now, not from
            // the schedule. The month is stored 1-based and converted to Calendar's 0-based value,
            // so 12 becomes 11 (December).
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, scheduleYear);
            calendar.set(Calendar.MONTH, scheduleMonth - 1);
            calendar.set(Calendar.DAY_OF_MONTH, (int) scheduleDay);
            calendar.set(Calendar.HOUR_OF_DAY, (int) scheduleHour);
            calendar.set(Calendar.MINUTE, (int) scheduleMinute);
        	return calendar.getTime();
        }
        
        public void setDate(Date date) {
        	Calendar calendar = Calendar.getInstance();
        	calendar.setTime(date);
        	// The mask keeps the low 16 bits; years up to 32767 stay positive in the short.
        	scheduleYear  = (short) (calendar.get(Calendar.YEAR) & 0xffff);
        	// Addition binds tighter than &, so this is (MONTH + 1) & 0xff, which stores months as
        	// 1 to 12. Enable, ring and text are left unchanged.
        	scheduleMonth = (byte) (calendar.get(Calendar.MONTH) + 1 & 0xff);
        	scheduleDay   = (byte) (calendar.get(Calendar.DAY_OF_MONTH) & 0xff);
        	scheduleHour  = (byte) (calendar.get(Calendar.HOUR_OF_DAY) & 0xff);
        	scheduleMinute= (byte) (calendar.get(Calendar.MINUTE) & 0xff);
        }
        
        @Nullable
        public String getScheduleContentString() {
        	if (scheduleContentLen == 0) {
        		return null;
        	}
            // Caps the read at the 30-byte array size even when the stored length is larger.
            int  len = Math.min(scheduleContentLen, 30);
            return new String(scheduleContents, 0, len);
        }

        public void setScheduleContentString(String contents) {
            // Clears stale bytes from a longer earlier text before copying, since the full array
            // is serialized.
            clearContents();

        	if (TextUtils.isEmpty(contents)) {
        		scheduleContentLen = 0;
        	} else {
                byte[]  strBytes = contents.getBytes();
                // The cap of 30 keeps the length a positive byte, so the mask changes nothing; a
                // 40-byte string keeps its first 30 bytes.
                scheduleContentLen = (byte) (Math.min(strBytes.length, scheduleContents.length) & 0xff);
                System.arraycopy(strBytes, 0, scheduleContents, 0, scheduleContentLen);
        	}
        }

        private void clearContents() {
            for (int i = 0; i < scheduleContents.length; i++)
            {
                scheduleContents[i] = 0;
            }
        }
    }
    
    @Override
    public boolean equals(@Nullable Object obj) {
    	if (this == obj) return true;
    	if (!(obj instanceof BHAlarmsInfo)) return false;
    	BHAlarmsInfo other = (BHAlarmsInfo) obj;

    	byte[] myBytes    = getDataBytes();
    	byte[] otherBytes = other.getDataBytes();
    	return ProtocolUtils.equals(myBytes, otherBytes);
    }
    
    public void saveToPreference(Context ctx) {
    	SharedPreferences sharedPreferences = ctx.getSharedPreferences(SHP_NAME_ALARMSINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The whole block is stored as Base64 text under one key; apply writes asynchronously.
        editor.putString(SHP_KEY_ALARM_BYTES, Base64.encodeToString(getDataBytes(), Base64.DEFAULT));
        editor.apply();
    }
    
    public static BHAlarmsInfo resumeFromPreference(Context ctx) {
    	SharedPreferences sharedPreferences = ctx.getSharedPreferences(SHP_NAME_ALARMSINFO, Context.MODE_PRIVATE);
    	// A missing or empty entry yields a fresh instance with all slots zeroed; otherwise the
    	// stored block is parsed into the new instance's models.
    	BHAlarmsInfo info = new BHAlarmsInfo();
        String alarmsBase64 = sharedPreferences.getString(SHP_KEY_ALARM_BYTES, null);
        if (!TextUtils.isEmpty(alarmsBase64)) {
        	info.parseWithBytes(Base64.decode(alarmsBase64, Base64.DEFAULT));
        }
        
        return info;
    }
    
    public void removeFromPreference(Context ctx) {
    	SharedPreferences sharedPreferences = ctx.getSharedPreferences(SHP_NAME_ALARMSINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes only the alarm key and leaves any other entries in the same preference file.
        editor.remove(SHP_KEY_ALARM_BYTES);
        editor.apply();
    }
}
