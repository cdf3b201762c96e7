/*
 * Month sport presenter: start and stop are forwarded to SportMonthQueryHandler, whose results
 * pass through the base handleQueryResult into onResult. A date change in mode 2 queries both the
 * month's sport entries and its exercise statistics, and other modes are ignored.
 */
package com.zaltator.app.fragments.sport.presenter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltator.app.fragments.sport.models.SportMonthQueryHandler;
import com.zaltator.app.fragments.sport.views.ISportIntervalView;
import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryResult;
import com.zaltator.app.widgets.DateBar;

import java.util.Date;

/**
 * 这个类的核心即使调用子类数据库的查询类, 总总月相关的所有数据
 */
public class SportMonthPresenter extends SportIntervalPresenter {
    /**
     * Assigned in init during the super constructor. It has no initializer, so that assignment is
     * kept.
     */
    private SportMonthQueryHandler mQueryHandler;

    public SportMonthPresenter(Context context, ISportIntervalView intervalView) {
        super(context, intervalView);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mQueryHandler = new SportMonthQueryHandler(context, new QueryCallback() {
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
        // 2 为月模式
        if (dateBar.getMode() == 2) {
            final Date date = dateBar.getSelectedMonth();
            // The month's toString() is passed as the first query argument, and the Date as the
            // second.
            mQueryHandler.query(date.toString(), date);
            mExerciseQueryHelper.queryStatisticByMonth(date);
        }
    }

}
