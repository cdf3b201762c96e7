/*
 * A LitePal row for one K6 cumulative activity report. Steps, calories and distance are running
 * totals for the day up to starTime, not per-interval amounts. Consumers such as SportDetails
 * subtract the previous report to get increases.
 */
package com.zaltator.protocol.s.datamodel;

import org.litepal.crud.LitePalSupport;

/**
 * K6 手表上报的运动累计数据（当天到 starTime 为止）
 */
public class SportTotal extends LitePalSupport {
    //步数
    private int walkSteps;
    //卡路里（卡）
    private int calories;
    //距离（米）
    private int distance;
    //时长
    private int duration;
    //开始时间（秒）
    private long starTime;
    //日期 yyyy-MM-dd
    private String dateStr;

    public int getWalkSteps() {
        return walkSteps;
    }

    public void setWalkSteps(int walkSteps) {
        this.walkSteps = walkSteps;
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

    /**
     * duration has only a setter here, so it is stored but never read through this class.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getStarTime() {
        return starTime;
    }

    /**
     * In seconds, the same unit as SportDetails.lastStartTime, to which it is compared.
     */
    public void setStarTime(long starTime) {
        this.starTime = starTime;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }
}
