package com.zaltator.protocol.s.datamodel;

import org.litepal.crud.LitePalSupport;

/**
 * K6 手表的一段睡眠状态
 */
public class SleepData extends LitePalSupport {
    /**
     * There is a setter but no getter here, so the value is only written through this class.
     */
    private int startMin;
    // 1、3 浅睡 2 深睡 4 清醒
    private int sleepType;
    //开始时间（秒）
    private long startTime;

    public void setStartMin(int startMin) {
        this.startMin = startMin;
    }

    public int getSleepType() {
        return sleepType;
    }

    public void setSleepType(int sleepType) {
        this.sleepType = sleepType;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * In seconds, unlike the millisecond times used in HealthData and SportStruct.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
