/*
 * Builds a year of sleep summaries. The query handler creates a YearQueryTask, whose doQuery walks
 * the twelve months of the year in the Date parameter and returns an ArrayList of twelve
 * SleepShortModel entries in calendar order. Months after the cutoff month become placeholders
 * built with false. Every other month is summed by queryEachMonthData over its days up to now,
 * reading raw records from the SQLite helper or SleepDetails from S_DataManager, depending on
 * S_Tools.is_S_OR_Z.
 */
package com.zaltator.app.fragments.sleep.models;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryHandlerBase;
import com.zaltator.app.models.QueryParam;
import com.zaltator.app.models.QueryTaskBase;
import com.zaltator.app.models.QueryTaskCallback;
import com.zaltator.app.utils.CalendarUtils;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.data.BHSleepInfo;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.datamodel.SleepDetails;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SleepYearQueryHandler extends QueryHandlerBase<Date> {

    public SleepYearQueryHandler(Context context, QueryCallback callback) {
        super(context, callback);
    }

    @Override
    protected QueryTaskBase onCreateTask() {
        return new YearQueryTask(mContext, mTaskCallback);
    }

    /**
     * Runs one year query; onCreateTask returns a new instance on every call.
     */
    private static class YearQueryTask extends QueryTaskBase {

        YearQueryTask(Context context, QueryTaskCallback callback) {
            super(context, callback);
        }

        @Override
        protected Object doQuery(@NonNull QueryParam query) {
            // A parameter that is not a Date, including null, yields null rather than a list.
            if (!(query.getParam() instanceof Date)) {
                return null;
            }
            Date date = (Date) query.getParam();
            // The cutoff is the current month, 0-based, and a year before the current one uses
            // December so all twelve months are queried. For example, viewing the current year in
            // April gives a cutoff of 3, so January to April are queried and May to December are
            // placeholders.
            int currentMonth = CalendarUtils.getDateField(new Date(), Calendar.MONTH);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            if (calendar.get(Calendar.YEAR) < Calendar.getInstance().get(Calendar.YEAR)) {
                currentMonth = Calendar.DECEMBER;
            }
            //  重置为当年的一月份(0 based)开始循环
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // Day 1 is set before the month so that a selected day such as the 31st cannot roll
            // the month over when the lenient calendar recomputes its fields.
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
            ArrayList<SleepShortModel> result = new ArrayList<>();
            // Each iteration adds one entry, so the result always holds 12 entries and index i is
            // month i.
            for (int i = 0; i < 12; i ++) {
                if (i > currentMonth) {
                    //  超过当前月我们不必去查询数据
                    SleepShortModel shortModel = new SleepShortModel(false);
                    result.add(shortModel);
                } else {
                    SleepShortModel shortModel = queryEachMonthData(calendar.getTime());
                    result.add(shortModel);
                    // The calendar only advances after a queried month; past the cutoff its value
                    // is no longer read.
                    calendar.add(Calendar.MONTH, 1);
                }
            }
            return result;
        }

        /**
         * Returns a model built with true whose totalDays is the month length and passedDays
         * counts days whose midnight start is not after now. Queried on the 10th of the current
         * month this gives 10, and a past month counts all its days.
         */
        private SleepShortModel queryEachMonthData(@NonNull Date date) {
            //  首先获取本月总天数
            int totalDays = CalendarUtils.getDaysOfMonth(date);
            //  遍历天数生成数据库的查询数组
            long curTimeMillis = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // Clearing the time fields makes each step a day start, so the comparison with now
            // includes today.
            CalendarUtils.clearTimeField(calendar);
            ArrayList<String> dateStrArr = new ArrayList<>();
            int passedDays = 0;
            for (int i = 0; i < totalDays; i ++) {
                long timeMillis = calendar.getTimeInMillis();
                // Once a day lies after now the calendar is no longer advanced, so every later
                // iteration fails the same test and adds nothing.
                if (timeMillis <= curTimeMillis) {
                    //  今天时间之前
                    passedDays ++;
                    // These date strings are the lookup keys for both data sources below.
                    dateStrArr.add(BHSQLiteOpenHelper.formatDateStr(timeMillis));
                    calendar.add(Calendar.DATE, 1);
                }
            }
            SleepShortModel shortModel = new SleepShortModel(true);
            shortModel.totalDays = totalDays;
            shortModel.passedDays = passedDays;
            if (S_Tools.is_S_OR_Z) { //  s/z
                ArrayList<byte[]> dataArr = BHSQLiteOpenHelper.getInstance(getContext()).querySportInfo("SportSleep", dateStrArr);
                if (dataArr == null) {
                    // With no records the model keeps its day counts and whatever sleep totals it
                    // was created with.
                    return shortModel;
                }
                // One BHSleepInfo is reused, and each parseWithBytes call fills its fields before
                // they are added to the totals.
                BHSleepInfo sleepInfo = new BHSleepInfo();
                for (byte[] data : dataArr) {
                    if (data != null) {
                        sleepInfo.parseWithBytes(data, false);
                        shortModel.totalSleepMinutes += sleepInfo.totalSleepMinutes;
                        shortModel.totalDeepMinutes += sleepInfo.deepSleepMinutes;
                        shortModel.totalLightMinutes += sleepInfo.lightSleepMinutes;
                        shortModel.totalWakeMinutes += sleepInfo.wakeMinutes;
                    }
                }
            } else {
                List<SleepDetails> sleepDetailsList = S_DataManager.getInstance().getSleepDetailList(dateStrArr);
                if (sleepDetailsList == null) {
                    return shortModel;
                }
                for (SleepDetails sleepDetails : sleepDetailsList) {
                    if (sleepDetails != null) {
                        // SleepDetails values are divided by 60 with integer division per record
                        // before summing, as SleepDayPresenter does for the same fields; for
                        // example 3599 adds 59 and the remainder is dropped.
                        shortModel.totalSleepMinutes += sleepDetails.totalSleepMinutes / 60;
                        shortModel.totalDeepMinutes += sleepDetails.deepSleepMinutes / 60;
                        shortModel.totalLightMinutes += sleepDetails.lightSleepMinutes / 60;
                        shortModel.totalWakeMinutes += sleepDetails.wakeMinutes / 60;
                    }
                }
            }
            return shortModel;
        }
    }
}
