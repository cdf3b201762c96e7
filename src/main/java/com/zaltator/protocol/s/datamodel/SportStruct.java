/*
 * A LitePal row for one K6 workout: sport type, start and end time, calories, distance, heart
 * rate, steps and duration. Each setter just stores its value, so no field checks or derives
 * another. For example, endTime, startTime and totalTime are not kept consistent with each other,
 * and dateStr has to be set on its own, unlike HealthData where it is derived from the time. The
 * units differ from field to field, so convert calories and seconds before showing or comparing
 * them.
 */
package com.zaltator.protocol.s.datamodel;

import org.litepal.crud.LitePalSupport;

/**
 * K6 手表的一次锻炼记录
 */
public class SportStruct extends LitePalSupport {
    /**
     * The workout type as the watch reports it.
     */
    private int sport_type;
    //开始/结束时间（毫秒）
    private long startTime;
    private long endTime;
    //卡路里（卡）
    private int calories;
    //距离（米）
    private int distance;
    /**
     * Average and maximum heart rate during the workout.
     */
    private int avgHr;
    private int maxHr;
    /**
     * Steps counted during the workout.
     */
    private int step;
    //时长（秒）
    private int totalTime;
    //日期 yyyy-MM-dd
    private String dateStr;

    public int getSport_type() {
        return sport_type;
    }

    public void setSport_type(int sport_type) {
        this.sport_type = sport_type;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getAvgHr() {
        return avgHr;
    }

    public void setAvgHr(int avgHr) {
        this.avgHr = avgHr;
    }

    public int getMaxHr() {
        return maxHr;
    }

    public void setMaxHr(int maxHr) {
        this.maxHr = maxHr;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }
}
