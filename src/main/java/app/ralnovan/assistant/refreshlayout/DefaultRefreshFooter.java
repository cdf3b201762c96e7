/*
 * A footer view for a pull-up refresh layout. It inflates its child views and, when attributes are
 * given, sets minimum height, arrow and progress drawables, spacing, text sizes and colours, and
 * the refresh-time format. State changes swap the arrow for the progress view and set the title. A
 * finished refresh stops the progress animation, and on success it records the current time and
 * writes it, formatted, into the subtitle. mRefreshState and the text lookups come from
 * FooterSpinner.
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

import app.ralnovan.assistant.refreshlayout.spinner.FooterSpinner;

/**
 * 默认的footer spinner
 */
public class DefaultRefreshFooter extends FooterSpinner {
    /**
     * Milliseconds since the epoch. It stays 0 until a successful refresh or a setLastRefreshTime
     * call.
     */
    private long mLastRefreshTime = 0;
    private boolean mEnableRefreshTime;

    private ImageView mLeftArrowView;
    private ImageView mProgressView;
    private TextView mTitleTextView;
    private TextView mSubtitleTextView;
    /**
     * DateFormat pattern used by updateRefreshTimeText. While it is null, the string resource is
     * used instead.
     */
    private CharSequence textForRefreshTime;

    /**
     * Created only when no progress drawable attribute is given. Otherwise, and with no attributes
     * at all, it stays null and setIndicatorDrawableSize does nothing.
     */
    @Nullable
    private IndicatorDrawable mIndicatorDrawable;

    /**
     * With no attributes, init skips the whole styling block, so neither the 64dp minimum height
     * nor the default indicator is applied.
     */
    public DefaultRefreshFooter(Context context) {
        super(context);
        init(null, 0);
    }

    public DefaultRefreshFooter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public DefaultRefreshFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    protected void init(AttributeSet attrs, int defStyle) {
        // The views must be inflated and looked up before any setter runs, because every setter
        // dereferences them without a null check.
        inflate(getContext(), R.layout.uirefreshlayout_layout_default_footer, this);

        mLeftArrowView = findViewById(R.id.uirefreshlayout_default_footer_imageView);
        mTitleTextView = findViewById(R.id.uirefreshlayout_default_footer_titleTextView);
        mSubtitleTextView = findViewById(R.id.uirefreshlayout_default_footer_subtitleTextView);
        mProgressView = findViewById(R.id.uirefreshlayout_default_footer_progressView);

        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.DefaultRefreshFooter, defStyle, 0);

            int minHeight;
            if (a.hasValue(R.styleable.DefaultRefreshHeader_android_minHeight)) {
                minHeight = a.getDimensionPixelSize(R.styleable.DefaultRefreshHeader_android_minHeight, 0);
                setMinimumHeight(minHeight);
            } else {
                // When no minimum height is given, it defaults to 64dp converted to pixels.
                minHeight = UIRefreshLayout.dp2px(getContext(), 64);
                setMinimumHeight(minHeight);
            }

            if (a.hasValue(R.styleable.DefaultRefreshHeader_spinnerArrowDrawable)) {
                setArrowDrawable(a.getDrawable(R.styleable.DefaultRefreshHeader_spinnerArrowDrawable));
            }

            if (a.hasValue(R.styleable.DefaultRefreshHeader_spinnerProgressDrawable)) {
                setProgressDrawable(a.getDrawable(R.styleable.DefaultRefreshHeader_spinnerProgressDrawable));
            } else {
                mIndicatorDrawable = new IndicatorDrawable(getContext(), IndicatorDrawable.StyleSmall);
                setProgressDrawable(mIndicatorDrawable);

                // The size attribute only affects the default indicator; it is ignored when a
                // custom progress drawable was supplied.
                if (a.hasValue(R.styleable.DefaultRefreshHeader_spinnerIndicatorDrawableSize)) {
                    int size = a.getDimensionPixelSize(R.styleable.DefaultRefreshHeader_spinnerIndicatorDrawableSize, 0);
                    setIndicatorDrawableSize(size);
                }
            }


            if (a.hasValue(R.styleable.DefaultRefreshHeader_spinnerMarginRight)) {
                setSpinnerSpace(
                        a.getDimensionPixelOffset(R.styleable.DefaultRefreshHeader_spinnerMarginRight, 0));
            }

            if (a.hasValue(R.styleable.DefaultRefreshHeader_spinnerTitleTextSize)) {
                setTitleTextSize(
                        a.getDimensionPixelSize(R.styleable.DefaultRefreshHeader_spinnerTitleTextSize, 0));
            }

            if (a.hasValue(R.styleable.DefaultRefreshHeader_spinnerTitleTextColor)) {
                setTitleTextColor(
                        a.getColor(R.styleable.DefaultRefreshHeader_spinnerTitleTextColor, 0));
            }

            if (a.hasValue(R.styleable.DefaultRefreshHeader_spinnerEnableRefreshTime)) {
                setEnableRefreshTime(
                        a.getBoolean(R.styleable.DefaultRefreshHeader_spinnerEnableRefreshTime, false));
            }

            if (a.hasValue(R.styleable.DefaultRefreshHeader_spinnerRefreshTimeMarginTop)) {
                setRefreshTimeMarginTop(
                        a.getDimensionPixelOffset(R.styleable.DefaultRefreshHeader_spinnerRefreshTimeMarginTop, 0));
            }

            if (a.hasValue(R.styleable.DefaultRefreshHeader_spinnerRefreshTimeTextSize)) {
                setRefreshTimeTextSize(
                        a.getDimensionPixelSize(R.styleable.DefaultRefreshHeader_spinnerRefreshTimeTextSize, 0));
            }

            if (a.hasValue(R.styleable.DefaultRefreshHeader_spinnerRefreshTimeTextColor)) {
                setRefreshTimeTextColor(
                        a.getColor(R.styleable.DefaultRefreshHeader_spinnerRefreshTimeTextColor, 0));
            }

            if (a.hasValue(R.styleable.DefaultRefreshHeader_spinnerTextForRefreshTime)) {
                setRefreshTimeTextFormat(
                        a.getText(R.styleable.DefaultRefreshHeader_spinnerTextForRefreshTime));
            } else {
                // Without a format attribute, the resource string becomes the format, so
                // textForRefreshTime is non-null after any attributed inflation.
                setRefreshTimeTextFormat(getResources().getText(R.string.uirefreshlayout_text_lastLoadDate));
            }

            // The TypedArray must be recycled after its values are read.
            a.recycle();
        }
    }

    @Override
    public void onPullingUp(float fraction) {

    }

    @Override
    public void onPullingReleased(float fraction) {

    }

    @Override
    public void onRefreshStateChanged(@UIRefreshState final int state) {
        // Repeating the current state returns early, so arrow animations and the progress
        // animation are not restarted.
        if (mRefreshState == state) {
            return;
        }
        mRefreshState = state;
        switch (state) {
            // NONE hides both indicators but leaves the title text as it was.
            case UIRefreshState.NONE:
                mLeftArrowView.setVisibility(GONE);
                mProgressView.setVisibility(GONE);
                break;
            case UIRefreshState.PULLING_TO_REFRESH:
                mLeftArrowView.setVisibility(VISIBLE);
                // The arrow is animated to 0 degrees while pulling and to 180 degrees once release
                // would trigger a refresh, with the default animation duration.
                mLeftArrowView.animate().rotation(0f);
                mTitleTextView.setText(textForRefreshState(state));
                break;
            case UIRefreshState.RELEASE_TO_REFRESH:
                mLeftArrowView.animate().rotation(180f);
                mTitleTextView.setText(textForRefreshState(state));
                break;
            case UIRefreshState.REFRESHING:
                mLeftArrowView.setVisibility(GONE);
                mProgressView.setVisibility(VISIBLE);

                mTitleTextView.setText(textForRefreshState(state));
                final Drawable progressDrawable = mProgressView.getDrawable();
                if (progressDrawable != null && progressDrawable instanceof Animatable) {
                    ((Animatable) progressDrawable).start();
                } else {
                    // A drawable that cannot animate itself spins the view instead: 3600 degrees
                    // over 10000 ms is ten turns, one per second.
                    mProgressView.animate().rotation(3600f).setDuration(10000).start();
                }
                break;
            case UIRefreshState.REFRESH_FINISHED:
                // Only the title changes here; stopping the spinner is left to onRefreshFinished.
                mTitleTextView.setText(textForRefreshState(state));
                break;
        }
    }

    @Override
    public void onRefreshFinished(int refreshResult) {
        final Drawable progressDrawable = mProgressView.getDrawable();
        if (progressDrawable != null && progressDrawable instanceof Animatable) {
            ((Animatable) progressDrawable).stop();
        } else {
            // Without an Animatable, the view is rotated back to 0 degrees over 300 ms.
            mProgressView.animate().rotation(0f).setDuration(300);
        }
        mTitleTextView.setText(textForRefreshResult(refreshResult));
        // Only a successful result updates the stored time and the subtitle text. The subtitle's
        // visibility is still governed by setEnableRefreshTime.
        if (refreshResult == UIRefreshLayout.RESULT_SUCCESSFULLY) {
            setLastRefreshTime(System.currentTimeMillis());

            if (mLastRefreshTime > 0) {
                updateRefreshTimeText(mLastRefreshTime);
            }
        }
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
        this.mLastRefreshTime = lastRefreshTime;
    }

    /**
     * Formats time with the configured pattern, falling back to the resource string when no
     * pattern was set.
     */
    public void updateRefreshTimeText(long time) {
        mSubtitleTextView.setText(DateFormat.format(textForRefreshTime != null ? textForRefreshTime
                : getResources().getText(R.string.uirefreshlayout_text_lastLoadDate), time));
    }

    /**
     * A null drawable is ignored by the overload below, so the current image is kept.
     */
    public void setArrowDrawable(int id) {
        setArrowDrawable(ContextCompat.getDrawable(getContext(), id));
    }

    public void setArrowDrawable(Drawable drawable) {
        if (drawable != null) {
            mLeftArrowView.setImageDrawable(drawable);
        }
    }

    public void setProgressDrawable(int id) {
        setProgressDrawable(ContextCompat.getDrawable(getContext(), id));
    }

    public void setProgressDrawable(Drawable drawable) {
        if (drawable != null) {
            mProgressView.setImageDrawable(drawable);
        }
    }

    /**
     * Zero or negative values are ignored. The casts require both views to sit in a
     * RelativeLayout, and requestLayout makes the new margins take effect.
     */
    public void setSpinnerSpace(int space) {
        if (space > 0) {
            ((RelativeLayout.LayoutParams) mLeftArrowView.getLayoutParams()).rightMargin = space;
            ((RelativeLayout.LayoutParams) mProgressView.getLayoutParams()).rightMargin = space;
            requestLayout();
        }
    }

    /**
     * The size is in pixels, not sp, and values of 0 or less are ignored.
     */
    public void setTitleTextSize(int size) {
        if (size > 0) {
            mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * A colour of 0 is treated as unset, so fully transparent black cannot be applied through this
     * method.
     */
    public void setTitleTextColor(int color) {
        if (color != 0) {
            mTitleTextView.setTextColor(color);
        }
    }

    public boolean isEnableRefreshTime() {
        return mEnableRefreshTime;
    }

    /**
     * The flag starts false, so calling this with false before ever enabling it leaves the
     * subtitle at its layout visibility.
     */
    public void setEnableRefreshTime(boolean enable) {
        if (mEnableRefreshTime != enable) {
            mEnableRefreshTime = enable;
            if (mEnableRefreshTime) {
                mSubtitleTextView.setVisibility(VISIBLE);
            } else {
                mSubtitleTextView.setVisibility(GONE);
            }
        }
    }

    /**
     * The cast requires the subtitle to sit in a LinearLayout. Zero or negative values are
     * ignored.
     */
    public void setRefreshTimeMarginTop(int size) {
        if (size > 0) {
            ((LinearLayout.LayoutParams) mSubtitleTextView.getLayoutParams()).topMargin = size;
            requestLayout();
        }
    }

    public void setRefreshTimeTextSize(int size) {
        if (size > 0) {
            mSubtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setRefreshTimeTextColor(int color) {
        if (color != 0) {
            mSubtitleTextView.setTextColor(color);
        }
    }

    /**
     * A null or empty text keeps the previous format.
     */
    public void setRefreshTimeTextFormat(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            textForRefreshTime = text;
        }
    }

    @Nullable
    public IndicatorDrawable getIndicatorDrawable() {
        return mIndicatorDrawable;
    }

    /**
     * Ignored when the size is 0 or less, or when the default indicator was never created.
     */
    public void setIndicatorDrawableSize(int size) {
        if (size > 0 && mIndicatorDrawable != null) {
            mIndicatorDrawable.setIntrinsicSize(size);
        }
    }
}
