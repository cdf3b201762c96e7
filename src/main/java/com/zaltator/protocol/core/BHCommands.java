/*
 * Collects the constants of a byte-level device command protocol: operation IDs, reply result
 * codes, command IDs, packet framing sizes, extension codes and weekday masks for alarms. Static
 * helpers decode a packet sequence byte (last-packet flag and number), tell read commands from
 * writes by their high bit, classify an alarm's weekday byte into a repeat state, and map a slot
 * index to its T0–T7 code. The only mutable field is the counter consumed while the class
 * initializes the operation IDs.
 */
package com.zaltator.protocol.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BHCommands {
	/**
	 * Counter used only during static initialization: each following operation ID pre-increments
	 * it, so the IDs run 1025 to 1047 in declaration order (CONNECT 1025, DeviceTime_READ 1026,
	 * TEST_CLOSE 1047); inserting or moving a line renumbers every ID after it.
	 */
	private static int OperationID_BASE=1024; 
	public static final int OperationID_CONNECT = ++OperationID_BASE;
	static final int OperationID_DeviceTime_READ = ++OperationID_BASE ;
	static final int OperationID_DeviceTime_WRITE = ++OperationID_BASE ;
	static final int OperationID_HighSpeed_Open = ++OperationID_BASE ;
	static final int OperationID_HighSpeed_Close = ++OperationID_BASE ;
	static final int OperationID_Alarm_READ = ++OperationID_BASE ;
    static final int OperationID_Alarm_WRITE=++OperationID_BASE;
    static final int OperationID_UserInfo_READ = ++OperationID_BASE ;
    static final int OperationID_UserInfo_WRITE = ++OperationID_BASE ;
    static final int OperationID_DrinkInfo_READ = ++OperationID_BASE ;
    static final int OperationID_DrinkInfo_WRITE = ++OperationID_BASE ;
    static final int OperationID_WeatherInfo_WRITE = ++OperationID_BASE ;
    static final int OperationID_Weather24Hour_WRITE = ++OperationID_BASE ;
    public static final int OperationID_UNBIND = ++OperationID_BASE ;
    public static final int OperationID_RESET = ++OperationID_BASE ;
    static final int OperationID_DeviceInfo_READ = ++OperationID_BASE ;
    static final int OperationID_RecordsDate_READ = ++OperationID_BASE ;
    static final int OperationID_SPORTINFO_TODAY_TOTAL = ++OperationID_BASE ;
    static final int OperationID_NOTIFY_CALLING = ++OperationID_BASE;
    static final int OperationID_NOTIFY_MESSAGE = ++OperationID_BASE;
    public static final int OperationID_TEST_SCREEN = ++OperationID_BASE;
    public static final int OperationID_TEST_HEART = ++OperationID_BASE;
    public static final int OperationID_TEST_CLOSE = ++OperationID_BASE;
	
	
	/**
	 * Result codes a device reply can carry, with 0 meaning success.
	 */
	public  final static byte CMD_RESULT_SUCCESS = 0;
	public  final static byte CMD_RESULT_ERROR = 1;
	public  final static byte CMD_NOT_SUPPORTED = 2;
	public final static byte CMD_INVALID_PARAM = 3;
	public final static byte CMD_INVALID_LENGTH = 4;
	public  final static byte CMD_INVALID_STATE = 5;
	
	public final static byte CMD_ID_CONNECT = 1;
	/**
	 * A read command is its write counterpart with bit 0x80 set (DATE_WRITE 0x02 and DATE_READ
	 * 0x82, ALARM 0x04 and 0x84, CONTROL 0x0c and 0x8c); isReadCMD depends on this pairing.
	 */
	public final static byte CMD_ID_DATE_READ = (byte) 0x82;
	public final static byte CMD_ID_DATE_WRITE = (byte) 0x2;
	
	public final static byte CMD_ID_BLSPEED_WRITE = (byte) 0x03;
	
	/**
	 * 闹钟读写
	 * */
	public final static byte CMD_ID_ALARM_READ = (byte) 0x84;

	public final static byte CMD_ID_ALARM_WRITE = (byte) 0x04;
	
	/**
	 * 用户资料参数读写
	 * */
	public final static byte CMD_ID_USERINFO_READ = (byte) 0x85;
	public final static byte CMD_ID_USERINFO_WRITE = (byte) 0x05;
	/**
	 * 补水提醒
	 * */
	public final static byte CMD_ID_DRINKINFO_READ = (byte) 0x8d;
	public final static byte CMD_ID_DRINKINFO_WRITE = (byte) 0x0d;
	/**
	 * 硬件版本信息
	 * */
	public final static byte CMD_ID_DEVICEINFO_READ = (byte) 0x86;
	public final static byte CMD_ID_DEVICEINFO_WRITE = (byte) 0x06;
	/**有数据的日期*/
	public final static byte CMD_ID_RECORDDATE_READ = (byte) 0x88;
	
	
	/**指定日期的运动数据*/
	public final static byte CMD_ID_SPORTDETAIL_READ = (byte) 0x89;
	
	/**即时测量*/
	public static final byte CMD_ID_SPORT_INSTANT_MEASURE = (byte) 0x91;
	
/**通知数据*/
	public final static byte CMD_ID_NOTIFICATION_WRITE = 0x07;
	/**通知指示*/
	public final static byte CMD_ID_NOTIFICATION_INDICATOR = (byte) 0x87;
	
	public final static byte CMD_ID_CONTROL_READ = (byte) 0x8c;
	/**恢复出厂设置*/
	public final static byte CMD_ID_CONTROL_RESTORE_FACTORY = (byte) 0x0b; 
	public final static byte CMD_ID_CONTROL_WRITE = (byte) 0x0c; 
	
	public final static byte CMD_ID_HAND_TEST_HEART = (byte) 0x11;
	public final static byte CMD_ID_AGPS_BAND_WRITE = (byte) 0x10;
	public final static byte CMD_ID_WEATHERINFO_WRITE = (byte) 0x12;

	/**拍照*/
	public static final int CMD_ID_ACCESS_PHOTOGRAPH = 2;
	public static final int CMD_ID_EXIT_PHOTOGRAPH = 3;
	
	public static final int CALLNOTIFY_MAX = 120;
	public static final int MSGNOTIFY_MAX = 240;
	
	/**扩展命令，蓝牙播放音乐*/
	public static final byte EXT_CMD_CONTROL_PLAY = (byte) 90;
	/**扩展命令，GPS控制*/
	public static final byte EXT_CMD_CONTROL_GPS = (byte) 0;
	/**扩展命令，恢复出厂设置*/
	public static final byte EXT_CMD_CONTROL_RESTORE_FACTORY = (byte) -5;
	/**查找手环*/
	public static final byte EXT_CMD_CONTROL_FIND_BIND = (byte) 4;
	
	public static final byte EXT_CMD_NOTIFY_MSG = (byte) 0xA5;
    public static final byte EXT_CMD_NOTIFY_TELE = (byte) 10;
	
	/**扩展命令，当前总花费时间累加信息
	 */
	public static final byte EXT_CMD_SPORTINFO_TOTAL = (byte) 0;
	/**扩展命令，时间累加信息T0~T7
	 */
	public static final byte EXT_CMD_SPORTINFO_T0 = (byte) 0;
	public static final byte EXT_CMD_SPORTINFO_T1 = (byte) 0x10;
	public static final byte EXT_CMD_SPORTINFO_T2 = (byte) 0x20;
	public static final byte EXT_CMD_SPORTINFO_T3 = (byte) 0x30;
	public static final byte EXT_CMD_SPORTINFO_T4 = (byte) 0x40;
	public static final byte EXT_CMD_SPORTINFO_T5 = (byte) 0x50;
	public static final byte EXT_CMD_SPORTINFO_T6 = (byte) 0x60;
	public static final byte EXT_CMD_SPORTINFO_T7 = (byte) 0x70;

	/**
	 * 一个包（020 +包序号+数据）的长度17,保留一个给分包序号
	 */
	public final static byte MAX_DATALEN_ONCEPACKET = 17 - 1;

	public final static byte PACKET_HEADER_LEN = 4;
	public final static byte MIN_PACKETLEN_READCMD_RETURN = 6;
	public final static byte MIN_PACKETLEN_WRITECMD_RETURN = 5;
    
	/**
	 * 每条通知数据包的长度
	 */
	public final static byte NOTIFY_EACH_LEN = 16;

	/**
	 * 0x80为最后一个,0x00-0x7F 为数据包序号
	 */
	public final static byte PACKET_LAST = (byte) 0x80;

	/**
	 * Same bit as PACKET_LAST; the high bit of a sequence byte flags the final packet.
	 */
	private final static byte PACKET_NO_LAST = (byte) 0x80;

	/**
	 * The low seven bits hold the packet number, so numbers range 0 to 127.
	 */
	private final static byte PACKET_NO_MASK_NUM = (byte) 0x7F;

	private final static byte CMD_MASK_READ = (byte) 0x80;
	
	private final static byte CMD_RESULT_BASE = 0;
	

	/**
	 * 是否是最后一个包,0x80为最后一个
	 */
	public static boolean isLastPacket(byte packet_no) {
		// Both sides are sign-extended to int, so the test still holds for negative bytes: 0x83 is
		// -125, -125 & -128 gives -128, which equals the mask, so true; 0x03 gives 0, so false.
		return (packet_no & PACKET_NO_LAST) == PACKET_NO_LAST;
	}

	public static int getPacketNo(byte packet_no) {
		// Masking drops the last-packet flag, so 0x85 and 0x05 both give 5; the result always lies
		// between 0 and 127.
		int PackNo = (packet_no & PACKET_NO_MASK_NUM) & 0xFF;
		return PackNo;
	}

	public static boolean isFirstPacket(byte packet_no) {
		// Numbering starts at 1, and the last flag is ignored, so 0x81, a single packet that is
		// both first and last, also counts as first.
		return (packet_no & PACKET_NO_MASK_NUM) == 1;
	}

	/**
	 * 是否是读命令,最高位为1
	 */
	public static boolean isReadCMD(byte cmd) {
		// For example USERINFO_READ 0x85 gives true and USERINFO_WRITE 0x05 gives false.
		return (cmd & CMD_MASK_READ) == CMD_MASK_READ;
	}

	/*闹钟类型*/
	/**
	 * 获取闹钟重复状态
	 */
	public static int checkAlarmSet(byte week_set) {
		// Bit 7, the alarm-on flag, is stripped first so the on/off state never affects the repeat
		// classification: 0xBE and 0x3E both become 0x3E and yield the workday state.
		byte week = (byte)(week_set & MASK_WEEK_EVERYDAY);
		// The initial value is overwritten by every branch below; the annotation documents the
		// allowed values for tools only.
		@AlarmRepeatState int state = AlarmRepeatStateOther;
		if(week == MASK_WEEK_EVERYDAY){
			state = AlarmRepeatStateEveryDay;
		}else if(week==MASK_WEEK_WORKDAY){
			state = AlarmRepeatStateWorkDay;
			
		}else if(week==MASK_WEEK_NODAY){
			state = AlarmRepeatStateNoDay;
		}else{
			state = AlarmRepeatStateOther;
		}
		return state;
	}
	
	/**
	 * One bit per day, bit i for day i; the combined masks below are unions of these (everyday
	 * 0x7F sets bits 0–6, workday 0x3E sets bits 1–5).
	 */
	public final static byte MASK_WEEK0 = (byte)0x01;//00000001
	public final static byte MASK_WEEK1 = (byte)(MASK_WEEK0<<1);//00000010
	public final static byte MASK_WEEK2 = (byte)(MASK_WEEK0<<2);//00000100
	public final static byte MASK_WEEK3 = (byte)(MASK_WEEK0<<3);//00001000
	public final static byte MASK_WEEK4 = (byte)(MASK_WEEK0<<4);//00010000
	public final static byte MASK_WEEK5 = (byte)(MASK_WEEK0<<5);//00100000
	public final static byte MASK_WEEK6 = (byte)(MASK_WEEK0<<6);//01000000
	public final static byte MASK_WEEK_EVERYDAY = (byte)0x7F;
	public final static byte MASK_WEEK_WORKDAY = (byte)0x3E;
	public final static byte MASK_WEEK_NODAY = (byte)0x00;


	/**
	 * Entry i equals MASK_WEEKi, so code can loop over seven indexes to test or set each day's
	 * bit.
	 */
	public final static byte[] weekFlags ={MASK_WEEK0, MASK_WEEK1, MASK_WEEK2, MASK_WEEK3, MASK_WEEK4, MASK_WEEK5, MASK_WEEK6};
	/**
	 * Same bit as ALARM_MASK_SET, the high bit of the alarm's weekday byte; isAlarmChecked tests
	 * it with the same sign-extension reasoning as isLastPacket.
	 */
	public final static byte MASK_ALARM_ACTIVITED = (byte)0x80;
	/**闹钟开启标志位*/
	public final static byte ALARM_MASK_SET = (byte)0x80;
	public static boolean isAlarmChecked(byte weekSet){
		return (weekSet & MASK_ALARM_ACTIVITED) == MASK_ALARM_ACTIVITED;
	}


    public final static byte EXT_CMD_SPORT_TYPE_GPS = (byte) 2;

    /**
     * Maps a slot index 0–7 to index × 16, matching EXT_CMD_SPORTINFO_T0 to T7 (3 gives 0x30); any
     * other value, including negatives, falls through to 0, the same code as slot 0.
     */
    public static byte getTN(byte transitionNo) {
        byte tn = 0;
        switch (transitionNo) {
            case 0:
                tn = 0;
                break;
            case 1:
                tn = 0x10;
                break;
            case 2:
                tn = (byte) 0x20;
                break;
            case 3:
                tn = 0x30;
                break;
            case 4:
                tn = 0x40;
                break;
            case 5:
                tn = 0x50;
                break;
            case 6:
                tn = 0x60;
                break;
            case 7:
                tn = 0x70;
                break;
            default:
                tn = 0;
                break;
        }
        return tn;
    }

    /**
     * 退出即时血压测量
     */
    public final static byte CMD_EXIT_BLOOD = (byte) 2;
    /**
     * 退出即时心率测量
     */
    public final static byte CMD_EXIT_HEART_RATE = (byte) 1;

    /**
     * Sport information type codes 1 to 4 for walking, heart rate, sleep and exercise data.
     */
    public final static byte EXT_CMD_SPORTINFO_WALK = 0x01;
    public final static byte EXT_CMD_SPORTINFO_HEART = 0x02;
    public final static byte EXT_CMD_SPORTINFO_SLEEP = 0x03;
    public final static byte EXT_CMD_SPORTINFO_EXERCISE = 0x04;
    /**
     * The four values checkAlarmSet can return: 0 no repeat, 1 every day, 2 workdays, 3 any other
     * day pattern.
     */
    public static final int AlarmRepeatStateWorkDay = 2;/**工作日*/
    public static final int AlarmRepeatStateOther = 3;/**其他情况*/
    public static final int AlarmRepeatStateNoDay = 0;/**不重复*/
    public static final int AlarmRepeatStateEveryDay = 1;/**每天*/
    /**
     * SOURCE retention means the annotation is discarded at compile time, so nothing checks at run
     * time that an int holds one of the alarm repeat states.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AlarmRepeatState {

    }
}
