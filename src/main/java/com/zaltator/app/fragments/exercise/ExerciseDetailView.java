/*
 * Shows either a scrolling list of exercise cards or a "no exercise data" message, both inside one
 * frame. Two entry points turn different record types, BHExerciseInfo items and SportStruct
 * records, into ExerciseDetailItemData rows. They format duration, steps, calories and distance
 * (miles or kilometres by the user's setting) and attach heart-rate chart data. Each one clears
 * the shared list, refills it, shows or hides the message, then notifies the inner adapter, which
 * binds rows to reused ExerciseDetailItemView instances. The list view and message are built in
 * the constructor, so both setters can rely on them.
 */
package com.zaltator.app.fragments.exercise;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltator.app.assistant.Dimens;
import com.zaltator.app.widgets.NestedListView;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHTimeSystem;
import com.zaltator.protocol.data.BHExerciseInfo;
import com.zaltator.protocol.data.BHExerciseItem;
import com.zaltator.protocol.manager.BHCalculator;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.datamodel.SportStruct;
import com.zaltator.protocol.util.ImperialUtils;
import com.zaltator.protocol.util.StringUtils;
import com.shirajo.ctfit.R;

import java.util.ArrayList;
import java.util.List;

public class ExerciseDetailView extends FrameLayout {

    /**
     * The single backing list for the adapter; both setters rebuild it in place, so the adapter
     * always reads the latest rows.
     */
    private final ArrayList<ExerciseDetailItemData> mExerciseDetailItemDataList = new ArrayList<>();

    public ExerciseDetailView(@NonNull Context context) {
        super(context);

        init(context);
    }

    public ExerciseDetailView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private ExerciseItemAdapter mItemAdapter;
    private TextView mNoDataView;

    private void loadSubviews(@NonNull Context context) {
        NestedListView listView = new NestedListView(context);
        // The list is added before the message, so the message draws over it when visible.
        addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mItemAdapter = new ExerciseItemAdapter();
        listView.setAdapter(mItemAdapter);

        // 设置没有数据的视图
        mNoDataView  = new TextView(context);
        mNoDataView.setText(R.string.sport_no_exercise_data);
        mNoDataView.setTextColor(Color.BLACK);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = Dimens.dp2px(context, 24);

        addView(mNoDataView, layoutParams);
    }

    private void init(@NonNull Context context) {
        loadSubviews(context);
    }

    private void showNoDataView() {
        mNoDataView.setVisibility(VISIBLE);
    }

    private void hideNoDataView() {
        mNoDataView.setVisibility(GONE);
    }

    /**
     * Null shows the message; a non-null record hides it even when it yields no rows.
     */
    public void setExerciseData(BHExerciseInfo exerciseData) {
        mExerciseDetailItemDataList.clear();

        if (exerciseData != null) {
            hideNoDataView();

            BHExerciseItem[] exerciseItems = exerciseData.exerciseItems;

            // Uses only the first exerciseLength entries and adds them in reverse array order, so
            // the last entry becomes the first row.
            for(int index = exerciseData.exerciseLength - 1; index >= 0; index--){
                BHExerciseItem item = exerciseItems[index];
                int exerciseSteps = item.exerciseSteps;
                int exerciseMinutes = item.exerciseMinutes;
                int averSPM = item.averSPM;
                int maxSPM = item.maxSPM;
                CharSequence exerciseName = ExerciseUtility.exerciseName(getContext(), item.exerciseMode);
                int exerciseIcon = ExerciseUtility.exerciseIconRes(getContext(), item.exerciseMode);
                // The result is treated as kilometres by both distance branches below.
                float distance = BHCalculator.transformDistance(item.exerciseDistance);
                int exerciseCalories = item.exerciseCalories;
                int maxHeart = item.maxHeart;
                int averHeart = item.averHeart;

                ExerciseDetailItemData itemData = new ExerciseDetailItemData();
                itemData.exerciseMode = item.exerciseMode;
                itemData.exerciseIconRes = exerciseIcon;
                itemData.exerciseName = exerciseName.toString();
                itemData.exercisePeriod = item.getDurationString();
                itemData.durationStr = StringUtils.format("%d %s",exerciseMinutes,getString(R.string.unit_minutes));
                itemData.stepStr =StringUtils.format("%d %s", exerciseSteps,  getString(R.string.unit_steps));
                itemData.calorieStr =  StringUtils.format("%d %s", exerciseCalories, getString(R.string.unit_calorie));

                if (getDataManager().userInfoExtension.isImperial()) { // 英制
                    double mile = ImperialUtils.kilometer_to_mile(distance);
                    // Two decimals, e.g. 3.106 miles is shown as "3.11" followed by the mile unit.
                    itemData.distanceStr =  StringUtils.format("%.2f %s", (float) mile, getString(R.string.unit_mile));
                }else { // 公制
                    itemData.distanceStr =  StringUtils.format("%.2f %s", distance, getString(R.string.unit_km));
                }

                // 运动表格数据
                itemData.avgStep = averSPM;
                itemData.highestStep = maxSPM;
                itemData.avgHeart = averHeart;
                itemData.highestHeart = maxHeart;

                // 图表
                {
                    // Null sample arrays give a flat 24-point chart, as setHeartChartData handles
                    // null.
                    itemData.setHeartChartData(item.exerciseHearts);
                }

                mExerciseDetailItemDataList.add(itemData);
            }
        }else {
            showNoDataView();
        }

        // Needed after every rebuild; without it the list keeps showing stale rows.
        mItemAdapter.notifyDataSetChanged();
    }


    /**
     * Same flow as setExerciseData but for SportStruct records, kept in list order; step rates are
     * estimated rather than read from the record.
     */
    public void S_setExerciseData(List<SportStruct> exerciseData) {

        mExerciseDetailItemDataList.clear();

        if (exerciseData != null) {
            hideNoDataView();

            for (int index = 0; index < exerciseData.size(); index += 1) {
                SportStruct sportStruct = exerciseData.get(index);

                int exerciseSteps = sportStruct.getStep();
                // Integer division truncates, e.g. 150 gives 2 minutes.
                int exerciseMinutes = sportStruct.getTotalTime()/60;
                // Average steps per minute, guarded against a zero divisor, e.g. 3000 steps over
                // 25 minutes gives 120; under one minute gives 0.
                int averSPM = exerciseMinutes > 0 ? exerciseSteps / exerciseMinutes : 0;
                // The highest rate is estimated as 1.2 times the average and truncated, e.g. 120
                // becomes 144.
                int maxSPM = (int) (averSPM * 1.2);

                CharSequence exerciseName = ExerciseUtility.S_exerciseName(getContext(), sportStruct.getSport_type());
                int exerciseIcon = ExerciseUtility.S_exerciseIconRes(getContext(), sportStruct.getSport_type());
                //米
                float distance = sportStruct.getDistance() / 1000f;
                //千卡
                int exerciseCalories = sportStruct.getCalories() / 1000;
                int maxHeart = sportStruct.getMaxHr();
                int averHeart = sportStruct.getAvgHr();

                ExerciseDetailItemData itemData = new ExerciseDetailItemData();
                itemData.exerciseMode = sportStruct.getSport_type();
                itemData.exerciseIconRes = exerciseIcon;
                itemData.exerciseName = exerciseName.toString();

                long startTime = sportStruct.getStartTime();
                long endTime = sportStruct.getEndTime();

                // Hour and minute of the start and end times feed the time-range text shown in the
                // card header.
                int s_st_hour = S_Tools.getTimeHour(startTime);
                int s_st_min = S_Tools.getTimeMin(startTime);
                int s_end_hour = S_Tools.getTimeHour(endTime);
                int s_end_min = S_Tools.getTimeMin(endTime);

                itemData.exercisePeriod = BHTimeSystem.getInstance().formatDurationTime(s_st_hour, s_st_min, s_end_hour, s_end_min);
                 // 整体部分数据
                int exerciseDuration = exerciseMinutes;
                int exerciseStepsValue = exerciseSteps;
                itemData.durationStr =  StringUtils.format("%d %s", exerciseDuration, getString(R.string.unit_minutes));
                itemData.stepStr =  StringUtils.format("%d %s", exerciseStepsValue,getString(R.string.unit_steps));

                itemData.calorieStr =  StringUtils.format("%d %s", exerciseCalories,getString(R.string.unit_calorie));

                if (getDataManager().userInfoExtension.isImperial()) { // 英制
                    double mile = ImperialUtils.kilometer_to_mile(distance);
                    itemData.distanceStr =  StringUtils.format("%.2f %s", (float) mile,getString(R.string.unit_mile));
                }else { // 公制
                    itemData.distanceStr =  StringUtils.format("%.2f %s", distance,getString(R.string.unit_km));
                }

                // 运动表格数据
                itemData.avgStep = averSPM;
                itemData.highestStep = maxSPM;
                itemData.avgHeart = averHeart;
                itemData.highestHeart = maxHeart;

                // 图表

                itemData.setHeartChartData(S_DataManager.getInstance().getSportHeart(startTime, endTime));

                mExerciseDetailItemDataList.add(itemData);
            }
        }else {
            showNoDataView();
        }

        mItemAdapter.notifyDataSetChanged();
    }

    private class ExerciseItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mExerciseDetailItemDataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null; getView then passes null, which leaves the
            // reused card unchanged.
            if (position < 0 || position > mExerciseDetailItemDataList.size() - 1) {
                return null;
            }

            return mExerciseDetailItemDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Creates a card only when no view is offered for reuse; reused views are simply
            // rebound.
            if (convertView == null) {
                convertView = new ExerciseDetailItemView(getContext());
            }

            ExerciseDetailItemData itemData = (ExerciseDetailItemData) getItem(position);
            ((ExerciseDetailItemView) convertView).setExerciseData(itemData);

            return convertView;
        }
    }

    private String getString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * Read for every row to choose miles or kilometres.
     */
    private BHDataManager getDataManager() {
        return BHDataManager.getInstance();
    }
}
