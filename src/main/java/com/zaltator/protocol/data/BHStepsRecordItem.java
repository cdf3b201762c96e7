/*
 * Describes one run of continuous stepping and is built only by create. create rates the run in
 * whole steps per minute and classifies it as walking, jogging or running. It also splits the
 * start and end minutes of the day into hour and minute fields.
 */
package com.zaltator.protocol.data;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.zaltator.protocol.core.BHTimeSystem;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BHStepsRecordItem {
    /**
     * This IntDef has source retention and is checked only by lint; stepsType stays a plain int at
     * run time.
     */
    @IntDef(value = {
            BHStepsTypeWalking,
            BHStepsTypeJogging,
            BHStepsTypeRunning
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface BHStepsType{}
    public static final int BHStepsTypeWalking = 0;
    public static final int BHStepsTypeJogging = 1;
    public static final int BHStepsTypeRunning = 2;

    public int durationMinutes;
    public int startHourOfDay;
    public int startMinute;
    public int endHourOfDay;
    public int endMinute;
    @BHStepsType
    public int stepsType;
    /** 该时段内总步数*/
    public int stepsCount;

    /**
     *
     * @param startMinuteOfDay 开始的分钟数(0:0-8:30  8*60+30=510)
     * @param durationMinutes 运动的分钟数
     * @param stepsCount 该段时间内的总运动步数
     * @return 如果步数频率低于每分钟60步，则返回null
     */
    @Nullable
    public static BHStepsRecordItem create(int startMinuteOfDay, int durationMinutes, int stepsCount) {
        /** 步数频率：步/分钟*/
        int stepsRate = stepsCount / durationMinutes;

        // The rate uses integer division, so 119 steps over 2 minutes gives 59 and returns null.
        // durationMinutes must be above zero.
        if (stepsRate < 60) {
            return null;
        }

        @BHStepsType
        int stepsType = BHStepsTypeRunning;//0-步行 1-慢跑 2-跑步
        // The bands are 60 to 89 walking, 90 to 129 jogging, and 130 and up running; 250 steps
        // over 2 minutes is 125, which is jogging.
        if (stepsRate >= 60 && stepsRate < 90) {
            stepsType = BHStepsTypeWalking;

        } else if (stepsRate >= 90 && stepsRate < 130) {
            stepsType = BHStepsTypeJogging;

        } else {
            stepsType = BHStepsTypeRunning;
        }

        // The end is exclusive. A start of 510 plus 45 minutes ends at 9:15, and a run lasting to
        // the end of the day gives endHourOfDay 24 and endMinute 0.
        int endMinuteOfDay = startMinuteOfDay + durationMinutes;

        BHStepsRecordItem item = new BHStepsRecordItem();
        item.durationMinutes = durationMinutes;
        item.startHourOfDay = startMinuteOfDay / 60;
        item.startMinute = startMinuteOfDay % 60;
        item.endHourOfDay = endMinuteOfDay / 60;
        item.endMinute = endMinuteOfDay % 60;
        item.stepsCount = stepsCount;
        item.stepsType = stepsType;

        return item;
    }

    public String getDurationString() {
        return BHTimeSystem.getInstance().formatDurationTime(this.startHourOfDay, this.startMinute, this.endHourOfDay, this.endMinute);
    }
}
