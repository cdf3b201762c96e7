/*
 * A table row that shows a title and the picker's detail text, and opens a wheel picker beneath
 * them when tapped. createLayoutForCustom builds the title/detail row and the picker. The
 * constructors then shrink the picker to height 1, hide it and route clicks to onCellClicked,
 * which animates its height open or shut. Picks flow from the picker delegate into the
 * PickerCellModel and come back out as detail text. The lock flag stays true while either
 * animation runs, and picks reported during that time are ignored.
 */
package com.zaltator.app.cells;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.zaltator.app.widgets.UIPickerView;
import com.shirajo.ctfit.R;

public class PickerTableViewCell extends UITableViewCell<PickerCellModel> implements UIPickerView.DWPickerViewDelegate
{
    /**
     * Same id as PickerCellModel's viewType, so models of that type pair with this cell.
     */
    public static final int VIEW_TYPE = R.id.cell_viewType_picker;

    public static PickerTableViewCell newInstance(Context context)
    {
        // The cell is built in code rather than inflated; its layout comes from
        // createLayoutForCustom.
        return new PickerTableViewCell(context);
    }

    public PickerTableViewCell(Context context)
    {
        super(context);
        initialize();
    }

    public PickerTableViewCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    public PickerTableViewCell(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private UIPickerView mPickerView;
    /**
     * isCollapsed decides which animation a tap starts; it changes only when an animation ends.
     */
    private boolean      isCollapsed;
    private boolean      lock;

    /**
     * Starts collapsed: hidden and 1 pixel tall, which is where the expand animation begins and
     * the collapse animation ends.
     */
    private void initialize()
    {
        mPickerView.setDelegate(this);
        mPickerView.setVisibility(GONE);
        mPickerView.getLayoutParams().height = 1;
        isCollapsed = true;

        // The overridden setOnClickListener ignores callers, so the internal listener goes through super.
        super.setOnClickListener(internalClickListener);
    }

    /**
     * Instance field initializers run right after the super constructor, so this listener already
     * exists when initialize passes it on.
     */
    private OnClickListener internalClickListener = new OnClickListener() {
        @Override
        public void onClick(View v)
        {
            onCellClicked();
        }
    };

    @Override
    public void setOnClickListener(@Nullable OnClickListener l)
    {

    }

    @Override
    protected void createLayoutForCustom()
    {
        // Title and detail share a row; the picker sits below it.
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        // A generated id lets the picker be placed BELOW this row.
        relativeLayout.setId(View.generateViewId());
        relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The minimum height is the content view's minimum less its vertical padding, so the title
        // row alone fills the collapsed cell.
        relativeLayout.setMinimumHeight(mContentView.getMinimumHeight() - mContentView.getPaddingTop() - mContentView.getPaddingBottom());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mContentView.addView(relativeLayout, layoutParams);

        mTitleTextView = super.newTitleTextView();
        mDetailTextView = super.newDetailTextView();

        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        relativeLayout.addView(mTitleTextView, titleLayoutParams);

        RelativeLayout.LayoutParams detailLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        detailLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        relativeLayout.addView(mDetailTextView, detailLayoutParams);

        mPickerView = new UIPickerView(getContext());
        RelativeLayout.LayoutParams pickerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pickerLayoutParams.addRule(RelativeLayout.BELOW, relativeLayout.getId());
        mContentView.addView(mPickerView, pickerLayoutParams);
    }

    @Override
    protected void setModelInternal(PickerCellModel model)
    {
        super.setModelInternal(model);

        // Options are applied before rows so the picker has columns to select in.
        if (model != null) {
            if (model.optionsArray != null) {
                mPickerView.setupOptionsArray(model.optionsArray);
            }
            if (model.selectedRows != null) {
                mPickerView.setSelectedRows(model.selectedRows);
            }
        }
    }

    /**
     * Picker delegate callback, ignored with no model or while an animation holds the lock;
     * otherwise the model records the pick and the detail text is recomputed from it.
     */
    @Override
    public void didSelectedRowInComponent(int row, int component)
    {
        if (mModel != null && !lock) {
            mModel.didSelectedRowInComponent(row, component);

            updateDetailText();
        }
    }

    public void updateDetailText()
    {
        if (mModel != null) {
            mDetailTextView.setText(mModel.getDetailText());
        }
    }

    /**
     * Toggles between expanding and collapsing, based on isCollapsed.
     */
    public void onCellClicked()
    {
        if (isCollapsed) {
            animToExpand();
        } else {
            animToCollapse();
        }
    }

    private void animToExpand()
    {
        lock = true;
        // Measures the picker to find the height the expand animation grows to.
        ViewGroup.LayoutParams layoutParams = mPickerView.getLayoutParams();
        mPickerView.measure(layoutParams.width, layoutParams.height);
        int measuredHeight = mPickerView.getMeasuredHeight();
        mPickerView.setVisibility(View.VISIBLE);
        // Grows the height from 1 to the measured height over 200 ms with deceleration, rewriting
        // the layout params on each frame.
        ValueAnimator anim = ValueAnimator.ofInt(1, measuredHeight);
        anim.setDuration(200);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                ViewGroup.LayoutParams lp = mPickerView.getLayoutParams();
                lp.height = (int) animation.getAnimatedValue();
                mPickerView.setLayoutParams(lp);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                isCollapsed = false;
                lock = false;

                // Once fully open, the picker is set to the model's selected rows again.
                mPickerView.setSelectedRows(mModel.selectedRows);
            }
        });
        anim.start();
    }

    private void animToCollapse()
    {
        lock = true;
        // Shrinks from the last measured height back to 1, then hides the picker and marks the
        // cell collapsed when the animation ends.
        ValueAnimator anim = ValueAnimator.ofInt(mPickerView.getMeasuredHeight(), 1);
        anim.setDuration(200);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                ViewGroup.LayoutParams lp = mPickerView.getLayoutParams();
                lp.height = (int) animation.getAnimatedValue();
                mPickerView.setLayoutParams(lp);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                mPickerView.setVisibility(View.GONE);
                isCollapsed = true;
                lock = false;
            }
        });
        anim.start();
    }
}
