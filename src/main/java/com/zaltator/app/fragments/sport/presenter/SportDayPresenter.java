/*
 * Shows one day's sport totals, hourly step chart and exercise on a SportDayFragment, taken from
 * one of two sources. When the selected day is today and S_Tools.is_S_OR_Z is set, it reads the
 * live BHDataManager fields and keeps them current through a key-value observer registered in
 * onStart and removed in onStop. In every other case it queries SportDayQueryHandler and unpacks
 * the result list in handleQueryResult. Observer notifications are posted to a Handler, so view
 * updates run on the thread that built the presenter.
 */
package com.zaltator.app.fragments.sport.presenter;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltator.app.fragments.sport.models.SportDayQueryHandler;
import com.zaltator.app.fragments.sport.views.SportDayFragment;
import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryResult;
import com.zaltator.app.widgets.DateBar;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.BHExerciseInfo;
import com.zaltator.protocol.data.BHStepsInfo;
import com.zaltator.protocol.data.BHTotalSportInfo;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.zaltator.protocol.manager.BHCalculator;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.datamodel.SportHourSteps;
import com.zaltator.protocol.s.datamodel.SportStructToday;
import com.zaltator.protocol.s.datamodel.SportTotal;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.Date;

/**
 * description: 日运动 的 Presenter
 * <p/>
 *     有两种方式, 如果是今天的话就直接监听 DataManager 数据变化直接更新. 如果不是今天的话就查询数据库
 */
public class SportDayPresenter implements ISportPresenter {
    /**
     * Runs the stored-data queries; its callback feeds handleQueryResult.
     */
    private SportDayQueryHandler mQueryHandler;
    private SportDayFragment mSportDayFragment;
    /**
     * Bound to the Looper of the constructing thread; observer notifications are posted through it
     * so the fragment is touched only on that thread.
     */
    private Handler mHandler;

    /**
     * Set by onDateChanged. The runnables check it so that live changes are ignored while another
     * day is shown.
     */
    private boolean isToday;
    /**
     * Also set by onDateChanged before any query is issued, which is why S_updateSportSteps can
     * read it when a query result arrives.
     */
    private DateBar dateBar;

    public SportDayPresenter(SportDayFragment view) {
        this.mSportDayFragment = view;
        mHandler = new Handler();
        init(mSportDayFragment.getContext());
    }

    private void init(Context context) {
        // Every result, including null, reaches handleQueryResult, which clears the view sections
        // that have no data.
        mQueryHandler = new SportDayQueryHandler(context, new QueryCallback() {
            @Override
            public void onQueryResult(@Nullable QueryResult result) {
                handleQueryResult(result);
                Logger.d(" #### 进入5555");
            }
        });
    }

    @Override
    public void onStart() {
        if (mQueryHandler != null) {
            mQueryHandler.onStart();
        }

        // One observer serves both streams and tells them apart by key path. It is registered
        // before the reads below so that their change notifications are not missed.
        BHDataManager.getInstance().addTodayStepsObserver(mObserver);
        BHDataManager.getInstance().addObserverForTodayExerciseInfo(mObserver);

        //主动读一次设备的当天步数
        BHDataManager.getInstance().readTodayStepsInfo();
        //主动读一次当天运动
        BHDataManager.getInstance().readTodayExerciseInfo();
    }

    @Override
    public void onStop() {
        if (mQueryHandler != null) {
            mQueryHandler.onStop();
        }

        // Removes both registrations made in onStart, so no more runnables are posted once the
        // view stops.
        BHDataManager.getInstance().removeTodayStepsObserver(mObserver);
        BHDataManager.getInstance().removeObserverForTodayExerciseInfo(mObserver);
    }

    @Override
    public void onDateChanged(@NonNull DateBar dateBar) {
        this.isToday = dateBar.isTodaySelected();
        this.dateBar = dateBar;

        // The live branch fills all three view sections at once. The query branch fills them
        // later, through the callback.
        if (isToday && S_Tools.is_S_OR_Z) {
            updateSportTotal(BHDataManager.getInstance().todayTotalInfo);
            updateSportSteps(BHDataManager.getInstance().todayStepsInfo);
            updateExercise(BHDataManager.getInstance().todayExerciseInfo);
        } else {
            Date date = dateBar.getSelectedDay();
            // The date's toString() is passed as the first query argument, and the Date itself as
            // the second.
            mQueryHandler.query(date.toString(), date);

            Logger.d(" #### 进入1");
        }
    }

    /**
     * Divides both the calories and the distance by 1000 before showing them, the calories with
     * integer division. For example, getCalories 25600 gives 25 and getDistance 3500 gives 3.5f.
     * The completion rate is computed from the scaled calories, and a null total shows zeros.
     */
    private void S_updateSportTotal(SportTotal sportTotal) {
        // 总卡路里
        int calories = 0;
        // 总步数
        int steps = 0;
        // 总公里
        float kilometers = 0.0f;
        // 卡路里完成率
        float calorieCR = 0.0f;

        if (sportTotal != null) {
            steps = sportTotal.getWalkSteps();
            calories = sportTotal.getCalories() / 1000;
            kilometers = (float) sportTotal.getDistance() / 1000;
            calorieCR = BHCalculator.S_calcCalorieCompletionRate(calories);
        }

        // 要先更新完成率，后面才显示!
        mSportDayFragment.updateCalorieCR(calorieCR);
        mSportDayFragment.updateSportTotal(kilometers, steps, calories);
    }

    /**
     * 拿出 S 的当天步数, 然后更新到图表. 没数据或者不是第一次拿这一天的详情就把图表数据置空.
     */
    private void S_updateSportSteps(SportHourSteps obsInfo) {
        // The date is formatted with zero-padded year-month-day. If there is no data, or the date
        // is not a first details fetch, the chart is cleared instead of drawn.
        String dateStr = getDateStr(dateBar.getNowDate());
        if (obsInfo == null || !S_DataManager.getInstance().isFirstSportDetails(dateStr)) {
            mSportDayFragment.updateChartData(null);
        } else {
            mSportDayFragment.updateChartData(generateBarEntries(obsInfo.getHourStepsArray()));
        }
    }

    /**
     * Passes the struct list to the fragment, or null when there is no data.
     */
    private void S_updateExercise(SportStructToday obsTodaySport) {
        if (obsTodaySport != null) {
            mSportDayFragment.S_updateExercise(obsTodaySport.getStructList());
        } else {
            mSportDayFragment.S_updateExercise(null);
        }
    }

    private String getDateStr(Date date) {
        return DateFormat.format("yyyy-MM-dd", date).toString();
    }

    /**
     * 查询结果为空或解析失败时, 对应的数据置空
     */
    private void handleQueryResult(@Nullable QueryResult result) {
        // The flag chooses which types to unpack, and the two branches expect different element
        // orders.
        if (S_Tools.is_S_OR_Z) {
            BHTotalSportInfo totalSportInfo = null;
            BHStepsInfo stepsInfo = null;
            BHExerciseInfo exerciseInfo = null;

            if (result != null && result.getResult() != null) {
                try {
                    // The cast is unchecked. A wrong element type or a list shorter than three
                    // throws inside the try and is caught. Values read before the failure keep
                    // their values and the rest stay null; for example, a two-element list keeps
                    // the steps and totals but clears the exercise.
                    ArrayList<Object> arrayList = (ArrayList<Object>) result.getResult();
                    stepsInfo = (BHStepsInfo) arrayList.get(0);
                    totalSportInfo = (BHTotalSportInfo) arrayList.get(1);
                    exerciseInfo = (BHExerciseInfo) arrayList.get(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            updateSportTotal(totalSportInfo);
            updateSportSteps(stepsInfo);
            updateExercise(exerciseInfo);
        } else {
            // In this branch the list order is totals, hourly steps, then exercise.
            SportTotal totalSportInfo = null;
            SportHourSteps stepsInfo = null;
            SportStructToday exerciseInfo = null;

            if (result != null && result.getResult() != null) {
                try {
                    ArrayList<Object> arrayList = (ArrayList<Object>) result.getResult();
                    totalSportInfo = (SportTotal) arrayList.get(0);
                    stepsInfo = (SportHourSteps) arrayList.get(1);
                    exerciseInfo = (SportStructToday) arrayList.get(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // All three updates always run, so missing parts clear their view sections rather than
            // leaving data from the day shown before.
            S_updateSportTotal(totalSportInfo);
            S_updateSportSteps(stepsInfo);
            S_updateExercise(exerciseInfo);
        }
    }

    /**
     * Unlike the S variant, the values are used as stored: todaySteps, todayCalories and
     * getDistanceInKm go to the view without scaling. A null info shows zeros and a zero rate.
     */
    private void updateSportTotal(BHTotalSportInfo info) {
        // 总卡路里
        int calories = 0;
        // 总步数
        int steps = 0;
        // 总公里
        float kilometers = 0.0f;
        // 卡路里完成率
        float calorieCR = 0.0f;

        if (info != null) {
            steps = info.todaySteps;
            calories = info.todayCalories;
            kilometers = info.getDistanceInKm();
            calorieCR = BHCalculator.calcCalorieCompletionRate(calories);
        }

        // 要先更新完成率，后面才显示!
        mSportDayFragment.updateCalorieCR(calorieCR);
        mSportDayFragment.updateSportTotal(kilometers, steps, calories);
    }

    /**
     * 没有步数数据时把图表数据置空
     */
    private void updateSportSteps(BHStepsInfo obsInfo) {
        if (obsInfo == null) {
            mSportDayFragment.updateChartData(null);
        } else {
            mSportDayFragment.updateChartData(generateBarEntries(obsInfo.getHourStepsArray()));
        }
    }

    /**
     * A null value is passed through unchanged to the fragment.
     */
    private void updateExercise(BHExerciseInfo exerciseInfo) {
        mSportDayFragment.updateExercise(exerciseInfo);
    }

    /**
     * 监听到今天步数变化后更新图表
     */
    private class UpdateTodayStepsRunnable implements Runnable {

        /**
         * Runs on mHandler's thread. It checks isToday and the flag again at run time, so a
         * notification queued before the user switched days is dropped.
         */
        @Override
        public void run() {
            if (isToday && S_Tools.is_S_OR_Z) {
                updateSportSteps(BHDataManager.getInstance().todayStepsInfo);
            }
        }
    }

    private class UpdateTodayExerciseRunnable implements Runnable {

        /**
         * Uses the same guard as the steps runnable, but for exercise changes.
         */
        @Override
        public void run() {
            if (isToday && S_Tools.is_S_OR_Z) {
                updateExercise(BHDataManager.getInstance().todayExerciseInfo);
            }
        }
    }

    /**
     * 每个小时一个点, 数组下标即横坐标
     */
    private ArrayList<BarEntry> generateBarEntries(final int[] sportDatas) {
        // Each array index becomes the x value. For example, [0, 120, 300] gives the entries
        // (0,0), (1,120) and (2,300). A null array returns null, which the view receives as
        // cleared chart data.
        if (sportDatas == null) {
            return null;
        }
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        for (int i = 0; i < sportDatas.length; ++i) {
            barEntries.add(new BarEntry(i, sportDatas[i]));
        }

        return barEntries;
    }

    private final BaseJKVOObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void observeValue(Object observableObject, String keyPath, String kvoChange) {
            // Reacts only to did-change notifications. The steps key path and the exercise key
            // path each post a new runnable, and any other key path is ignored.
            if (kvoChange.equals("com.davergame.util.jkvo.kvo.did.change")) {
                if (keyPath.equals("BHDataManager:todayStepsInfo")) {
                    mHandler.post(new UpdateTodayStepsRunnable());
                } else if (keyPath.equals("ExerciseInfo")) {
                    mHandler.post(new UpdateTodayExerciseRunnable());
                }
            }
        }

    };
}
