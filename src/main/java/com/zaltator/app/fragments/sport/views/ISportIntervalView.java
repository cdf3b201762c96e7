package com.zaltator.app.fragments.sport.views;

import com.zaltator.app.fragments.exercise.ExerciseQueryHelper;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;

/**
 * Callbacks a sport presenter uses to fill an interval page. The fragments treat distances as
 * kilometres and convert them for imperial display. They treat rates as fractions, so 1.0 is shown
 * as 100%.
 */
public interface ISportIntervalView {

    /**
     * 更新总值
     * @param totalDistance 活动总里程
     * @param totalSteps 活动总步数
     * @param totalCalories 活动总卡路里
     */
    void updateSportTotal(float totalDistance,int totalSteps,int totalCalories);

    /**
     * 更新平均值
     * @param averageDistance 活动平均里程
     * @param averageSteps 活动平均步数
     * @param averageCalories 活动平均卡路里
     */
    void updateSportAverage(float averageDistance,int averageSteps,int averageCalories);

    /**
     * 更新完成率
     * @param completionRate 当前完成率
     */
    void updateCompletionRate(float completionRate);

    /**
     * 更新评分
     * @param gradeRate 评分
     */
    void updateSportGrading(float gradeRate);

    /**
     * 更新奖杯数量
     * @param trophyCount 奖杯数
     */
    void updateSportRewards(int trophyCount);

    /**
     * 更新柱状图
     * @param dataSet 数据
     */
    void updateChartData(ArrayList<BarEntry> dataSet);

    /**
     * 更新运动统计
     * @param statisticResult 运动统计数据源
     */
    void updateExerciseStatistics(ExerciseQueryHelper.StatisticResult statisticResult);
}
