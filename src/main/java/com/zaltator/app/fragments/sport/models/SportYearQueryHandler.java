/*
 * Builds a year view of sport totals as twelve month summaries for the year of a given date. The
 * handler only creates the task; the task's doQuery reads the Date param, works out the last month
 * to fill, and calls queryEachMonthData for each month up to it. That method lists the month's day
 * strings from day 1 up to now and sums the stored daily totals from one of two stores, chosen by
 * S_Tools.is_S_OR_Z. Later months get placeholder models built with false.
 */
package com.zaltator.app.fragments.sport.models;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryHandlerBase;
import com.zaltator.app.models.QueryParam;
import com.zaltator.app.models.QueryTaskBase;
import com.zaltator.app.models.QueryTaskCallback;
import com.zaltator.app.utils.CalendarUtils;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.data.BHTotalSportInfo;
import com.zaltator.protocol.manager.BHCalculator;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.datamodel.SportTotal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SportYearQueryHandler extends QueryHandlerBase<Date> {

    public SportYearQueryHandler(Context context, QueryCallback callbackInUi) {
        super(context, callbackInUi);
    }

    @Override
    protected QueryTaskBase onCreateTask() {
        // Binds the new task to the inherited context and task callback, so results go back
        // through the base class.
        return new YearQueryTask(mContext, mTaskCallback);
    }

    private static class YearQueryTask extends QueryTaskBase {

        YearQueryTask(Context context, QueryTaskCallback callbackInTask) {
            super(context, callbackInTask);
        }

        @Override
        protected Object doQuery(@NonNull QueryParam param) {
            // A null or non-Date param also fails instanceof, so the query returns null instead of
            // a list.
            if (!(param.getParam() instanceof Date)) {
                return null;
            }
            Date date = (Date) param.getParam();
            // showMonth is a zero-based month index: 11 for an earlier year, so all twelve months
            // are queried, otherwise the current month. Example: in the current year during April
            // (MONTH 3), months 0 to 3 are queried and 4 to 11 become placeholders.
            int showMonth = CalendarUtils.getDateField(date, Calendar.YEAR) < CalendarUtils.getDateField(new Date(), Calendar.YEAR)
                    ? 11 : CalendarUtils.getDateField(new Date(), Calendar.MONTH);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Anchors the cursor at January 1 of the param's year; the loop then moves it one
            // month at a time.
            calendar.set(Calendar.DATE, 1);
            calendar.set(Calendar.MONTH, 0);        // 1 month

            ArrayList<SportShortModel> models = new ArrayList<>();
            for (int i = 0; i < 12; i++) {  // 12 month
                // The cursor only advances in the else branch, but once i passes showMonth every
                // later i does too, so no queried month is skipped.
                if (i > showMonth) {
                    models.add(new SportShortModel(false));
                } else {
                    models.add(queryEachMonthData(calendar.getTime()));
                    calendar.add(Calendar.MONTH, 1);
                }
            }
            return models;
        }

        @NonNull
        private SportShortModel queryEachMonthData(@NonNull Date date) {
            int totalDays = 0;
            long currentTimeMillis = System.currentTimeMillis();

            int daysOfMonth = CalendarUtils.getDaysOfMonth(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.DATE, 1);
            // Starts at midnight of day 1, so each step compares a day's start against the current
            // time.
            CalendarUtils.clearTimeField(calendar);

            ArrayList<String> datesStrs = new ArrayList<>();
            for (int i = 0; i < daysOfMonth; i++) {
                long timeInMillis = calendar.getTimeInMillis();
                // Today is kept because its midnight is not after now. Example: on the 15th, days
                // 1 to 15 are listed and passedDays is 15.
                if (timeInMillis > currentTimeMillis) {     // > today not query, return
                    break;
                }
                totalDays++;
                datesStrs.add(BHSQLiteOpenHelper.formatDateStr(timeInMillis));
                calendar.add(Calendar.DATE, 1);
            }

            SportShortModel model = new SportShortModel(true);
            // totalDays on the model is the month length; the local totalDays is the count of days
            // listed.
            model.totalDays = daysOfMonth;
            model.passedDays = totalDays;
            if (S_Tools.is_S_OR_Z) {
                ArrayList<byte[]> sportDatas = BHSQLiteOpenHelper.getInstance(getContext()).querySportInfo("SportTotal", datesStrs);
                if (sportDatas == null) {
                    // With no stored rows the model keeps zero sums but still carries the day
                    // counts.
                    return model;
                }
                // One info object is reused; each parseWithBytes call fills it from the next
                // record before its values are added.
                BHTotalSportInfo bhTotalSportInfo = new BHTotalSportInfo();
                for (byte[] data : sportDatas) {
                    if (data == null) continue;
                    bhTotalSportInfo.parseWithBytes(data);
                    model.distanceInKm += bhTotalSportInfo.getDistanceInKm();
                    model.steps += bhTotalSportInfo.todaySteps;
                    model.calories +=bhTotalSportInfo.todayCalories;
                    float i = BHCalculator.calcStepCompletionRate(bhTotalSportInfo.todaySteps);
                    // A day counts as reaching the target only when its completion rate is at
                    // least 1.
                    if (i >= 1) {
                        model.monthStepsReachTargetDays++;
                    }
                    float cVCR = BHCalculator.calcCalorieCompletionRate(bhTotalSportInfo.todayCalories);
                    if (cVCR >= 1f) {
                        model.calorieAchievedDays++;
                    }
                }
            } else {
                List<SportTotal> weekSportTotal = S_DataManager.getInstance().queryWeekSportTotal(datesStrs);
                if (weekSportTotal == null) {
                    return model;
                }

                for (SportTotal sportTotal : weekSportTotal) {
                    if (sportTotal == null) continue;
                    // Distance is divided by 1000 to give km, e.g. 2500 becomes 2.5; calories are
                    // also divided by 1000, both in the sum and in the rate check, so the two stay
                    // consistent.
                    model.distanceInKm += ((float)sportTotal.getDistance()) / 1000;
                    model.steps += sportTotal.getWalkSteps();
                    model.calories +=sportTotal.getCalories() / 1000;
                    float i = BHCalculator.S_calcStepCompletionRate(sportTotal.getWalkSteps());
                    if (i >= 1) {
                        model.monthStepsReachTargetDays++;
                    }
                    float cVCR = BHCalculator.S_calcCalorieCompletionRate(sportTotal.getCalories() / 1000);
                    if (cVCR >= 1f) {
                        model.calorieAchievedDays++;
                    }
                }
            }
            return model;
        }
    }

}
