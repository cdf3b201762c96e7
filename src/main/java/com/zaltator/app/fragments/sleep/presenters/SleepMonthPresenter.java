/*
 * Month variant of the interval presenter. It owns a SleepMonthQueryHandler, forwards lifecycle
 * calls to it and queries the selected month when the DateBar is in mode 2. Results go through the
 * base onResult, so averages are taken per valid entry.
 */
package com.zaltator.app.fragments.sleep.presenters;

import android.content.Context;

import androidx.annotation.Nullable;

import com.zaltator.app.fragments.sleep.models.SleepMonthQueryHandler;
import com.zaltator.app.fragments.sleep.views.ISleepIntervalView;
import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryResult;
import com.zaltator.app.widgets.DateBar;

import java.util.Date;

public class SleepMonthPresenter extends SleepIntervalPresenter {

    private SleepMonthQueryHandler mQueryHandler;

    public SleepMonthPresenter(Context context, ISleepIntervalView sleepIntervalView) {
        super(context, sleepIntervalView);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mQueryHandler = new SleepMonthQueryHandler(context, new QueryCallback() {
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
        int mode = dateBar.getMode();
        //  month mode
        if (mode == 2) {
            Date date = dateBar.getSelectedMonth();
            mQueryHandler.query(date.toString(), date);
        }
    }
}
