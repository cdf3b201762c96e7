/*
 * Shows one day's heart-rate curve with its highest and average readings, picked through a
 * DateBar. An HRDayPresenter created in onStart receives date changes and sends results back
 * through updateHighestHR, updateAverageHR and updateChartData. onResume and onPause start and
 * stop that presenter. onViewAppeared replays the bar's current selection so data reloads each
 * time the view appears, which needs the presenter to exist by then. A manual test button opens
 * DetectionFragment, and the share button forwards to whichever main activity hosts the fragment.
 */
package com.zaltator.app.fragments.heartrate;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.heartrate.presenter.HRDayPresenter;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.app.widgets.DateBar;
import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.util.StringUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.shirajo.ctfit.R;

import java.util.ArrayList;

public class HeartRateFragment extends BaseFragment implements DateBar.OnDateSelectionChangedListener {

    /**
     * Each reading's value text is drawn in its own ARGB color, and the highest and average rows
     * tint their icons with the same one.
     */
    private static final int COLOR_HIGHEST_HR = 0xFFFF0000;
    private static final int COLOR_LOWEST_HR = 0xFFFFD700;
    private static final int COLOR_AVERAGE_HR = 0xFF3B99FC;
    // Views
    private DateBar mDateSelectionBar;
    private TextView mHighestTextView;
    private TextView mLowestTextView;
    private TextView mAverageTextView;

    /**
     * Manual detection button; hidden unless device version and product flags allow manual
     * testing.
     */
    private Button testBt;

    private HeartRateProgressView mHeartRateProgressView;

    private BPProgressView mBPProgressView;

    private HRDayPresenter mPresenter;
    private LineChart mLineChart;

    /**
     * Localized labels loaded once in onCreate; formatSpannable computes its span offsets from
     * their lengths.
     */
    private CharSequence mHighestLabel;
    private CharSequence mLowestLabel;
    private CharSequence mAverageLabel;
    private ImageButton actionBarLeft;
    private ImageButton actionBarRight;
    /**
     * Kept as the version used for the function check when BHDataManager has no extended device
     * info; onCreate replaces it otherwise.
     */
    private String deviceVersionHigh = "00000000";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BHDataManager.getInstance().deviceInfoExtension != null) {
            deviceVersionHigh = BHDataManager.getInstance().deviceInfoExtension.getDeviceVersionHigh();
        }
        mHighestLabel = getText(R.string.heartrate_highest);
        mLowestLabel = getText(R.string.heartrate_lowest);
        mAverageLabel = getText(R.string.heartrate_average);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // Setup views
        mDateSelectionBar = findViewById(R.id.heartRateFragment_dateBar);
        mDateSelectionBar.setOnDateSelectionChangedListener(this);
        // Unless isSwatch is set without ProductConfig.isZaltaTor(), the bar starts on the
        // EXTRA_TIME_MILLIES argument; Bundle.getLong yields 0 when that key is missing.
        if (!AppUtils.isSwatch || ProductConfig.isZaltaTor()) {
            if (getArguments() != null) {
                long extra = getArguments().getLong("EXTRA_TIME_MILLIES");
                mDateSelectionBar.initializeWithDate(extra);
            }
        }

        mHighestTextView = findViewById(R.id.heartRateFragment_textView_highest);
        mLowestTextView = findViewById(R.id.heartRateFragment_textView_lowest);
        mAverageTextView = findViewById(R.id.heartRateFragment_textView_average);
        testBt = findViewById(R.id.manual_operation_test_heart);

        // The manual detection button is shown only when the device supports function 2
        if (!AppUtils.isFunction(deviceVersionHigh, 2)
                || !S_Tools.is_S_OR_Z
                || ProductConfig.isTinwooFlavor() || ProductConfig.isYirsurFlavor()) {
            // Hidden when the device version lacks function 2, when S_Tools.is_S_OR_Z is false, or
            // for the Tinwoo or Yirsur flavors; the click listener is attached either way.
            testBt.setVisibility(View.GONE);
        }
        testBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireNavigationFragment().pushFragment(new DetectionFragment(),true);
            }
        });
        mLineChart = findViewById(R.id.heartRateFragment_lineChart);
        // Axes and marker are configured once here; later updateChartData calls only swap the
        // data.
        HeartRateUtility.initHeartLineChart(requireContext(), mLineChart);
        setLeftDrawableTint(mHighestTextView, COLOR_HIGHEST_HR);
        setLeftDrawableTint(mAverageTextView, COLOR_AVERAGE_HR);
        // Only the highest and average rows are shown; the lowest row is hidden and its icon is
        // left untinted.
        mLowestTextView.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh presenter is built on every onStart; onResume and onPause check it for null
        // before calling it.
        mPresenter = new HRDayPresenter(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null)
            mPresenter.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter != null)
            mPresenter.onStop();
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        if (getSupportNavigationBar() != null) {
            getSupportNavigationBar().setCenterTitle(getText(R.string.heartrate_title));
        }
        // Re-sends the current date so the presenter reloads, relying on mPresenter having been
        // created in onStart.
        onDateSelectionChanged(mDateSelectionBar);
    }

    private void onDetectHeartRate() {
        if (mHeartRateProgressView.isRunning()) {
            mHeartRateProgressView.stopAnimate();
        } else {
            mHeartRateProgressView.startAnimate();
        }
    }

    private void onDetectBloodPressure() {
        mBPProgressView.toggleAnimate();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_heartrate;
    }

    @Override
    protected void onNavigationBarCreated(@NonNull NavigationBar bar) {
        super.onNavigationBarCreated(bar);
        // Setup essential
        bar.setTitle(R.string.heartrate_title);
        bar.setRightButtonDrawable(getResources().getDrawable(R.drawable.btn_action_share));
        // isSwatch decides whether MainActivity2 or MainActivity handles sharing; if the host is
        // the other type the tap does nothing.
        bar.setRightButtonOnClickListener(view -> {
            FragmentActivity activity = getActivity();
            if (AppUtils.isSwatch) {
                if (activity instanceof MainActivity2) {
                    ((MainActivity2) activity).onShareAction();
                }
            } else {
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onShareAction();
                }
            }
        });
        bar.setFillStatusBar(true);
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    public void onDateSelectionChanged(DateBar bar) {
        // Forwards directly to the presenter, which must already exist.
        mPresenter.onDateChanged(bar);
    }

    /**
     * times, when non-null, appears in parentheses after the value.
     */
    public void updateHighestHR(int val, String times) {
        mHighestTextView.setText(formatSpannable(mHighestLabel, val, COLOR_HIGHEST_HR, times));
    }

    public void updateLowestHR(int val, String times) {
        mLowestTextView.setText(formatSpannable(mLowestLabel, val, COLOR_LOWEST_HR, times));
    }

    /**
     * Average has no time of occurrence, so null selects the short format.
     */
    public void updateAverageHR(int val) {
        mAverageTextView.setText(formatSpannable(mAverageLabel, val, COLOR_AVERAGE_HR, null));
    }

    /**
     * Builds "label: value" or "label: value (times)" and colors from just after the colon through
     * the value. With label "Highest" (7 chars) and val 95 the text is "Highest: 95", and the span
     * runs from 8 to 11, covering " 95". The offsets assume StringUtils.format prints the label
     * and digits unchanged.
     */
    private SpannableString formatSpannable(CharSequence label, int val, int color, @Nullable CharSequence times) {
        String valString = Integer.toString(val);
        String spanStr;
        if (times == null) {
            spanStr = StringUtils.format("%s: %d", label, val);
        } else {
            spanStr = StringUtils.format("%s: %d (%s)", label, val, times);
        }

        int spanIndex = label.length() + 1;
        int spanEnd = spanIndex + valString.length() + 1;

        SpannableString spannableString = new SpannableString(spanStr);
        spannableString.setSpan(new ForegroundColorSpan(color), spanIndex, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public void updateChartData(@Nullable ArrayList<Entry> entries) {
        if (entries == null) {
            mLineChart.setData(null);
            mLineChart.notifyDataSetChanged();
            mLineChart.invalidate();
            return;
        }

        if (mLineChart.getData() != null && mLineChart.getData().getDataSetCount() > 0) {
            // The cast relies on the chart's data having been built by the else branch below,
            // which always uses HeartRateDataSet.
            HeartRateDataSet set1 = (HeartRateDataSet) mLineChart.getData().getDataSetByIndex(0);
            set1.setValues(entries);
            mLineChart.getData().notifyDataChanged();
            mLineChart.notifyDataSetChanged();
        } else {

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            // The set is added to the list after LineData is built from it, so notifyDataChanged
            // recalculates the data's bounds before setData.
            LineData data = new LineData(dataSets);

            HeartRateDataSet set = new HeartRateDataSet(entries, "");
            set.setDrawValues(false);
            set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set.setColors(0xFFFF0000);
            set.setHighLightColor(Color.BLACK);
            set.setDrawCircles(false);
            set.setLineWidth(1.2f);
            set.setDrawCircleHole(false);
            set.setValueTextSize(9f);

            dataSets.add(set);
            data.notifyDataChanged();

            mLineChart.setData(data);
        }

        // Replays a 700 ms left-to-right draw on every update, refills included.
        mLineChart.animateX(700);
    }

    /**
     * Tints the start-side compound drawable, index 0 of the relative array; a view without one is
     * left unchanged.
     */
    private void setLeftDrawableTint(TextView textView, int color) {
        Drawable drawable = textView.getCompoundDrawablesRelative()[0];
        if (drawable != null) {
            drawable.setTint(color);
        }
    }
}
