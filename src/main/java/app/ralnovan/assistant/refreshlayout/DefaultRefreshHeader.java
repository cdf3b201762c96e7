/*
 * Builds a pull-to-refresh header view. init inflates a layout holding an arrow image, a progress
 * image, a title and a hidden subtitle, then applies the styled attributes through the same public
 * setters that code can call. The inherited refresh machinery then drives it through two
 * callbacks: onRefreshStateChanged swaps the arrow and progress images and sets the title from
 * textForRefreshState. onRefreshFinished stops the progress animation, shows textForRefreshResult
 * and, on success, stamps the current time into the subtitle. The state these calls share is the
 * mRefreshState guard, the last refresh time and the date pattern.
 */
package app.ralnovan.assistant.refreshlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.ralnovan.assistant.refreshlayout.spinner.HeaderSpinner;

public class DefaultRefreshHeader extends HeaderSpinner {

    private TextView mTitleTextView;
    private TextView mSubtitleTextView;
    private ImageView mLeftArrowView;
    private ImageView mProgressView;

    /**
     * Set only when no progress-drawable attribute is given; otherwise it stays null,
     * getIndicatorDrawable returns null and setIndicatorDrawableSize does nothing.
     */
    private IndicatorDrawable mIndicatorDrawable;
    /**
     * Pattern handed to DateFormat.format when the subtitle shows the last refresh time;
     * setRefreshTimeTextFormat rejects null or empty values, so the previous pattern survives
     * them.
     */
    private CharSequence textForRefreshTimeFormat;

    /**
     * Starts false, matching the subtitle being hidden in init, so setEnableRefreshTime only has
     * to touch visibility when the value really changes.
     */
    private boolean mEnableRefreshTime;
    /**
     * Epoch milliseconds of the last successful refresh; 0 means none has been recorded yet.
     */
    private long mLastRefreshTime = 0;

    public DefaultRefreshHeader(Context context) {
        super(context);
        init(null, 0);
    }

    public DefaultRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public DefaultRefreshHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * The inflate has to come first because every setter called below reaches into the views it
     * creates, and the TypedArray must be recycled at the end. Each attribute is applied only when
     * present, so absent ones keep the values from the inflated layout.
     */
    protected void init(AttributeSet attrs, int defStyleAttr) {
        inflate(getContext(), R.layout.uirefreshlayout_layout_default_header, this);

        mLeftArrowView = findViewById(R.id.uirefreshlayout_default_header_imageView);
        mTitleTextView = findViewById(R.id.uirefreshlayout_default_header_titleTextView);
        mSubtitleTextView = findViewById(R.id.uirefreshlayout_default_header_subtitleTextView);
        mSubtitleTextView.setVisibility(GONE);
        mProgressView = findViewById(R.id.uirefreshlayout_default_header_progressView);


        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.DefaultRefreshHeader, defStyleAttr, 0);
        //set header minimum height
        if (ta.hasValue(R.styleable.DefaultRefreshHeader_android_minHeight)) {
            int minHeight = ta.getDimensionPixelSize(R.styleable.DefaultRefreshHeader_android_minHeight, 0);
            setMinimumHeight(minHeight);
        } else {
            // Without an explicit android:minHeight the header falls back to 64dp converted to
            // pixels for this display.
            setMinimumHeight(UIRefreshLayout.dp2px(getContext(), 64));
        }
        //set arrow drawable
        if (ta.hasValue(R.styleable.DefaultRefreshHeader_spinnerArrowDrawable)) {
            Drawable arrowDrawable = ta.getDrawable(R.styleable.DefaultRefreshHeader_spinnerArrowDrawable);
            setArrowDrawable(arrowDrawable);
        }
        //set progress drawable
        if (ta.hasValue(R.styleable.DefaultRefreshHeader_spinnerProgressDrawable)) {
            Drawable progressDrawable = ta.getDrawable(R.styleable.DefaultRefreshHeader_spinnerProgressDrawable);
            setProgressDrawable(progressDrawable);
        } else {
            // A custom progress drawable wins; otherwise the built-in small indicator is
            // installed, and only then is the size attribute read, since it targets that indicator
            // alone.
            mIndicatorDrawable = new IndicatorDrawable(getContext(), IndicatorDrawable.StyleSmall);
            setProgressDrawable(mIndicatorDrawable);
            if (ta.hasValue(R.styleable.DefaultRefreshHeader_spinnerIndicatorDrawableSize)) {
                setIndicatorDrawableSize(ta.getDimensionPixelSize(R.styleable.DefaultRefreshHeader_spinnerIndicatorDrawableSize, 0));
            }
        }
        //设置图片和文字的间距
        if (ta.hasValue(R.styleable.DefaultRefreshHeader_spinnerMarginRight)) {
            // setSpinnerSpace ignores zero or negative offsets, so such values leave the inflated
            // margins untouched.
            int space = ta.getDimensionPixelOffset(R.styleable.DefaultRefreshHeader_spinnerMarginRight, 0);
            setSpinnerSpace(space);
        }
        //设置标题文字的大小
        if (ta.hasValue(R.styleable.DefaultRefreshHeader_spinnerTitleTextSize)) {
            int titleTextSize = ta.getDimensionPixelSize(R.styleable.DefaultRefreshHeader_spinnerTitleTextSize, 0);
            setTitleTextSize(titleTextSize);
        }
        //设置标题文字的颜色
        if (ta.hasValue(R.styleable.DefaultRefreshHeader_spinnerTitleTextColor)) {
            int textColor = ta.getColor(R.styleable.DefaultRefreshHeader_spinnerTitleTextColor, 0);
            setTitleTextColor(textColor);
        }
        //设置是否显示刷新时间
        if (ta.hasValue(R.styleable.DefaultRefreshHeader_spinnerEnableRefreshTime)) {
            // The false default is never used because hasValue was checked first; true makes the
            // subtitle visible.
            boolean enableRefreshTime = ta.getBoolean(R.styleable.DefaultRefreshHeader_spinnerEnableRefreshTime, false);
            setEnableRefreshTime(enableRefreshTime);
        }
        //修改刷新时间的上边距
        if (ta.hasValue(R.styleable.DefaultRefreshHeader_spinnerRefreshTimeMarginTop)) {
            int refreshTimeMarginTop = ta.getDimensionPixelOffset(R.styleable.DefaultRefreshHeader_spinnerRefreshTimeMarginTop, 0);
            setRefreshTimeMarginTop(refreshTimeMarginTop);
        }
        //设置刷新时间文字的大小
        if (ta.hasValue(R.styleable.DefaultRefreshHeader_spinnerRefreshTimeTextSize)) {
            int refreshTimeTextSize = ta.getDimensionPixelSize(R.styleable.DefaultRefreshHeader_spinnerRefreshTimeTextSize, 0);
            setRefreshTimeTextSize(refreshTimeTextSize);
        }
        //设置刷新时间文字的颜色
        if (ta.hasValue(R.styleable.DefaultRefreshHeader_spinnerRefreshTimeTextColor)) {
            int textColor = ta.getColor(R.styleable.DefaultRefreshHeader_spinnerRefreshTimeTextColor, 0);
            setRefreshTimeTextColor(textColor);
        }
        //设置刷新时间的文字数据
        if (ta.hasValue(R.styleable.DefaultRefreshHeader_spinnerTextForRefreshTime)) {
            CharSequence refreshTime = ta.getText(R.styleable.DefaultRefreshHeader_spinnerTextForRefreshTime);
            setRefreshTimeTextFormat(refreshTime);
        } else {
            // Falls back to the string resource so the subtitle has a pattern even when the
            // attribute is absent.
            setRefreshTimeTextFormat(getResources().getText(R.string.uirefreshlayout_text_lastUpdateDate));
        }

        // Returns the TypedArray to the framework; no attribute may be read after this.
        ta.recycle();
    }


    @Override
    public void onRefreshStateChanged(@UIRefreshState int state) {
        // Ignores repeated reports of the same state, so arrow animations, progress start and
        // title text are not redone on every callback during a drag.
        if (mRefreshState == state) return;
        mRefreshState = state;
        switch (state) {
            case UIRefreshState.NONE:
                // Only visibility is reset here; the title keeps its last text until the next
                // pulling state sets it.
                mLeftArrowView.setVisibility(GONE);
                mProgressView.setVisibility(GONE);
                break;
            case UIRefreshState.PULLING_TO_REFRESH:
                mLeftArrowView.setVisibility(VISIBLE);
                // Turns the arrow back to its drawn orientation when the user drags back from the
                // release point; RELEASE_TO_REFRESH turns it 180 degrees.
                mLeftArrowView.animate().rotation(0);
                mTitleTextView.setText(textForRefreshState(state));
                break;
            case UIRefreshState.RELEASE_TO_REFRESH:
                mLeftArrowView.animate().rotation(180);
                mTitleTextView.setText(textForRefreshState(state));
                break;
            case UIRefreshState.REFRESHING:
                mLeftArrowView.setVisibility(GONE);
                mProgressView.setVisibility(VISIBLE);
                mTitleTextView.setText(textForRefreshState(state));
                Drawable drawable = mProgressView.getDrawable();
                // IndicatorDrawable implements Animatable, so the default progress drawable starts
                // its own animator here; any other drawable falls back to rotating the view to
                // 3600 degrees over 10 seconds, ten turns at one per second.
                if (drawable != null && drawable instanceof Animatable) {
                    ((Animatable) drawable).start();
                } else {
                    mProgressView.animate().rotation(3600).setDuration(10000).start();
                }
                break;
            case UIRefreshState.REFRESH_FINISHED:
                mTitleTextView.setText(textForRefreshState(state));
                break;
        }
    }


    @Override
    public void onRefreshFinished(int result) {
        // Undoes what REFRESHING started: the Animatable is stopped, or the view spin is animated
        // back to 0 so the next refresh again rotates from 0 up to 3600.
        Drawable drawable = mProgressView.getDrawable();
        if (drawable != null && drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        } else {
            mProgressView.animate().rotation(0).setDuration(300);
        }
        mTitleTextView.setText(textForRefreshResult(result));

        //show refresh time
        if (result == UIRefreshLayout.RESULT_SUCCESSFULLY) {
            setLastRefreshTime(System.currentTimeMillis());
            if (mLastRefreshTime > 0) {
                updateRefreshTimeText(mLastRefreshTime);
            }
        }
    }

    @Override
    public void onPullingDown(float fraction) {
    }

    @Override
    public void onPullingReleased(float fraction) {
    }


    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public TextView getSubtitleTextView() {
        return mSubtitleTextView;
    }

    public ImageView getLeftArrowView() {
        return mLeftArrowView;
    }

    public ImageView getProgressView() {
        return mProgressView;
    }

    public long getLastRefreshTime() {
        return mLastRefreshTime;
    }

    public void setLastRefreshTime(long lastRefreshTime) {
        mLastRefreshTime = lastRefreshTime;
    }

    /**
     * Formats the given epoch milliseconds with the current pattern; for example, the pattern
     * "kk:mm" and a refresh at 14:05 local time give 14:05.
     */
    public void updateRefreshTimeText(long refreshTime) {
        mSubtitleTextView.setText(DateFormat.format(textForRefreshTimeFormat, refreshTime));
    }
    /**
     * Resolves a drawable resource id and delegates; a null drawable leaves the current arrow
     * image in place.
     */
    public void setArrowDrawable(int id) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), id);
        setArrowDrawable(drawable);
    }

    public void setArrowDrawable(Drawable drawable) {
        if (drawable != null) {
            mLeftArrowView.setImageDrawable(drawable);
        }
    }

    /**
     * Same as the arrow variant: resolve, delegate, and keep the current image when the drawable
     * is null.
     */
    public void setProgressDrawable(int id) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), id);
        setProgressDrawable(drawable);
    }

    public void setProgressDrawable(Drawable drawable) {
        if (drawable != null) {
            mProgressView.setImageDrawable(drawable);
        }
    }

    /**
     * The arrow and progress images get the same right margin, so the gap to the text is the same
     * whichever one the state shows. The casts require both to sit in a RelativeLayout, else a
     * ClassCastException is thrown. Values of 0 or less are ignored, so a margin cannot be reset
     * to 0 here.
     */
    public void setSpinnerSpace(int space) {
        if (space > 0) {
            RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) mLeftArrowView.getLayoutParams();
            arrowParams.rightMargin = space;
            RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) mProgressView.getLayoutParams();
            progressParams.rightMargin = space;
            requestLayout();
        }
    }

    /**
     * @param textSize the text size in px
     */
    public void setTitleTextSize(int textSize) {
        // Applied in raw pixels, not sp, so callers pass converted sizes; 0 or less is ignored.
        if (textSize > 0)
            mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * @param color the color of text
     */
    public void setTitleTextColor(int color) {
        // 0 counts as unset, so fully transparent black cannot be applied through this setter.
        if (color != 0)
            mTitleTextView.setTextColor(color);
    }

    public boolean isEnableRefreshTime() {
        return mEnableRefreshTime;
    }

    /**
     * Visibility changes only when the flag really changes, keeping it in step with the field from
     * init onward.
     */
    public void setEnableRefreshTime(boolean enableLastRefreshTime) {
        if (mEnableRefreshTime != enableLastRefreshTime) {
            mEnableRefreshTime = enableLastRefreshTime;
            if (mEnableRefreshTime) {
                mSubtitleTextView.setVisibility(VISIBLE);
            } else {
                mSubtitleTextView.setVisibility(GONE);
            }
        }
    }

    public void setRefreshTimeMarginTop(int marginTop) {
        if (marginTop > 0) {
            // The cast requires the subtitle to sit in a LinearLayout; a margin of 0 or less is
            // ignored.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mSubtitleTextView.getLayoutParams();
            layoutParams.topMargin = marginTop;
            requestLayout();
        }
    }

    /**
     * @param refreshTimeTextSize the text size in px
     */
    public void setRefreshTimeTextSize(int refreshTimeTextSize) {
        // Pixels, as in setTitleTextSize; 0 or less is ignored.
        if (refreshTimeTextSize > 0)
            mSubtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, refreshTimeTextSize);
    }

    /**
     * @param refreshTimeTextColor the color of text
     */
    public void setRefreshTimeTextColor(int refreshTimeTextColor) {
        // 0 is ignored, as in setTitleTextColor.
        if (refreshTimeTextColor != 0)
            mSubtitleTextView.setTextColor(refreshTimeTextColor);
    }

    /**
     * @param refreshTimeTextFormat pattern passed to {@link DateFormat#format(CharSequence, long)}
     */
    public void setRefreshTimeTextFormat(CharSequence refreshTimeTextFormat) {
        if (!TextUtils.isEmpty(refreshTimeTextFormat)) {
            textForRefreshTimeFormat = refreshTimeTextFormat;
        }
    }

    @Nullable
    public IndicatorDrawable getIndicatorDrawable() {
        return mIndicatorDrawable;
    }

    public void setIndicatorDrawableSize(int size) {
        // Has effect only with the built-in indicator; the size becomes both the intrinsic width
        // and height of that drawable.
        if (size > 0 && mIndicatorDrawable != null) {
            mIndicatorDrawable.setIntrinsicSize(size);
        }
    }
}
