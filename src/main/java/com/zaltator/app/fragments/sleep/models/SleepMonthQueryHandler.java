/*
 * Runs a month-long sleep query: the handler supplies a MonthQueryTask wired to mTaskCallback, and
 * the task turns a Date inside any month into that month's first day, then delegates to
 * SleepWeekQueryHandler.queryDays for every day of the month.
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

import java.util.Calendar;
import java.util.Date;

public class SleepMonthQueryHandler extends QueryHandlerBase<Date> {

    public SleepMonthQueryHandler(Context context, QueryCallback callback) {
        super(context, callback);
    }

    @Override
    protected QueryTaskBase onCreateTask() {
        return new MonthQueryTask(mContext, mTaskCallback);
    }

    private static class MonthQueryTask extends QueryTaskBase {

        MonthQueryTask(Context context, QueryTaskCallback callback) {
            super(context, callback);
        }

        @Override
        protected Object doQuery(@NonNull QueryParam query) {
            if (!(query.getParam() instanceof Date)) {
                return null;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime((Date) query.getParam());
            // Moving to day 1 before counting days makes any day of a month yield the same start
            // and the same day count.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            CalendarUtils.clearTimeField(calendar);
            return SleepWeekQueryHandler.queryDays(getContext(), calendar.getTime(), CalendarUtils.getDaysOfMonth(calendar.getTime()));
        }
    }
}
