/*
 * Base of the week, month and year sport presenters. It turns a list of SportShortModel entries
 * into totals, averages, a completion rate and a distance bar chart on an ISportIntervalView. The
 * constructor runs init, where each subclass adds its own query handler after calling super; that
 * handler's callback goes through handleQueryResult to onResult. Exercise statistics from
 * ExerciseQueryHelper skip that path and go straight to the view.
 */
package com.zaltator.app.fragments.sport.presenter;

import android.content.Context;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltator.app.fragments.exercise.ExerciseQueryHelper;
import com.zaltator.app.fragments.sport.models.SportShortModel;
import com.zaltator.app.fragments.sport.views.ISportIntervalView;
import com.zaltator.app.models.QueryResult;
import com.zaltator.app.widgets.DateBar;
import com.zaltator.protocol.manager.BHCalculator;
import com.zaltator.protocol.s.S_Tools;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;

/**
 * description: 间隔运动 presenter 父类
 * 这个里面可以写一些公共的东西, 比如查询运动数据类
 */
public abstract class SportIntervalPresenter implements ISportPresenter {
    ISportIntervalView mIntervalView;
    ExerciseQueryHelper mExerciseQueryHelper;

    /**
     * init runs inside this constructor, before the subclass constructor body. A subclass field
     * assigned in init must not have an initializer, because that initializer would run afterwards
     * and overwrite it.
     */
    SportIntervalPresenter(Context context, ISportIntervalView intervalView) {
        mIntervalView = intervalView;

        init(context);
    }

    @CallSuper
    protected void init(Context context) {
        mExerciseQueryHelper = new ExerciseQueryHelper(context);
        mExerciseQueryHelper.setStatisticResultListener(new ExerciseQueryHelper.OnStatisticResultListener() {
            @Override
            public void onStatisticResult(@Nullable ExerciseQueryHelper.StatisticResult result) {
                // Null statistic results are forwarded to the view as they are.
                mIntervalView.updateExerciseStatistics(result);
            }
        });
    }

    /**
     * A null result or a null payload passes null to onResult, which then shows zeros and no chart
     * data. The cast does not check element types.
     */
    void handleQueryResult(QueryResult result) {
        ArrayList<SportShortModel> sportShortModels = null;
        if (result != null && result.getResult() != null) {
            try {
                sportShortModels = (ArrayList<SportShortModel>) result.getResult();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        onResult(sportShortModels);
    }

    /**
     * Only valid entries count toward the totals, averages and goal counts. Invalid entries still
     * keep their chart slot with a zero bar, so bar indexes match list positions. For example,
     * steps of 3000, then an invalid entry, then 5000 give a total of 8000 and an average of 4000
     * over two entries.
     */
    void onResult(@Nullable ArrayList<SportShortModel> sportShorts) {
        int totalSteps = 0;         //周总步数
        int totalCalories = 0;      //周总卡路里
        float totalDistance = 0;      //周总距离
        int averageStep = 0;        //周平均步数
        int averageCalory = 0;      //周平均卡路里
        float averageDistance = 0;    //周平均距离
        float calorieCR = 0;          //周卡路里完成率
        int reachedCount = 0;       //周几天卡路里达到目标数
        int stepReachedCount = 0;   //周几天步数达到目标数
        int weekendSiteCount = 0;   //有效数据的天数
        float[] days;               //每天的数据

        if (sportShorts != null) {
            days = new float[sportShorts.size()];
            for (int i = 0; i < days.length; i++) {
                SportShortModel shortModel = sportShorts.get(i);
                if (!shortModel.isValid()) {
                    days[i] = 0.0f;
                } else {
                    weekendSiteCount++;
                    totalSteps += shortModel.steps;
                    totalCalories += shortModel.calories;
                    totalDistance += shortModel.distanceInKm;
                    days[i] = shortModel.distanceInKm;
                    // An entry whose own calorie rate is 1 or more counts as reached. The period
                    // rate is later derived from the reached count against the valid count.
                    if (shortModel.calorieCR >= 1) {
                        reachedCount++;
                    }

                    // When the flag is set, calcStepCompletionRate is used; otherwise
                    // S_calcStepCompletionRate is used.
                    boolean stepReached = S_Tools.is_S_OR_Z ? BHCalculator.calcStepCompletionRate(shortModel.steps) >= 1
                            : BHCalculator.S_calcStepCompletionRate(shortModel.steps) >= 1;
                    if (stepReached) {
                        stepReachedCount++;
                    }
                }
            }
            // The guard keeps the averages and the rate at zero when no entry is valid, which
            // avoids division by zero.
            if (weekendSiteCount > 0) {
                averageStep = totalSteps / weekendSiteCount;
                averageCalory = totalCalories / weekendSiteCount;
                averageDistance = totalDistance / weekendSiteCount;
                calorieCR = BHCalculator.calcSportCompletionRate(reachedCount, weekendSiteCount);
            }
        } else {
            days = null;
        }
        // Every view section is updated on each call, including the null case. The same calorieCR
        // drives both the completion rate and the grading.
        mIntervalView.updateSportTotal(totalDistance, totalSteps, totalCalories);
        mIntervalView.updateSportAverage(averageDistance, averageStep, averageCalory);
        mIntervalView.updateCompletionRate(calorieCR);
        mIntervalView.updateSportGrading(calorieCR);
        mIntervalView.updateSportRewards(stepReachedCount);
        mIntervalView.updateChartData(generateBarEntries(days));
    }

    /**
     * 供子类重写, 生成随机的 chart 数据做测试
     */
    @Nullable
    protected ArrayList<BarEntry> generateDebugBarEntries() {
        return null;
    }

    @Nullable
    ArrayList<BarEntry> generateBarEntries(@Nullable final float[] sportDatas) {
        if (sportDatas == null) {
            return null;
        }
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        // The list position becomes the bar's x value.
        for (int i = 0; i < sportDatas.length; ++i) {
            BarEntry barEntry = new BarEntry(i, sportDatas[i]);
            barEntries.add(barEntry);
        }

        return barEntries;
    }

    @Override
    public abstract void onStart();

    @Override
    public abstract void onStop();

    @Override
    public abstract void onDateChanged(@NonNull DateBar dateBar);

}
