/*
 * Base screen for the week, month and year sport summaries. Subclasses supply only the date-bar
 * mode, background drawable and presenter, and this class binds the views and draws whatever the
 * presenter pushes through the ISportIntervalView callbacks. Views are bound in onViewCreated, the
 * presenter is created later in onActivityCreated, and the first page selection schedules the
 * initial query. After that, each date change goes to the presenter, which answers by calling the
 * update methods below. Unit labels are loaded in onCreate, and the distance unit is re-picked on
 * every resume.
 */
package com.zaltator.app.fragments.sport.views;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.exercise.ExerciseQueryHelper;
import com.zaltator.app.fragments.exercise.ExerciseStatisticView;
import com.zaltator.app.fragments.sport.SportAverageItem;
import com.zaltator.app.fragments.sport.SportChartUtility;
import com.zaltator.app.fragments.sport.presenter.ISportPresenter;
import com.zaltator.app.widgets.DateBar;
import com.zaltator.protocol.util.ImperialUtils;
import com.zaltator.protocol.util.StringUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.shirajo.ctfit.R;

import java.util.ArrayList;

public abstract class NewSportIntervalFragment extends BaseFragment implements ISportIntervalView, DateBar.OnDateSelectionChangedListener {

    protected TextView mTrophyCountTV;
    protected RatingBar mSportGradingBar;
    protected SportAverageItem mCalorieAverageItem;
    protected SportAverageItem mStepAverageItem;
    protected SportAverageItem mDistanceAverageItem;

    protected TextView mSportCrTV;
    protected BarChart mBarChart;
    protected ExerciseStatisticView mStatisticController;
    protected ListView mStatisticListView;
    protected TextView mChartLabelTV;

    protected DateBar mDateBar;
    /**
     * True until the first onPageSelected after the view is built; onViewCreated sets it back to
     * true so a rebuilt view loads its data again.
     */
    private boolean mFirstSelected = true;

    protected ISportPresenter mIntervalPresenter;

    /**
     * Distance unit label, switched between the kilometre and mile strings in onResume, so it is
     * loaded with getString rather than as styled text.
     */
    protected String mUnitKm;
    protected CharSequence mUnitStep;
    protected CharSequence mUnitCal;
    /**
     * Per-period suffix for the averages; it is per day here, and the year fragment replaces it
     * with per month after calling super.onCreate.
     */
    protected CharSequence mUnitPer;
    protected CharSequence mDescription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded before any view exists, so the update methods can format text as soon as the
        // presenter calls them.
        mUnitCal = getText(R.string.unit_calorie);
        mUnitPer = getText(R.string.unit_day);
        mUnitKm = getString(R.string.unit_km);
        mUnitStep = getText(R.string.unit_steps);
        mDescription = getText(R.string.sport_total);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sport_interval;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        mFirstSelected = true;

        // Each subclass has its own background, set here on the root layout.
        findViewById(R.id.sportIntervalFragment_rootLayout).setBackgroundResource(backgroundRes());

        mDateBar = findViewById(R.id.sportIntervalFragment_dateBar);
        mDateBar.setOnDateSelectionChangedListener(this);
        // Mode must be set before the first selection change so the presenter receives a week,
        // month or year range.
        mDateBar.setMode(modeForDateBar());

        mStepAverageItem = findViewById(R.id.sportIntervalFragment_averageItem_step);
        mCalorieAverageItem = findViewById(R.id.sportIntervalFragment_averageItem_calorie);
        mDistanceAverageItem = findViewById(R.id.sportIntervalFragment_averageItem_distance);

        mSportCrTV = findViewById(R.id.sportIntervalFragment_tv_sportCR);
        mSportGradingBar = findViewById(R.id.sportIntervalFragment_ratingBar_grade);
        mTrophyCountTV = findViewById(R.id.sportIntervalFragment_tv_trophies);

        mStatisticListView = findViewById(R.id.sportIntervalFragment_listView_statistic);
        mBarChart = findViewById(R.id.sportIntervalFragment_barChart);

        // The chart setup uses the same mode as the date bar, so the axis style matches the range
        // being queried.
        SportChartUtility.initIntervalChart(modeForDateBar(), requireContext(), mBarChart);

        // Wraps the list view; updateExerciseStatistics fills it through this controller.
        mStatisticController = new ExerciseStatisticView(mStatisticListView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created only here, so any date change before this point is dropped by the null check in
        // onDateSelectionChanged.
        mIntervalPresenter = onCreatePresenter();
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();

        // Only the first selection triggers a load, about 300 ms later, posted through the date
        // bar so it runs on the UI thread; later selections keep the data shown and rely on
        // date-bar changes instead.
        if (mFirstSelected) {
            mDateBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onDateSelectionChanged(mDateBar);
                }
            }, 300);
        }
        mFirstSelected = false;
    }

    @Override
    public void onDateSelectionChanged(DateBar dateBar) {
        if (mIntervalPresenter != null) {
            mIntervalPresenter.onDateChanged(dateBar);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on each resume so a switch to imperial units takes effect, though text already
        // on screen changes only at the next update call.
        if (getDataManager().userInfoExtension.isImperial()) {
            mUnitKm = getString(R.string.unit_mile);
        } else {
            mUnitKm = getString(R.string.unit_km);
        }
    }

        @Override
    public void updateSportTotal(float totalDistance, int totalSteps, int totalCalories) {
            // Distances arrive in kilometres and are converted before formatting, so the figure
            // matches the mile label chosen in onResume.
            if (getDataManager().userInfoExtension.isImperial()) {
                totalDistance = (float) ImperialUtils.kilometer_to_mile(totalDistance);
            }
            // Totals go to setTotal while averages go to setValue, so each item shows both; for
            // example 3.456 is shown as 3.5 followed by the unit label.
            mDistanceAverageItem.setTotal(StringUtils.format("%.1f %s", totalDistance, mUnitKm));
            mStepAverageItem.setTotal(StringUtils.format("%d %s", totalSteps, mUnitStep));
            mCalorieAverageItem.setTotal(StringUtils.format("%d %s", totalCalories, mUnitCal));
    }

    @Override
    public void updateSportAverage(float averageDistance, int averageSteps, int averageCalories) {
            if (getDataManager().userInfoExtension.isImperial()) {
                averageDistance = (float) ImperialUtils.kilometer_to_mile(averageDistance);
            }
            // Same conversion as the totals; for example 2.36 is shown as 2.4, then the unit
            // label, a slash and the per-period label.
            mDistanceAverageItem.setValue(StringUtils.format("%.1f %s/%s", averageDistance, mUnitKm, mUnitPer));
            mStepAverageItem.setValue(StringUtils.format("%d %s/%s", averageSteps, mUnitStep, mUnitPer));
            mCalorieAverageItem.setValue(StringUtils.format("%d %s/%s", averageCalories, mUnitCal, mUnitPer));
    }

    @Override
    public void updateCompletionRate(float completionRate) {
        // The rate is a fraction: 0.756 becomes 75.6, is truncated to 75 and is shown as 75%, with
        // %% giving the literal percent sign; rates above 1 show above 100%.
        mSportCrTV.setText(StringUtils.format("%d%%", (int) (completionRate * 100)));
    }

    @Override
    public void updateSportGrading(float gradeRate) {

        int grade = 0;
        // The rate becomes a truncated percentage and each 20 points adds a star, up to 5 stars at
        // 100 or more; for example 0.59 gives 59 and 2 stars, and anything under 20, negatives
        // included, gives 0 stars.
        int rate = (int) (gradeRate * 100);
        if (rate >= 100) {
            grade = 5;
        } else if (rate >= 80) {
            grade = 4;
        } else if (rate >= 60) {
            grade = 3;
        } else if (rate >= 40) {
            grade = 2;
        } else if (rate >= 20) {
            grade = 1;
        } else {
            grade = 0;
        }

        mSportGradingBar.setRating(grade);
    }

    @Override
    public void updateSportRewards(int trophyCount) {
        mTrophyCountTV.setText(StringUtils.format("X %d", trophyCount));
    }

    @Override
    public void updateChartData(ArrayList<BarEntry> dataSet) {

        // Null clears the chart and returns early, so no animation runs.
        if (dataSet == null) {
            mBarChart.setData(null);
            mBarChart.notifyDataSetChanged();
            return;
        } else {
            // Reuses the existing first data set and keeps its styling: only the entries are
            // replaced, then both the data and the chart are notified so the axis ranges are
            // recomputed.
            if(mBarChart.getData() != null && mBarChart.getData().getDataSetCount() > 0) {
                BarDataSet set = (BarDataSet) mBarChart.getData().getDataSetByIndex(0);
                set.setValues(dataSet);
                mBarChart.getData().notifyDataChanged();
                mBarChart.notifyDataSetChanged();
            } else {
                // The first non-null data builds a single data set with value labels hidden and
                // bars 0.7 of an x-unit wide.
                BarDataSet dataSet1 = new BarDataSet(dataSet, "Sport");
                dataSet1.setDrawValues(false);
                dataSet1.setValueTextColor(Color.WHITE);

                ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                dataSets.add(dataSet1);

                BarData barData = new BarData(dataSets);
                barData.setBarWidth(0.7f);

                mBarChart.setData(barData);
                mBarChart.invalidate();
            }
        }

        // Runs for both the reuse path and the new-data path.
        mBarChart.animateY(700);
    }

    @Override
    public void updateExerciseStatistics(ExerciseQueryHelper.StatisticResult statisticResult) {

        // Skips the update once the fragment is being removed or its activity is gone or
        // finishing, so the posted list update never touches a dead screen.
        if (isRemoving() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null result is replaced by an empty StatisticResult, so the list is reset
                // instead of keeping figures from the previous date.
                if (statisticResult != null) {
                    mStatisticController.setupValues(statisticResult);
                } else {
                    ExerciseQueryHelper.StatisticResult statisticResult1 = new ExerciseQueryHelper.StatisticResult();
                    mStatisticController.setupValues(statisticResult1);
                }
            }
        });
    }

    /**
     * Used twice in onViewCreated, for both the date bar and the chart setup.
     */
    protected abstract int modeForDateBar();
    protected abstract int backgroundRes();
    /**
     * Called from onActivityCreated, after the views are bound.
     */
    protected abstract ISportPresenter onCreatePresenter();
}
