/*
 * A LitePal row for one K6 daily heart-rate sample. setTime stores the millisecond time and also
 * derives dateStr from it in the default time zone, so per-day queries can match on the string.
 * dateStr has no setter of its own; it stays in step with time only through setTime.
 */
package com.zaltator.protocol.s.datamodel;

import org.litepal.crud.LitePalSupport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * K6 手表的日常心率
 */
public class HealthData extends LitePalSupport {
    //测量时间（毫秒）
    private long time;
    private int heartNums;
    //日期 yyyy-MM-dd，由 time 得出，按日查询用
    private String dateStr;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
        this.dateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    public int getHeartNums() {
        return heartNums;
    }

    public void setHeartNums(int heartNums) {
        this.heartNums = heartNums;
    }
}
