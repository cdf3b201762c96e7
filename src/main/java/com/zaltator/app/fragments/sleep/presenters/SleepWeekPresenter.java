/*
 * Week variant of the interval presenter. It owns a SleepWeekQueryHandler, forwards lifecycle
 * calls to it and queries the selected week on every date change, keyed by the Date2 simple
 * string, with averaging inherited from the base onResult.
 */
package com.zaltator.app.fragments.sleep.presenters;

import android.content.Context;

import androidx.annotation.Nullable;

import com.zaltator.app.fragments.chart.Date2;
import com.zaltator.app.fragments.sleep.models.SleepWeekQueryHandler;
import com.zaltator.app.fragments.sleep.views.ISleepIntervalView;
import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryResult;
import com.zaltator.app.widgets.DateBar;

public class SleepWeekPresenter extends SleepIntervalPresenter {

    private SleepWeekQueryHandler mQueryHandler;

    public SleepWeekPresenter(Context context, ISleepIntervalView sleepIntervalView) {
        super(context, sleepIntervalView);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mQueryHandler = new SleepWeekQueryHandler(context, new QueryCallback() {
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
    public void onDateChanged(DateBar dateBar) {
        Date2 selectedDate2 = dateBar.getSelectedWeek();
        mQueryHandler.query(selectedDate2.toSimpleString(), selectedDate2);
    }
}
