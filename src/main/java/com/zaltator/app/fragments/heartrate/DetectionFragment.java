/*
 * Shows a heart-rate chart and a blood-pressure chart, each with its latest reading, and lets the
 * user start a measurement on a connected device. onStart registers mObserver with BHDataManager,
 * draws whatever instantMeasureBloodInfo it already holds and asks for fresh data; onStop removes
 * the observer. An InstantMeasureInfo notification posts UpdateDetectionRunnable, which turns the
 * record into chart entries through generateHeartData and geterateBloodData and pushes them
 * through updateChartData and updateBloodData. The isHeart and isBlood flags decide which charts
 * that redraw touches, and measurementIdle allows only one measurement request at a time across
 * both buttons.
 */
package com.zaltator.app.fragments.heartrate;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.chart.BloodMarker;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.BHInstantMeasureBloodInfo;
import com.zaltator.protocol.data.BloodInfo;
import com.zaltator.protocol.data.HeartReatInfo;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.shirajo.ctfit.R;

import java.util.ArrayList;
import java.util.List;

public class DetectionFragment extends BaseFragment {
    private LineChart heartRateLineChart;
    private LineChart bloodLineChart;
    private TextView heartRateLatelyTv;
    private TextView bloodLatelyTv;
    private Button bloodBt;
    private Button heartReatBt;
    /**
     * Set when a heart measurement starts and cleared by updateChartData once it refreshes an
     * existing data set, so later instant-data redraws leave the heart chart alone until the next
     * measurement; isBlood follows the same rule for the blood chart.
     */
    private boolean isHeart = true;
    private boolean isBlood = true;
    /**
     * Shared by both buttons: while false, either button shows a toast instead of sending a
     * request. It becomes true again when instant data is applied or a detection-end notification
     * is handled.
     */
    private boolean measurementIdle = true;
    /**
     * Built without a Looper argument, so it posts to the Looper of the thread that constructs the
     * fragment; the observer uses it to queue the instant-data redraw.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        heartRateLineChart = findViewById(R.id.heartRateFragment_lineChart);
        bloodLineChart = findViewById(R.id.bloodDetectionFragment_lineChart);
        heartRateLatelyTv = findViewById(R.id.detection_heartrate_pressure);
        bloodLatelyTv = findViewById(R.id.detection_blood_pressure);
        // Charts are set up before any data is bound; UpdateDetectionRunnable repeats this before
        // each redraw.
        DetectionUtility.initHeartReatLineChar(requireContext(), heartRateLineChart);
        DetectionUtility.initBloodLineChar(requireContext(), bloodLineChart);


        bloodBt = findViewById(R.id.button_detection_blood);
        bloodBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a connected device gets a request. The button stays disabled and shows the
                // measuring label until a detection-end or instant-data notification restores it.
                if (BHUartBinder.getInstance().isConnected()) {
                    if (measurementIdle) {
                        isBlood = true;
                        bloodBt.setText(R.string.detection_measuring);
                        bloodBt.setClickable(false);
                        measurementIdle = false;
                        // The result comes back later through mObserver, not as a return value.
                        BHDataManager.getInstance().readBloodTestInfo();
                    } else {
                        Toast.makeText(getContext(), R.string.detection_measuring, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), R.string.device_msg_no_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });
        heartReatBt = findViewById(R.id.button_detection_heart);
        heartReatBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BHUartBinder.getInstance().isConnected()) {
                    if (measurementIdle) {
                        // Turns the heart chart back on so the next instant-data redraw includes
                        // it.
                        isHeart = true;
                        heartReatBt.setText(R.string.detection_measuring);
                        heartReatBt.setClickable(false);
                        measurementIdle = false;
                        BHDataManager.getInstance().readHeartTestInfo();
                    } else {
                        Toast.makeText(getContext(), R.string.detection_measuring, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), R.string.device_msg_no_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registering before the request below means its reply reaches mObserver.
        BHDataManager.getInstance().addObserForDetectionBloodInfo(mObserver);
        BHDataManager.getInstance().addObserForDetectionEndInfo(mObserver);
        BHDataManager.getInstance().addObserForDetectionBloodEndInfo(mObserver);
        // Shows the last known record at once. A null record shows dash placeholders and empty
        // charts.
        updateDetectionData(BHDataManager.getInstance().instantMeasureBloodInfo);

        BHDataManager.getInstance().readInstantMearsureInfo();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes each registration made in onStart, so notifications stop reaching a stopped
        // fragment.
        BHDataManager.getInstance().removeObserverForDetectionBloodInfo(mObserver);
        BHDataManager.getInstance().removeObserverForDetectionEndInfo(mObserver);
        BHDataManager.getInstance().removeObserForDetectionBloodEndInfo(mObserver);
    }

    private final BaseJKVOObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void observeValue(Object value, String key, String kvoName) {
            // Any other key is ignored. Instant data goes through mHandler and end notifications
            // through runOnUiThread, so both queue the view work instead of doing it inside the
            // callback.
            if (key.equals("InstantMeasureInfo")) {//测量实时数据
                mHandler.post(new UpdateDetectionRunnable());
            } else if (key.equals("detectionEndHeartInfo")) {//测量心率完成
                updateUIHeart();
            } else if (key.equals("detectionEndBloodInfo")) {//测量血压完成
                updateUIBlood();
            }
        }
    };

    /**
     * Reopens measurements and resets the chart chosen by the flags, with heart first when both
     * flags are set. It then redraws from BHDataManager's record as read at run time, not from the
     * value that was notified.
     */
    private class UpdateDetectionRunnable implements Runnable {
        @Override
        public void run() {
            measurementIdle = true;
            if (isHeart) {
                DetectionUtility.initHeartReatLineChar(requireContext(), heartRateLineChart);
            } else if (isBlood) {
                DetectionUtility.initBloodLineChar(requireContext(), bloodLineChart);
            }
            updateDetectionData(BHDataManager.getInstance().instantMeasureBloodInfo);
        }
    }

    /**
     * Only the button state is restored here; chart data changes come from instant-data
     * notifications.
     */
    private void updateUIHeart() {
        runOnUiThread(() -> {
            measurementIdle = true;
            heartReatBt.setClickable(true);
            heartReatBt.setText(R.string.detection_blood_heart);
        });

    }

    private void updateUIBlood() {
        runOnUiThread(() -> {
            measurementIdle = true;
            bloodBt.setClickable(true);
            bloodBt.setText(R.string.detection_blood_heart);
        });

    }

    @Override
    protected void onNavigationBarCreated(@NonNull NavigationBar bar) {
        super.onNavigationBarCreated(bar);
        bar.setTitle(R.string.detection_title);
        bar.setFillStatusBar(true);
    }

    /**
     * Takes lists only for flagged charts, so a chart without its flag keeps its contents. For
     * each flagged chart the latest-reading text comes from the last entry, the button is
     * re-enabled and the chart redrawn. With no record or an empty list, the text shows dashes and
     * the chart is cleared.
     */
    private void updateDetectionData(BHInstantMeasureBloodInfo instantMeasureBloodInfo) {
        List<HeartReatInfo> heartReatInfoList = null;
        List<BloodInfo> bloodInfoList = null;
        if (instantMeasureBloodInfo != null) {
            heartReatInfoList = isHeart ? instantMeasureBloodInfo.getHeartReats() : null;
            bloodInfoList = isBlood ? instantMeasureBloodInfo.getBloods() : null;
        }
        if (isHeart) {
            ArrayList<Entry> heartRateList = generateHeartData(heartReatInfoList);
            if (heartReatInfoList != null && heartRateList.size() > 0) {
                // If the last entry has y 72.0, the text is the label, then :72bpm, then the
                // heart-rate date in parentheses; the cast drops any fraction.
                String lately = this.getText(R.string.detection_lately_heart) + ":" + (int) heartRateList.get(heartRateList.size() - 1).getY() + "bpm (" + instantMeasureBloodInfo.getHeatRateDate() + ")";
                heartRateLatelyTv.setText(lately);
            } else {
                String none = this.getText(R.string.detection_lately_heart) + ":--bpm";
                heartRateLatelyTv.setText(none);
            }

            heartReatBt.setClickable(true);
            heartReatBt.setText(R.string.detection_blood_heart);
            updateChartData(heartRateList);
        }
        if (isBlood) {
            ArrayList<ArrayList<Entry>> bloodListList = geterateBloodData(bloodInfoList);
            ArrayList<Entry> bloodMaxList = null;
            ArrayList<Entry> bloodMinList = null;
            // Index 0 is the bloodMax series and index 1 the bloodMin series, the order in which
            // geterateBloodData adds them.
            if (bloodListList != null){
                bloodMaxList = bloodListList.get(0);
                bloodMinList = bloodListList.get(1);
            }

            if (bloodMaxList != null && bloodMaxList.size() > 0) {
                // Both lists get one entry per record, so a non-empty max list means the min list
                // has a last entry too; readings 120 and 80 give :120/80mmHg.
                String lately = this.getText(R.string.detection_lately_blood) + ":" + (int) bloodMaxList.get(bloodMaxList.size() - 1).getY() + "/" + (int) bloodMinList.get(bloodMinList.size() - 1).getY() + "mmHg (" + instantMeasureBloodInfo.getBloodDate() + ")";
                bloodLatelyTv.setText(lately);
            } else {
                String none = this.getText(R.string.detection_lately_blood) + ":--/--mmHg";
                bloodLatelyTv.setText(none);
            }
            bloodBt.setClickable(true);
            bloodBt.setText(R.string.detection_blood_heart);
            updateBloodData(bloodMaxList, bloodMinList);
        }
    }

    /**
     * Reuses the chart's first data set when one exists and swaps only its values, and only that
     * path clears isHeart. Otherwise it builds a new red cubic set. Null or empty input removes
     * the chart data.
     */
    private void updateChartData(@Nullable ArrayList<Entry> heartRateList) {
        if (heartRateList != null && heartRateList.size() != 0) {
            if (heartRateLineChart.getData() != null && heartRateLineChart.getData().getDataSetCount() > 0) {
                isHeart = false;
                // The cast needs the existing first set to be a HeartRateDataSet, which holds when
                // the else branch below created it.
                HeartRateDataSet heartRateDataSet = ((HeartRateDataSet) (heartRateLineChart.getData().getDataSetByIndex(0)));
                heartRateDataSet.setValues(heartRateList);
                heartRateLineChart.getData().notifyDataChanged();
                heartRateLineChart.notifyDataSetChanged();
            } else {
                final ArrayList<ILineDataSet> dataSets = new ArrayList<>();
                LineData data = new LineData(dataSets);
                HeartRateDataSet heartRateDataSet = new HeartRateDataSet(heartRateList, "");
                heartRateDataSet.setDrawValues(true);
                heartRateDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                heartRateDataSet.setColors(new int[]{Color.RED});
                heartRateDataSet.setHighLightColor(Color.BLACK);
                heartRateDataSet.setDrawCircles(true);
                heartRateDataSet.setCircleRadius(2.5f);
                heartRateDataSet.setCircleColor(Color.RED);
                heartRateDataSet.setLineWidth(1.2f);
                heartRateDataSet.setDrawCircleHole(true);
                heartRateDataSet.setCircleHoleColor(Color.WHITE);
                heartRateDataSet.setCircleHoleRadius(1.3f);
                heartRateDataSet.setValueTextSize(9f);
                heartRateDataSet.setDrawFilled(true);
                heartRateDataSet.setFillColor(Color.RED);
                heartRateDataSet.setFillAlpha(85);
                dataSets.add(heartRateDataSet);
                // The LineData was built from dataSets before the set was added, so it is notified
                // afterwards to recompute over the filled list.
                data.notifyDataChanged();
                heartRateLineChart.setData(data);
            }
            // Replays a 300 ms left-to-right draw on every non-empty update.
            heartRateLineChart.animateX(300);
        } else {
            // Null data puts the chart in its empty state, and invalidate forces the redraw.
            heartRateLineChart.setData(null);
            heartRateLineChart.notifyDataSetChanged();
            heartRateLineChart.invalidate();
        }
    }

    /**
     * Follows updateChartData's pattern for two series: set 0 is bloodMax, set 1 is bloodMin, and
     * only the max series is filled. Only the max list is checked, because geterateBloodData gives
     * both lists the same size.
     */
    private void updateBloodData(@Nullable ArrayList<Entry> bloodMaxList, @Nullable ArrayList<Entry> bloodMinList) {
        if (bloodMaxList != null && bloodMaxList.size() != 0) {

            if (bloodLineChart.getData() != null && bloodLineChart.getData().getDataSetCount() > 0) {
                isBlood = false;
                HeartRateDataSet bloodMaxDataSet = ((HeartRateDataSet) (bloodLineChart.getData().getDataSetByIndex(0)));
                bloodMaxDataSet.setValues(bloodMaxList);
                bloodLineChart.getData().notifyDataChanged();
                bloodLineChart.notifyDataSetChanged();
                // Index 1 exists when the chart was first filled by the else branch below, which
                // adds both sets.
                HeartRateDataSet bloodMinDataSet = ((HeartRateDataSet) (bloodLineChart.getData().getDataSetByIndex(1)));
                bloodMinDataSet.setValues(bloodMinList);
                bloodLineChart.getData().notifyDataChanged();
                bloodLineChart.notifyDataSetChanged();
            } else {
                final ArrayList<ILineDataSet> dataSets = new ArrayList<>();
                LineData data = new LineData(dataSets);
                HeartRateDataSet bloodMaxDataSet = new HeartRateDataSet(bloodMaxList, "");
                bloodMaxDataSet.setDrawValues(true);
                bloodMaxDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                bloodMaxDataSet.setColors(new int[]{getColor(R.color.detection_blood_line)});
                bloodMaxDataSet.setHighLightColor(Color.BLACK);
                bloodMaxDataSet.setDrawCircles(true);
                bloodMaxDataSet.setCircleRadius(2.5f);
                bloodMaxDataSet.setCircleColor(getColor(R.color.detection_blood_line));
                bloodMaxDataSet.setLineWidth(1.2f);
                bloodMaxDataSet.setDrawCircleHole(true);
                bloodMaxDataSet.setCircleHoleColor(Color.WHITE);
                bloodMaxDataSet.setCircleHoleRadius(1.3f);
                bloodMaxDataSet.setValueTextSize(9f);
                bloodMaxDataSet.setDrawFilled(true);
                bloodMaxDataSet.setFillColor(getColor(R.color.detection_blood_line));
                bloodMaxDataSet.setFillAlpha(91);
                dataSets.add(bloodMaxDataSet);

                HeartRateDataSet bloodMinDataSet = new HeartRateDataSet(bloodMinList, "");
                bloodMinDataSet.setDrawValues(true);
                bloodMinDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                bloodMinDataSet.setColors(new int[]{getColor(R.color.detection_blood_line)});
                bloodMinDataSet.setHighLightColor(Color.BLACK);
                bloodMinDataSet.setDrawCircles(true);
                bloodMinDataSet.setCircleRadius(2.5f);
                bloodMinDataSet.setCircleColor(getColor(R.color.detection_blood_line));
                bloodMinDataSet.setLineWidth(1.2f);
                bloodMinDataSet.setDrawCircleHole(true);
                bloodMinDataSet.setCircleHoleColor(Color.WHITE);
                bloodMinDataSet.setCircleHoleRadius(1.3f);
                bloodMinDataSet.setValueTextSize(9f);
                dataSets.add(bloodMinDataSet);

                data.notifyDataChanged();
                bloodLineChart.setData(data);
            }
            bloodLineChart.animateX(300);
        } else {
            bloodLineChart.setData(null);
            bloodLineChart.notifyDataSetChanged();
            bloodLineChart.invalidate();
        }
    }

    /**
     * Builds entries whose x is the list position and y the heart rate, and writes a label for
     * each position into a new DetectionUtility.stringsHeart array. Null in gives null out; an
     * empty list gives an empty list.
     */
    private ArrayList<Entry> generateHeartData(List<HeartReatInfo> heartReatInfoList) {
        if (heartReatInfoList == null) {
            return null;
        }
        ArrayList<Entry> heartReatList = new ArrayList<>();
        DetectionUtility.stringsHeart = new String[heartReatInfoList.size()];
        for (int i = 0; i < heartReatInfoList.size(); i++) {
            String min;
            // Only the minute is zero-padded: month 3, day 7, hour 9, minute 5 gives 3-7 9:05.
            if (heartReatInfoList.get(i).minute < 10) {
                min = "0" + heartReatInfoList.get(i).minute;
            } else {
                min = "" + heartReatInfoList.get(i).minute;
            }
            String xLable = heartReatInfoList.get(i).month + "-" + heartReatInfoList.get(i).day + " " + heartReatInfoList.get(i).hour + ":" + min;
            DetectionUtility.stringsHeart[i] = xLable;
            Entry heartReatEntry = new Entry(i, heartReatInfoList.get(i).heartRate);
            heartReatList.add(heartReatEntry);
        }
        return heartReatList;
    }

    /**
     * Returns a two-element list, bloodMax entries first and bloodMin second, or null for null
     * input. Along with the entries it replaces the static DetectionUtility.stringsBlood labels
     * and the BloodMarker value arrays, all indexed by the same x position.
     */
    private ArrayList<ArrayList<Entry>> geterateBloodData(List<BloodInfo> bloodInfoList) {
        if (bloodInfoList == null) {
            return null;
        }
        ArrayList<ArrayList<Entry>> bloodList = new ArrayList<>();
        ArrayList<Entry> bloodMaxList = new ArrayList<>();
        ArrayList<Entry> bloodMinList = new ArrayList<>();

        DetectionUtility.stringsBlood = new String[bloodInfoList.size()];
        BloodMarker.bloodHs = new int[bloodInfoList.size()];
        BloodMarker.bloodLs = new int[bloodInfoList.size()];
        for (int i = 0; i < bloodInfoList.size(); i++) {
            String min;
            if (bloodInfoList.get(i).minute < 10) {
                min = "0" + bloodInfoList.get(i).minute;
            } else {
                min = "" + bloodInfoList.get(i).minute;
            }
            String xLable = bloodInfoList.get(i).month + "-" + bloodInfoList.get(i).day + " " + bloodInfoList.get(i).hour + ":" + min;
            DetectionUtility.stringsBlood[i] = xLable;
            BloodMarker.bloodHs[i] = bloodInfoList.get(i).bloodMax;
            BloodMarker.bloodLs[i] = bloodInfoList.get(i).bloodMin;
            Entry heartReatEntryH = new Entry(i, bloodInfoList.get(i).bloodMax);
            bloodMaxList.add(heartReatEntryH);
            Entry heartReatEntryL = new Entry(i, bloodInfoList.get(i).bloodMin);
            bloodMinList.add(heartReatEntryL);
        }
        bloodList.add(bloodMaxList);
        bloodList.add(bloodMinList);
        return bloodList;
    }

    /**
     * Skips zero values but keeps each remaining value's array index as x, so {0, 80, 0, 75} gives
     * entries (1, 80) and (3, 75), leaving gaps where the zeros were.
     */
    private ArrayList<Entry> generateChartData(int[] data) {
        if (data == null) {
            return null;
        }
        ArrayList<Entry> values = new ArrayList<>();

        for (int i = 0; i < data.length; i++) {
            if (data[i] == 0) {
                continue;
            }
            values.add(new Entry(i, data[i]));
        }
        return values;
    }

    /**
     * Layout holding the views that onViewCreated looks up by id.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detection_blood;
    }

    /**
     * Asks for the NavigationBar that onNavigationBarCreated then titles.
     */
    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }
}
