/*
 * Week sport presenter: start and stop are forwarded to SportWeekQueryHandler, whose results pass
 * through the base handleQueryResult into onResult. A date change in mode 1 takes the selected
 * Date2 week and queries both its sport entries and its exercise statistics, and other modes are
 * ignored.
 */
package com.zaltator.app.fragments.sport.presenter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltator.app.fragments.chart.Date2;
import com.zaltator.app.fragments.sport.models.SportWeekQueryHandler;
import com.zaltator.app.fragments.sport.views.ISportIntervalView;
import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryResult;
import com.zaltator.app.widgets.DateBar;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;

/**
 * description: 周运动 presenter
 * <p/>
 * 这个类的核心即使调用子类数据库的查询类, 总总周相关的所有数据
 */
public class SportWeekPresenter extends SportIntervalPresenter {
    /**
     * Assigned in init during the super constructor. It has no initializer, so that assignment is
     * kept.
     */
    private SportWeekQueryHandler mQueryHandler;

    public SportWeekPresenter(Context context, ISportIntervalView intervalView) {
        super(context, intervalView);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mQueryHandler = new SportWeekQueryHandler(context, new QueryCallback() {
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
        // 1 为周模式
        if (dateBar.getMode() == 1) {
            final Date2 date2 = dateBar.getSelectedWeek();
            // The week's toSimpleString() is passed as the first query argument, and the Date2 as
            // the second.
            mQueryHandler.query(date2.toSimpleString(), date2);
            mExerciseQueryHelper.queryStatisticByWeek(date2);
        }
    }

    @Nullable
    @Override
    protected ArrayList<BarEntry> generateDebugBarEntries() {
        // Builds seven random values, each in the range 0 inclusive to 10 exclusive, and turns
        // them into bars with x values from 0 to 6.
        float[] coutn = new float[7];
        for (int i = 0; i < coutn.length; i++) {
            coutn[i] = (float) (Math.random() * 10);
        }

        return generateBarEntries(coutn);
    }
}
