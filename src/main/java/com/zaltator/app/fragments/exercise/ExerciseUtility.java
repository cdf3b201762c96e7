/*
 * Chart setup and exercise lookups for the exercise screens. initExerciseHeartLineChart prepares a
 * fixed, non-interactive heart-rate line chart, and generateExerciseLineData wraps points in a
 * single smooth data set for it. setLineChartGradient colors the line by height once the chart has
 * been measured. The remaining methods map an exercise mode code to a name string or an icon, with
 * S_ versions covering the S_keys codes of ExerciseQueryHelper.
 */
package com.zaltator.app.fragments.exercise;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.zaltator.app.fragments.chart.BalloonMarker;
import com.zaltator.app.fragments.chart.ChartUtility;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.shirajo.ctfit.R;

import java.util.ArrayList;

public class ExerciseUtility extends ChartUtility {
	
	/**
	 * Top of the heart-rate axis, in beats per minute.
	 */
	private static final int HEART_RATE_LIMIT_VALUE4 = 200;

	static void initExerciseHeartLineChart(Context context, LineChart chart) {
		String noDataText = context.getString(R.string.sport_no_exercise_heartrate_data);
		chart.setNoDataText(noDataText);
		chart.setNoDataTextColor(Color.parseColor("#000000"));
		chart.getDescription().setEnabled(false);
		// Zoom, drag and scale are off, so the axis always spans 40 to 200 as set below.
		chart.setPinchZoom(false);
		chart.setDragEnabled(false);
		chart.setScaleEnabled(false);

		BalloonMarker balloonMarker = new BalloonMarker(context);
		// The marker shows the touched value with no decimals, followed by the bpm unit.
		balloonMarker.setFormat("%.0f");
		balloonMarker.setSuffix(context.getText(R.string.unit_bpm));
		chart.setMarker(balloonMarker);

		XAxis xAxis = chart.getXAxis();
		xAxis.setEnabled(false);
		xAxis.setDrawLabels(false);
		xAxis.setDrawAxisLine(false);

		YAxis rightAxis = chart.getAxisRight();
		rightAxis.setEnabled(false);
		YAxis leftAxis = chart.getAxisLeft();
		leftAxis.setDrawGridLines(true);
		leftAxis.setDrawAxisLine(true);
		leftAxis.setTextColor(Color.BLACK);
		leftAxis.setDrawLabels(true);
		// true forces exactly 5 evenly spaced labels, so 40 to 200 is labeled in steps of 40: 40,
		// 80, 120, 160, 200.
		leftAxis.setLabelCount(5, true);
		leftAxis.setAxisLineWidth(1f);
		leftAxis.setAxisMinimum(40f);
		leftAxis.setAxisMaximum(HEART_RATE_LIMIT_VALUE4);

		Legend legend = chart.getLegend();
		legend.setEnabled(false);
	}

	public static LineData generateExerciseLineData(ArrayList<Entry> values, String label) {
		// A null label is replaced by an empty string before the data set is built.
		if(label == null) {
			label = "";
		}
		ColorsLineDataSet lineDataSet = new ColorsLineDataSet(values, label);
		lineDataSet.setDrawValues(false);
		// Cubic Bezier smooths the line between samples; values and circles are hidden, so only
		// the line is drawn.
		lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
		lineDataSet.setHighLightColor(Color.GREEN);
		lineDataSet.setDrawCircles(false);
		lineDataSet.setDrawCircleHole(false);
		lineDataSet.setDrawFilled(false);
		lineDataSet.setLineWidth(2f);
		lineDataSet.setFormLineWidth(1f);
		lineDataSet.setFormSize(15.f);
		lineDataSet.setValueTextSize(9f);

		ArrayList<ILineDataSet> sets = new ArrayList<>();
		sets.add(lineDataSet);
		LineData data = new LineData(sets);

		return data;
	}

	public static void setLineChartGradient(@NonNull LineChart chart) {
		int viewHeight = chart.getHeight();
		// Height is 0 before layout; the gradient is then skipped and has to be applied again once
		// the chart is measured.
		if (viewHeight == 0) {
			return;
		}

		// Runs top to bottom: red down to 40% of the height, blending to yellow at 60% and green
		// at 90%, and CLAMP keeps green below that. Higher values sit higher on the chart, so they
		// are drawn redder.
		int[] colors = new int[]{0xffff0000, 0xffffff00, 0xff00ff00};
		float[] positions = new float[]{0.4f, 0.6f, 0.9f};
		LinearGradient linearGradient = new LinearGradient(0, 0, 0, viewHeight, colors, positions, Shader.TileMode.CLAMP);
		// The shader is set on the chart renderer's paint, so it colors what that paint draws.
		chart.getRenderer().getPaintRender().setShader(linearGradient);
	}

	/**
	 * Names for the S_ mode codes; 7 and any unlisted code both give the walking string.
	 */
	static CharSequence S_exerciseName(Context context, int mode) {
		switch (mode) {
			case 2:
				return context.getString(R.string.exercise_biking);
			case 5:
				return context.getString(R.string.exercise_running);
			case 7:
				return context.getString(R.string.exercise_walking);
			case 10:
				return context.getString(R.string.exercise_badminton);
			case 11:
				return context.getString(R.string.exercise_basketball);
			case 14:
				return context.getString(R.string.exercise_football);
			case 15:
				return context.getString(R.string.exercise_climbing);
			case 16:
				return context.getString(R.string.exercise_ping_pong);
			default:
				return context.getString(R.string.exercise_walking);
		}
	}
	/**
	 * Names for the other mode codes; 1 and 119 both map to walking, and any unlisted code also
	 * falls back to walking.
	 */
	static CharSequence exerciseName(Context context, int mode) {
		switch (mode) {
			case 1:
			case 119:
				return context.getString(R.string.exercise_walking);
			case 7:
				return context.getString(R.string.exercise_running);
			case 9:
				return context.getString(R.string.exercise_climbing);
			case 11:
				return context.getString(R.string.exercise_swimming);
			case 128:
				return context.getString(R.string.exercise_badminton);
			case 129:
				return context.getString(R.string.exercise_basketball);
			case 130:
				return context.getString(R.string.exercise_football);
			case 133:
				return context.getString(R.string.exercise_ping_pong);
			case 136:
				return context.getString(R.string.exercise_biking);
			default:
				return context.getString(R.string.exercise_walking);
		}
	}

	/**
	 * Icon for an S_ mode code; 7 and every unlisted code get the walking icon.
	 */
	static int S_exerciseIconRes(Context context, int mode) {
		switch (mode) {
			case 2:
				return R.drawable.ic_biking;
			case 5:
				return R.drawable.ic_running;
			case 10:
				return R.drawable.ic_badminton;
			case 11:
				return R.drawable.ic_basketball;
			case 14:
				return R.drawable.ic_football;
			case 15:
				return R.drawable.ic_climbing;
			case 16:
				return R.drawable.ic_pingpang;
			default:
				return R.drawable.ic_walking;
		}
	}
	/**
	 * Icon for the other mode codes; 138 has its own icon, while 119 and any unlisted code get the
	 * walking icon.
	 */
	static int exerciseIconRes(Context context, int mode) {
		switch (mode) {
			case 7:
				return R.drawable.ic_running;
			case 9:
				return R.drawable.ic_climbing;
			case 11:
				return R.drawable.ic_swimming;
			case 128:
				return R.drawable.ic_badminton;
			case 129:
				return R.drawable.ic_basketball;
			case 130:
				return R.drawable.ic_football;
			case 133:
				return R.drawable.ic_pingpang;
			case 136:
				return R.drawable.ic_biking;
			case 138:
				return R.drawable.ic_treadmill_running;
			default:
				return R.drawable.ic_walking;
		}
	}
	
	
}
