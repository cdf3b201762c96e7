/*
 * Holds one exercise's display strings, table numbers and heart-rate chart data.
 * ExerciseDetailView fills it and ExerciseDetailItemView reads it.
 */
package com.zaltator.app.fragments.exercise;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import java.util.ArrayList;

public class ExerciseDetailItemData {
    public int exerciseMode;
    public int exerciseIconRes;
    public String exerciseName;
    public String exercisePeriod;

    public String durationStr;
    public String stepStr;
    public String calorieStr;
    public String distanceStr;

    public int avgStep, highestStep, avgHeart, highestHeart;
    public LineData heartLineData;

    /**
     * Makes one entry per sample, with x as the sample index and y as its value. Null input gives
     * 24 points at 0; an empty array gives no points. exerciseName becomes the data set label, so
     * set it before calling.
     */
    public void setHeartChartData(int[] yVals) {
        ArrayList<Entry> entries = new ArrayList<>();
        if (yVals == null) {
            for (int i = 0; i < 24; i ++) {
                entries.add(new Entry(i, 0));
            }
        }else {
            for (int i = 0, len = yVals.length; i < len; i ++) {
                int val = yVals[i];

                entries.add(new Entry(i, val));
            }
        }

        heartLineData = ExerciseUtility.generateExerciseLineData(entries, exerciseName);
    }
}
