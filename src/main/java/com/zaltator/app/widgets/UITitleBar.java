/*
 * A title bar that stacks three TextViews in a FrameLayout, each tagged with its bit, TITLE, LEFT
 * or RIGHT. A click on any of them reaches the delegate with that bit, and setTitleBarStyle uses
 * the same bits to choose which views show.
 */
package com.zaltator.app.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ralnovan.assistant.utils.DimensionUtils;
import app.ralnovan.assistant.utils.StatusBarUtils;

/**
 * 页面标题栏：左侧按钮、标题、右侧按钮。
 * 点击类型与样式的位：1 标题，2 左侧按钮，4 右侧按钮。
 */
public class UITitleBar extends FrameLayout implements View.OnClickListener {
    public interface ITitleBarDelegate {
        void didClickedTitle(View titleBar, int clickedType);
    }

    public static final int TITLE = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 4;

    private final TextView mMainTitle;
    private final TextView mLeftTitle;
    private final TextView mRightTitle;
    private final int mBarHeight;
    private ITitleBarDelegate mDelegate;

    public UITitleBar(Context context) {
        this(context, null);
    }

    public UITitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set before addTitle runs, since each child's height comes from it.
        mBarHeight = DimensionUtils.dp2px(context, 48);
        setMinimumHeight(mBarHeight);
        mMainTitle = addTitle(Gravity.CENTER, TITLE);
        // Without a unit, setTextSize takes sp.
        mMainTitle.setTextSize(17);
        mLeftTitle = addTitle(Gravity.START | Gravity.CENTER_VERTICAL, LEFT);
        mRightTitle = addTitle(Gravity.END | Gravity.CENTER_VERTICAL, RIGHT);
        // Entries 0 and 1 of the UITitleBar styleable give the left and right texts; the array is
        // recycled once read.
        android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, com.shirajo.ctfit.R.styleable.UITitleBar);
        mLeftTitle.setText(a.getText(0));
        mRightTitle.setText(a.getText(1));
        a.recycle();
    }

    private TextView addTitle(int gravity, int type) {
        TextView textView = new TextView(getContext());
        textView.setTag(type);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        int padding = DimensionUtils.dp2px(getContext(), 12);
        textView.setPadding(padding, 0, padding, 0);
        textView.setOnClickListener(this);
        // Bottom gravity keeps each child in the bottom 48dp band when setFillStatusBar adds top
        // padding.
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, mBarHeight, gravity | Gravity.BOTTOM));
        return textView;
    }

    public void setTitleBarDelegate(ITitleBarDelegate delegate) {
        mDelegate = delegate;
    }

    public void setFillStatusBar(boolean fillStatusBar) {
        // True adds the status bar height as top padding and grows the minimum height by the same
        // amount; false removes both.
        int statusBarHeight = fillStatusBar ? StatusBarUtils.getStatusBarHeight(getContext()) : 0;
        setPadding(getPaddingLeft(), statusBarHeight, getPaddingRight(), getPaddingBottom());
        setMinimumHeight(mBarHeight + statusBarHeight);
    }

    /** 按位显示标题、左侧按钮、右侧按钮 */
    public void setTitleBarStyle(int style) {
        // TITLE | LEFT = 3 shows the title and left button and hides the right one; 7 shows all
        // three.
        mMainTitle.setVisibility((style & TITLE) != 0 ? VISIBLE : GONE);
        mLeftTitle.setVisibility((style & LEFT) != 0 ? VISIBLE : GONE);
        mRightTitle.setVisibility((style & RIGHT) != 0 ? VISIBLE : GONE);
    }

    public void setMainTitleText(CharSequence text) {
        mMainTitle.setText(text);
    }

    public void setLeftTitleText(CharSequence text) {
        mLeftTitle.setText(text);
    }

    public void setLeftTitleDrawable(int resId) {
        mLeftTitle.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), resId), null, null, null);
    }

    public void setRightTitleText(CharSequence text) {
        mRightTitle.setText(text);
    }

    public void setRightTitleDrawable(Drawable drawable) {
        mRightTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    @Override
    public void onClick(View v) {
        if (mDelegate != null) {
            // The tag is the bit set in addTitle, so the delegate receives 1, 2 or 4; with no
            // delegate the click is dropped.
            mDelegate.didClickedTitle(this, (int) v.getTag());
        }
    }
}
