/*
 * A horizontal row that shows a title, a progress bar and a count, inflated from
 * view_sport_statistic_item and set up from XML attributes or setters. Every constructor calls
 * initWithAttrs, which inflates the children before any attribute is applied.
 */
package com.zaltator.app.fragments.exercise;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltator.app.assistant.ColorUtils;
import com.zaltator.app.assistant.Dimens;
import com.zaltator.protocol.util.StringUtils;
import com.shirajo.ctfit.R;

public class ExerciseStatisticItem extends LinearLayout {

	private TextView mTitleTextView;
	private ProgressBar mProgressBar;
	private TextView mCountTextView;

	/**
	 * Placed before the number in setCount, so a count of 5 shows as x5.
	 */
	private String mTimesUnit = "x";

	public ExerciseStatisticItem(Context context) {
		super(context);
		initWithAttrs(context, null, 0);
	}

	public ExerciseStatisticItem(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initWithAttrs(context, attrs, 0);
	}

	public ExerciseStatisticItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initWithAttrs(context, attrs, defStyleAttr);
	}

	private void initWithAttrs(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// 6 dp of padding at top and bottom, 16 dp at left and right.
		int padding = Dimens.dp2px(context, 6);
		int margin16 = Dimens.dp16(context);
		setPadding(margin16, padding, margin16, padding);

		inflate(context, R.layout.view_sport_statistic_item, this);
		mTitleTextView = findViewById(R.id.sportStatisticItem_tv_title);
		mProgressBar = findViewById(R.id.sportStatisticItem_progressBar);
		mCountTextView = findViewById(R.id.sportStatisticItem_tv_count);

		if (attrs != null) {
			// 属性下标按 R.styleable.ExerciseStatisticItem 的顺序
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExerciseStatisticItem);
			// Each styled attribute is applied only when present, and a title size that resolves
			// to 0 pixels is ignored.
			if (typedArray.hasValue(3)) {
				setTitle(typedArray.getText(3));
			}
			if (typedArray.hasValue(1)) {
				setTitleTextColor(typedArray.getColor(1, 0));
			}
			if (typedArray.hasValue(0)) {
				int dimension = typedArray.getDimensionPixelSize(0, 0);
				if (dimension != 0) {
					setTitleTextSize(dimension);
				}
			}
			if (typedArray.hasValue(4)) {
				setProgressBarTint(typedArray.getColorStateList(4));
			}
			// Progress is applied whenever attributes are given, with a default of 0.
			int progress = typedArray.getInt(2, 0);
			setProgress(progress);
			// After recycle the TypedArray must not be read again.
			typedArray.recycle();
		}
	}

	public void setTitle(CharSequence title) {
		if (mTitleTextView != null) {
			mTitleTextView.setText(title);
		}
	}

	public void setTitleTextSize(int pixelSize) {
		if (mTitleTextView != null) {
			// The size is taken as raw pixels, not sp, matching the pixel size read from the
			// attribute.
			mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);
		}
	}

	public void setTitleTextColor(int color) {
		// 0 counts as unset, so a fully transparent color cannot be applied through this method.
		if (mTitleTextView != null && color != 0) {
			mTitleTextView.setTextColor(color);
		}
	}

	public void setCount(int count) {
		mCountTextView.setText(StringUtils.format("%s%d", this.mTimesUnit, count));
	}

	public void setProgress(int progress) {
		if (mProgressBar != null) {
			mProgressBar.setProgress(progress);
		}
	}

	public void setProgressBarTint(int color) {
		// ColorUtils.colors turns the single color into the tint list the bar needs.
		mProgressBar.setProgressTintList(ColorUtils.colors(color));
	}

	public void setProgressBarTint(ColorStateList tintList) {
		if (mProgressBar != null && tintList != null) {
			mProgressBar.setProgressTintList(tintList);
		}
	}
}
