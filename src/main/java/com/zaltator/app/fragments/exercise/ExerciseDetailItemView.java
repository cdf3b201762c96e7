/*
 * Displays one exercise as a padded card: a header with icon, name and time range, a duration
 * cell, a three-line brief cell, four table cells and a heart-rate line chart. Views are bound and
 * the chart is configured once when the card is created. setExerciseData copies an
 * ExerciseDetailItemData into these views, choosing a calories-only brief for mode 136 and the
 * steps, distance and calories brief otherwise. Chart data is applied in a posted runnable, not
 * inline.
 */
package com.zaltator.app.fragments.exercise;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ralnovan.assistant.utils.DimensionUtils;

import com.zaltator.protocol.util.StringUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.shirajo.ctfit.R;

public class ExerciseDetailItemView extends RelativeLayout {

    public ExerciseDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        onViewCreated();
    }

    public ExerciseDetailItemView(Context context) {
        super(context);

        onViewCreated();
    }

    private void onViewCreated() {

        // 30 dp of padding on every side of the card.
        int padding = DimensionUtils.dp2px(getContext(), 30);
        setPadding(padding, padding, padding, padding);

        LayoutInflater.from(getContext()).inflate(R.layout.item_exercise, this, true);

        // 获取view
        mIconIV = findViewById(R.id.exerciseItem_imageView_icon);
        mSportNameTV = findViewById(R.id.exerciseItem_tv_sportName);
        mPeriodTV = findViewById(R.id.exerciseItem_sport_period);
        mDurationAttrCell = findViewById(R.id.exerciseItem_attrCell_duration);
        mBriefAttrCell = findViewById(R.id.exerciseItem_attrCell_brief);

        avgStepAttrCell = findViewById(R.id.exerciseItem_attrCell_avgStride);
        highestStepAttrCell = findViewById(R.id.exerciseItem_attrCell_highestStride);
        avgHeartAttrCell = findViewById(R.id.exerciseItem_attrCell_avgHR);
        highestHeartAttrCell = findViewById(R.id.exerciseItem_attrCell_highestHR);

        heartLineChart = findViewById(R.id.exerciseItem_lineChart);
        // Configured once per view; the list adapter reuses views, so later setExerciseData calls
        // only swap the data.
        ExerciseUtility.initExerciseHeartLineChart(getContext(), heartLineChart);
    }

    private ImageView mIconIV;              // 顶部图标
    private TextView mSportNameTV;          // 顶部运动名称
    private TextView mPeriodTV;             // 时间段
    private ExerciseDetailAttrCell mDurationAttrCell;         // 时长
    private ExerciseDetailAttrCell mBriefAttrCell;       // 简要描述

    // 表格
    private ExerciseDetailAttrCell avgStepAttrCell;       // 平均步行
    private ExerciseDetailAttrCell highestStepAttrCell;   // 最高步行
    private ExerciseDetailAttrCell avgHeartAttrCell;      // 平均心率
    private ExerciseDetailAttrCell highestHeartAttrCell;   // 最高心率
    private LineChart heartLineChart;    // 心率图表

    public void setExerciseData(final ExerciseDetailItemData exerciseData) {

        // Null leaves every child view showing whatever it showed before.
        if (exerciseData == null) {
            return;
        }

        mIconIV.setImageResource(exerciseData.exerciseIconRes);     // 设置图标
        mSportNameTV.setText(exerciseData.exerciseName);            // 设置名称
        mPeriodTV.setText(exerciseData.exercisePeriod);             // 设置运动时间段
        mDurationAttrCell.setText3(exerciseData.durationStr);

        // Mode 136 shows a fixed calorie label, a blank second line and the calorie string; other
        // modes fill the brief with steps, distance and calories.
        if (exerciseData.exerciseMode == 136) {   // Biking
            setBikingAttrs(exerciseData);
        }else {
            mBriefAttrCell.setText1(exerciseData.stepStr);
            mBriefAttrCell.setText2(exerciseData.distanceStr);
            mBriefAttrCell.setText3(exerciseData.calorieStr);
        }
        // Table values are plain integers, e.g. avgStep 120 shows as "120".
        avgStepAttrCell.setText3(StringUtils.format("%d", exerciseData.avgStep));
        highestStepAttrCell.setText3(StringUtils.format("%d", exerciseData.highestStep));
        avgHeartAttrCell.setText3(StringUtils.format("%d", exerciseData.avgHeart));
        highestHeartAttrCell.setText3(StringUtils.format("%d", exerciseData.highestHeart));

        // Runs later on the UI thread; if a reused view is bound several times quickly, the posts
        // run in order, so the last data set stays on the chart.
        heartLineChart.post(new Runnable() {
            @Override
            public void run() {
                ExerciseUtility.setLineChartGradient(heartLineChart);
                heartLineChart.setData(exerciseData.heartLineData);
                heartLineChart.invalidate();
            }
        });

    }

    private void setBikingAttrs(ExerciseDetailItemData data) {
        mBriefAttrCell.setText1(getResources().getText(R.string.exerciseDetail_cycling_calorie));
        // A single space is non-empty, so setText2 keeps the line visible; an empty string would
        // hide it.
        mBriefAttrCell.setText2(" ");
        mBriefAttrCell.setText3(data.calorieStr);
    }
}
