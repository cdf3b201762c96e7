/*
 * Per-hour step totals for one day, indexed by hour of day 0–23. getHourStepsArray returns the
 * live array.
 */
package com.zaltator.protocol.s.datamodel;

/**
 * 一天每小时的步数
 */
public class SportHourSteps {
    public int[] hourStepsArray = new int[24];

    public int[] getHourStepsArray() {
        return hourStepsArray;
    }
}
