/*
 * A LitePal row holding one hour of K6 activity for one date. It keeps the hour's own steps,
 * distance and calories, and also the last cumulative SportTotal values seen in that hour together
 * with their start time. The next cumulative report can then be turned into an hourly increase by
 * subtracting the stored last values.
 */
package com.zaltator.protocol.s.datamodel;

import org.litepal.crud.LitePalSupport;

/**
 * 由 SportTotal 拆分出的每小时运动数据
 */
public class SportDetails extends LitePalSupport {
    /**
     * LitePal uses a field named id as the row key, which is why there is a getter but no setter.
     */
    private int id;
    //本小时的步数、距离、卡路里
    private int omnSteps;
    /**
     * Distance and calories use the units of SportTotal: metres and calories.
     */
    private int omnDistance;
    private int omnCalories;
    //本小时最后一条 SportTotal 的开始时间（秒）及其累计值
    private long lastStartTime;
    private int lastSteps;
    private int lastDistance;
    private int lastCalories;
    //日期 yyyy-MM-dd
    private String dateStr;
    /**
     * Hour of day, 0–23, that this row covers within dateStr.
     */
    private int curHour;

    public int getId() {
        return id;
    }

    public int getOmnSteps() {
        return omnSteps;
    }

    public void setOmnSteps(int omnSteps) {
        this.omnSteps = omnSteps;
    }

    public int getOmnDistance() {
        return omnDistance;
    }

    public void setOmnDistance(int omnDistance) {
        this.omnDistance = omnDistance;
    }

    public int getOmnCalories() {
        return omnCalories;
    }

    public void setOmnCalories(int omnCalories) {
        this.omnCalories = omnCalories;
    }

    public long getLastStartTime() {
        return lastStartTime;
    }

    public void setLastStartTime(long lastStartTime) {
        this.lastStartTime = lastStartTime;
    }

    public int getLastSteps() {
        return lastSteps;
    }

    public void setLastSteps(int lastSteps) {
        this.lastSteps = lastSteps;
    }

    public int getLastDistance() {
        return lastDistance;
    }

    public void setLastDistance(int lastDistance) {
        this.lastDistance = lastDistance;
    }

    public int getLastCalories() {
        return lastCalories;
    }

    public void setLastCalories(int lastCalories) {
        this.lastCalories = lastCalories;
    }

    /**
     * dateStr is only set, never derived, so the caller must pass the same yyyy-MM-dd form that
     * queries use.
     */
    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public int getCurHour() {
        return curHour;
    }

    public void setCurHour(int curHour) {
        this.curHour = curHour;
    }
}
