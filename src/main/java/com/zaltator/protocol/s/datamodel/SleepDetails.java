/*
 * Summary of one night's sleep: per-stage totals, start and end clock times, and a per-minute
 * status list for charting. All fields are public and filled by the caller.
 */
package com.zaltator.protocol.s.datamodel;

import java.util.ArrayList;

/**
 * 一晚的睡眠详情（时长单位为秒）
 */
public class SleepDetails {
    public int totalSleepMinutes;
    public int deepSleepMinutes;
    public int lightSleepMinutes;
    public int wakeMinutes;
    public int startHour;
    public int startMinues;
    public int endHour;
    public int endMinues;
    public long startTime;
    public long endTime;
    //每分钟一个状态 0灰色 1深色 2浅色 3清醒
    public ArrayList<Integer> sleepStatusArray = new ArrayList<>();

    /**
     * Returns the live list, so callers that append to it change this object.
     */
    public ArrayList<Integer> getSleepStatusArray() {
        return sleepStatusArray;
    }
}
