/*
 * Holds the global flag that selects the watch series, and the last K6 sync start time. It also
 * provides date helpers that cut millisecond timestamps into date strings, hours, minutes and
 * yyyyMMdd integers. All calendar work goes through the default time zone via the calendar helper.
 */
package com.zaltator.protocol.s;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 两个手表系列的开关，以及 K6 数据用到的日期时间工具。
 */
public class S_Tools {

    /**
     * 当前设备系列：true = BH（自有 UART 协议，BHDataManager），false = K6（S_DataManager）。
     * 由 S_DataManager.init / 搜索绑定时按 Identifier 设置；没有记录时为 BH。
     */
    public static boolean is_S_OR_Z = true;

    /** K6 最近一次同步的运动起始时间（秒） */
    public static long startTime;

    /** 毫秒时间 -> "yyyy-MM-dd"（LitePal 表的 datestr 列） */
    public static String getDateTime(long millis) {
        // A new formatter on every call, since SimpleDateFormat instances are not thread-safe.
        // Locale.ENGLISH keeps the digits ASCII so the strings match stored datestr values.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(millis));
    }

    public static int getTimeHour(long millis) {
        return calendar(millis).get(Calendar.HOUR_OF_DAY);
    }

    public static int getTimeMin(long millis) {
        return calendar(millis).get(Calendar.MINUTE);
    }

    /** 毫秒时间所在的日期，yyyyMMdd 形式的整数 */
    public static int getDayTime(long millis) {
        Calendar c = calendar(millis);
        // For example, 7 March 2024 gives 2024*10000 + 3*100 + 7 = 20240307. MONTH is zero-based,
        // hence the +1.
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    /** getDayTime 得到的日期是否是今天 */
    public static boolean isToday(int dayTime) {
        // Compares against today in the default time zone, so the result can change if the zone
        // changes.
        return dayTime == getDayTime(System.currentTimeMillis());
    }

    /** 两个日期相差的自然日数（date2 在后为正） */
    public static int differentDays(Date date1, Date date2) {
        Calendar c1 = calendar(date1.getTime());
        Calendar c2 = calendar(date2.getTime());
        int days = 0;
        int sign = 1;
        // The dates are swapped so the year loop always runs forward. The sign restores the
        // direction: date1 later gives a negative result.
        if (c1.after(c2)) {
            Calendar t = c1;
            c1 = c2;
            c2 = t;
            sign = -1;
        }
        int year1 = c1.get(Calendar.YEAR), year2 = c2.get(Calendar.YEAR);
        for (int y = year1; y < year2; y++) {
            // Gregorian leap rule: 2024 and 2000 count 366 days, 1900 counts 365.
            days += (y % 4 == 0 && y % 100 != 0) || y % 400 == 0 ? 366 : 365;
        }
        // Worked case: from 31 Dec 2023 to 1 Jan 2024, the loop adds 365, then 1 - 365 = -364 is
        // added, for a total of 1. Only calendar days count, so the times of day are ignored.
        days += c2.get(Calendar.DAY_OF_YEAR) - c1.get(Calendar.DAY_OF_YEAR);
        return sign * days;
    }

    /** 字节 -> 8 位 "0/1" 字符串，高位在前（设备功能位） */
    public static String byteToBit(byte b) {
        StringBuilder sb = new StringBuilder(8);
        for (int i = 7; i >= 0; i--) {
            // The arithmetic shift sign-extends, but & 0x01 keeps only bit i, so negative bytes
            // work: for example, 0x85 gives "10000101".
            sb.append((b >> i) & 0x01);
        }
        return sb.toString();
    }

    /**
     * 通知的应用类型（AncsAppType 位值 1,2,4…1024：其他、微信、QQ、微博、支付宝、钉钉、Facebook、Twitter、
     * WhatsApp、Line、LinkedIn）转为 K6 消息类型：1 是来电，应用按位序从 2 起（2 = 其他 … 12 = LinkedIn）；
     * 不是单个位值的原样传（AncsService 未给类型时为 13）。
     */
    public static byte getS_notifiactionType(int ancsType) {
        // Only exact powers of two from 1 to 1024 map. For example, 1 gives 0 trailing zeros + 2 =
        // 2, 2 gives 3, and 1024 gives 12. Values such as 0, 3 or 13 are passed through as they
        // are, truncated to a byte.
        if (ancsType > 0 && ancsType <= 1024 && Integer.bitCount(ancsType) == 1) {
            return (byte) (Integer.numberOfTrailingZeros(ancsType) + 2);
        }
        return (byte) ancsType;
    }

    /**
     * Uses the default time zone and locale; each helper above depends on this.
     */
    private static Calendar calendar(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }
}
