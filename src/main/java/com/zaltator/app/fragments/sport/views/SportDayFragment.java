/*
 * Single-day sport screen driven by SportDayPresenter, which it calls on date changes and which
 * calls back into the public update methods. The presenter is created in onStart, started in
 * onResume and stopped in onPause. Each time the view appears, a date query is posted 600 ms
 * later. Unlike the interval screens, the three value items hide their total text and show the
 * day's totals as their value.
 */
package com.zaltator.app.fragments.sport.views;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ralnovan.assistant.utils.DimensionUtils;

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.exercise.ExerciseDetailView;
import com.zaltator.app.fragments.sport.SportAverageItem;
import com.zaltator.app.fragments.sport.SportChartUtility;
import com.zaltator.app.fragments.sport.presenter.SportDayPresenter;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.app.widgets.DateBar;
import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.data.BHExerciseInfo;
import com.zaltator.protocol.s.datamodel.SportStruct;
import com.zaltator.protocol.util.ImperialUtils;
import com.zaltator.protocol.util.StringUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.shirajo.ctfit.R;

import java.util.ArrayList;
import java.util.List;

public class SportDayFragment extends BaseFragment implements DateBar.OnDateSelectionChangedListener {

    private DateBar mDateSelectionBar;
    private SportAverageItem mCaloriesItem;
    private SportAverageItem mStepsItem;
    private SportAverageItem mDistanceItem;
    private BarChart mBarChart;
    private SportDayPresenter mSportDayPresenter;
    /**
     * Calorie-rate label placed before the percentage in updateCalorieCR.
     */
    private String mCrStr;
    /**
     * Set in onResume to the kilometre or mile string.
     */
    private String mUnitKm;
    private String mUnitStep;
    private String mUnitCal;

    private ExerciseDetailView mExerciseDetailView;

    private TextView mCalorieCrTV;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sport_day;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        mDateSelectionBar = findViewById(R.id.sportDayFragment_dateBar);
        mDateSelectionBar.setOnDateSelectionChangedListener(this);

        // A date passed in the arguments preselects the bar only under this product check; if the
        // key is missing, Bundle.getLong returns 0 and that value is used.
        if (!AppUtils.isSwatch || ProductConfig.isZaltaTor()) {
            if (getArguments() != null) {
                long time = getArguments().getLong("EXTRA_TIME_MILLIES");
                mDateSelectionBar.initializeWithDate(time);
            }
        }

        mCalorieCrTV = findViewById(R.id.sportDayFragment_textView_calorieCR);

        mBarChart = findViewById(R.id.sportDayFragment_barChart);
        SportChartUtility.initSportDayChart(requireContext(), mBarChart);

        //总项
        mDistanceItem = findViewById(R.id.sportDayFragment_distanceItem);
        mStepsItem = findViewById(R.id.sportDayFragment_stepsItem);
        mCaloriesItem = findViewById(R.id.sportDayFragment_calorieItem);

        //隐藏总值
        mDistanceItem.hideTotalTV();
        mStepsItem.hideTotalTV();
        mCaloriesItem.hideTotalTV();

        mExerciseDetailView = findViewById(R.id.sportDayFragment_exerciseVC);
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();

        // The navigation bar may be absent, so the title is set only when it exists.
        if(getSupportNavigationBar() != null) {
            getSupportNavigationBar().setCenterTitle(R.string.sport_title);
        }

        // Each call schedules a fresh query for the bar's current date; the presenter's null check
        // covers a presenter that does not exist yet.
        mContentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                onDateSelectionChanged(mDateSelectionBar);
            }
        }, 600);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCrStr = getString(R.string.sport_calorie_burning_rate);
        mUnitCal = getString(R.string.unit_calorie);
        mUnitStep = getString(R.string.unit_steps);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new presenter is created on every start; onResume and onPause then start and stop it,
        // so it runs only while the screen is visible.
        mSportDayPresenter = new SportDayPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The unit is picked before the presenter restarts, so values it pushes afterwards use the
        // current unit.
        if (getDataManager().userInfoExtension.isImperial()) {
            mUnitKm = getString(R.string.unit_mile);
        } else {
            mUnitKm = getString(R.string.unit_km);
        }

        if (mSportDayPresenter != null) {
            mSportDayPresenter.onStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mSportDayPresenter != null) {
            mSportDayPresenter.onStop();
        }
    }

    @Override
    public void onDateSelectionChanged(DateBar dateBar) {
        if (mSportDayPresenter != null) {
            mSportDayPresenter.onDateChanged(dateBar);
        }
    }

    public void updateSportTotal(float totalDistance, int totalSteps, int totalCalories) {

        // Input distance is converted before formatting to one decimal, matching the mile label
        // from onResume.
        if (getDataManager().userInfoExtension.isImperial()) {
            totalDistance = (float) ImperialUtils.kilometer_to_mile(totalDistance) ;
        }

        mDistanceItem.setValue(StringUtils.format("%.1f %s", totalDistance, mUnitKm));
        mStepsItem.setValue(StringUtils.format("%d %s", totalSteps, mUnitStep));
        mCaloriesItem.setValue(StringUtils.format("%d %s", totalCalories, mUnitCal));
    }

    public void updateCalorieCR(float cr) {
        // A rate of 0.42 gives label, colon and 42%, with the fraction truncated as in the
        // interval screens.
        String str = StringUtils.format("%s: %d%%", mCrStr, (int) (cr * 100));
        SpannableString spannableString = new SpannableString(str);
        int textSize = DimensionUtils.sp2px(requireContext(), 17);
        // The styling starts just after the colon, so it covers the space and the percentage but
        // not the label.
        int start = mCrStr.length() + 1;
        int end = str.length();
        spannableString.setSpan(new AbsoluteSizeSpan(textSize), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mCalorieCrTV.setText(spannableString);
    }

    public void updateChartData(@Nullable ArrayList<BarEntry> dataSet) {
        // Runs on the UI thread, so the presenter may call it from another thread.
        runOnUiThread(() -> {
            // Null clears and redraws the chart without animating.
            if (dataSet == null) {
                mBarChart.setData(null);
                mBarChart.notifyDataSetChanged();
                mBarChart.invalidate();
            } else  {
                // Keeps the first data set's styling and swaps only its entries, notifying data
                // and chart so the axes are recomputed.
                if(mBarChart.getData() != null && mBarChart.getData().getDataSetCount() > 0) {
                    BarDataSet set = (BarDataSet) mBarChart.getData().getDataSetByIndex(0);
                    set.setValues(dataSet);
                    mBarChart.getData().notifyDataChanged();
                    mBarChart.notifyDataSetChanged();
                } else {
                    ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                    BarDataSet dataSet1 = new BarDataSet(dataSet, "Steps");
                    dataSet1.setDrawValues(false);
                    dataSet1.setValueTextColor(Color.WHITE);
                    dataSets.add(dataSet1);
                    BarData barData = new BarData(dataSets);
                    barData.setBarWidth(0.7f);

                    mBarChart.setData(barData);
                }
                // Animates both the reuse path and the first-build path.
                mBarChart.animateY(700);
            }
        });
    }

    public void updateExercise(BHExerciseInfo sportStruct){
        // Ignored when the detail view is missing from the layout.
        if (mExerciseDetailView != null) {
            mExerciseDetailView.setExerciseData(sportStruct);
        }
    }

    public void S_updateExercise(List<SportStruct> sportStruct){
        // Unlike updateExercise, this is posted to the UI thread before passing the list to the
        // detail view.
        runOnUiThread(() -> {
            if (mExerciseDetailView != null) {
                mExerciseDetailView.S_setExerciseData(sportStruct);
            }
        });
    }
}
