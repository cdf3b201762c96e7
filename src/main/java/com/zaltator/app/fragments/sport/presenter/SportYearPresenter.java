/*
 * Year sport presenter: start and stop are forwarded to SportYearQueryHandler, whose results pass
 * through the base handleQueryResult. A date change in mode 3 queries both the year's sport
 * entries and its exercise statistics. It replaces the base onResult because each entry carries
 * its own day counts, and the year rate and rewards are built from those counts.
 */
package com.zaltator.app.fragments.sport.presenter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltator.app.fragments.sport.models.SportShortModel;
import com.zaltator.app.fragments.sport.models.SportYearQueryHandler;
import com.zaltator.app.fragments.sport.views.ISportIntervalView;
import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryResult;
import com.zaltator.app.widgets.DateBar;
import com.zaltator.protocol.manager.BHCalculator;

import java.util.ArrayList;
import java.util.Date;

/**
 * description: 年运动
 * 这个类的核心即使调用子类数据库的查询类, 总总年相关的所有数据
 */
public class SportYearPresenter extends SportIntervalPresenter {
    /**
     * Assigned in init during the super constructor. It has no initializer, so that assignment is
     * kept.
     */
    private SportYearQueryHandler mQueryHandler;

    public SportYearPresenter(Context context, ISportIntervalView intervalView) {
        super(context, intervalView);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mQueryHandler = new SportYearQueryHandler(context, new QueryCallback() {
            @Override
            public void onQueryResult(@Nullable QueryResult result) {
                handleQueryResult(result);
            }
        });
    }

    @Override
    public void onStart() {
        if (mQueryHandler != null) {
            mQueryHandler.onStart();
        }
    }

    @Override
    public void onStop() {
        if (mQueryHandler != null) {
            mQueryHandler.onStop();
        }
    }

    @Override
    public void onDateChanged(@NonNull DateBar dateBar) {
        // 3 为年模式
        if (dateBar.getMode() == 3) {
            final Date date = dateBar.getSelectedYear();
            mQueryHandler.query(date.toString(), date);
            mExerciseQueryHelper.queryStatisticByYear(date);
        }
    }

    @Override
    void onResult(@Nullable ArrayList<SportShortModel> sportShorts) {
        int totalSteps = 0;         //年总步数
        int totalCalories = 0;      //年总卡路里
        float totalDistance = 0;      //年总距离
        int averageStep = 0;        //年平均步数
        int averageCalory = 0;      //年平均卡路里
        float averageDistance = 0;    //年平均距离
        float calorieCR = 0;          //年完成率
        int reachedCount = 0;       //年步数达到目标的天数
        int totalFinishedSportS = 0;
        int totalFinishedSportZ = 0;
        int totalPassedDays = 0;
        float[] days;               //每项的数据
        if (sportShorts != null) {
            days = new float[sportShorts.size()];
            for (int i = 0; i < days.length; i++) {
                SportShortModel shortModel = sportShorts.get(i);
                if (!shortModel.isValid()) {
                    days[i] = 0.0f;
                } else {
                    days[i] = shortModel.distanceInKm;
                    totalFinishedSportS++;
                    totalPassedDays += shortModel.passedDays;
                    totalFinishedSportZ += shortModel.calorieAchievedDays;
                    totalSteps += shortModel.steps;
                    totalCalories += shortModel.calories;
                    totalDistance += shortModel.distanceInKm;
                    reachedCount += shortModel.monthStepsReachTargetDays;
                }
            }
            // The guard keeps the averages and the rate at zero when no entry is valid.
            if (totalFinishedSportS > 0) {
                averageStep = totalSteps / totalFinishedSportS;
                averageCalory = totalCalories / totalFinishedSportS;
                averageDistance = totalDistance / totalFinishedSportS;
                //年总完成率 = 年总达到目标日子 / 年总天数
                calorieCR = BHCalculator.calcSportCompletionRate(totalFinishedSportZ, totalPassedDays);
            }
        }else {
            days = null;
        }
        mIntervalView.updateSportTotal(totalDistance, totalSteps, totalCalories);
        mIntervalView.updateSportAverage(averageDistance, averageStep, averageCalory);
        mIntervalView.updateCompletionRate(calorieCR);
        mIntervalView.updateSportGrading(calorieCR);
        // Rewards receive the summed number of step-goal days, not a count of entries.
        mIntervalView.updateSportRewards(reachedCount);
        mIntervalView.updateChartData(generateBarEntries(days));
    }
}
