/*
 * A Toolbar subclass that, unless system style is on, draws its own centered title and subtitle
 * column and optional back, left and right buttons, each a text or icon button added as a child
 * layout. Every button or title setter stores the value, then calls an enable method with a
 * "should enable" check; that method lazily creates, re-attaches or removes the child view before
 * the setter pushes text or drawable into it. New center text views copy the Toolbar's own text
 * appearance and color, read from its private fields by reflection, so the overridden Toolbar
 * setters keep both in step. The mUseSystemStyle flag is shared by all of this: when set, XML
 * button attributes are skipped, no custom buttons are enabled, and title and subtitle calls fall
 * through to Toolbar. The bar also shows or hides itself with an optional animation and can pad
 * itself under the status bar.
 */
package app.ralnovan.assistant.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.ralnovan.assistant.R;
import app.ralnovan.assistant.utils.AttributeUtils;
import app.ralnovan.assistant.utils.StatusBarUtils;

import java.lang.reflect.Field;

/**
 * The start-side action row is added as a child during construction; the center column and the
 * end-side row are added only when first needed, so their position among the Toolbar's children
 * follows the order of first use.
 */
public class NavigationBar extends Toolbar {

    /**
     * In sp, because TextView.setTextSize(float) takes scaled pixels; every button built by
     * newActionButton starts at this size until a per-button size setter changes it.
     */
    private static final int DEFAULT_ACTION_TEXT_SIZE = 17;

    /**
     * Logical visibility, flipped at the start of show or hide; during an animated hide it is
     * already true while the view is still VISIBLE.
     */
    private boolean mHidden = false;
    /**
     * Base minimum height captured at the end of initWithAttrs, before any status bar space is
     * added; setFillStatusBar adds to it or restores it.
     */
    private int mDefaultMinHeight = 0;

    /**
     * Vertical column holding the title and subtitle views; once built it is kept, and only its
     * text views are removed and rebuilt.
     */
    private LinearLayout mCenterLayout;
    private CharSequence mCenterTitle = null;
    /**
     * Title size in sp; 0 means the size comes from the Toolbar title text appearance.
     */
    private int mCenterTitleTextSize = 0;
    private AppCompatTextView mTitleTextView;
    private CharSequence mCenterSubtitle = null;
    private int mCenterSubtitleTextSize = 0;
    private AppCompatTextView mSubtitleTextView;
    /**
     * Gap in px between the back icon and its text, applied only at the moment the back button is
     * created.
     */
    private int mBackButtonDrawablePadding = dp2px(0);
    private CharSequence mBackButtonTitle;
    private Drawable mBackButtonDrawable;
    private AppCompatButton mBackButton;
    private ColorStateList mBackButtonTextColors = null;
    /**
     * Start-side row built in init; it holds the back button at index 0, then the left button and
     * any button added through addLeftButton.
     */
    private ActionLayout
            mLeftActionLayout;
    /**
     * End-side row that exists only while the right button is enabled; it is laid out
     * right-to-left so the first child added sits nearest the end edge.
     */
    private ActionLayout
            mRightActionLayout;
    private CharSequence mRightButtonTitle;
    private Drawable mRightButtonDrawable;
    private AppCompatButton mRightButton;
    private ColorStateList mRightButtonTextColors = null;
    private CharSequence mLeftButtonTitle;
    private Drawable mLeftButtonDrawable;
    private AppCompatButton mLeftButton;
    private ColorStateList mLeftButtonTextColors = null;

    /**
     * When true, XML button attributes are skipped, every shouldEnable check returns false, and
     * title and subtitle calls are routed to Toolbar instead of the center column.
     */
    private boolean mUseSystemStyle = false;
    /**
     * Whether the status bar height is currently added to the top padding and the minimum height.
     */
    private boolean mFillStatusBar = false;

    public NavigationBar(Context context) {
        super(context);
        initWithAttrs(null, 0);
    }

    public NavigationBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initWithAttrs(attrs, 0);
    }

    public NavigationBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWithAttrs(attrs, defStyleAttr);
    }

    // Toolbar keeps its text appearance private, so it is read via reflection.
    int getTitleTextAppearance() {
        // 0 is returned when the field can't be read, and callers treat 0 as no appearance to
        // apply.
        int titleTextAppearance = 0;
        try {
            Field field = Toolbar.class.getDeclaredField("mTitleTextAppearance");
            field.setAccessible(true);
            titleTextAppearance = field.getInt(this);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return titleTextAppearance;
    }

    int getSubtitleTextAppearance() {
        int subtitleTextAppearance = 0;
        try {
            Field field = Toolbar.class.getDeclaredField("mSubtitleTextAppearance");
            field.setAccessible(true);
            subtitleTextAppearance = field.getInt(this);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return subtitleTextAppearance;
    }

    /**
     * Toolbar may hold the color as a ColorStateList or as a plain int; an int is wrapped, e.g.
     * 0xFFFFFFFF becomes a single-color list, while 0, any other type or any reflection failure
     * returns null, and callers then fall back to white.
     */
    private ColorStateList getToolbarTextColor(String fieldName) {
        try {
            Field field = Toolbar.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            Object value = field.get(this);
            if (value instanceof ColorStateList) {
                return (ColorStateList) value;
            }
            if (value instanceof Integer && (Integer) value != 0) {
                return ColorStateList.valueOf((Integer) value);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initWithAttrs(@Nullable AttributeSet attrs, int defStyleAttr) {
        // The start row has to exist before any back or left button setter below runs, because
        // those add children to it without a null check.
        enableLeftActionLayout(true);
        setPopupTheme(R.style.ASNavigationBarPopupTheme);

        boolean navigationBarBackgroundSet = false;
        // Read before the attributes so it can serve as the background when XML gives none.
        int primaryColor = AttributeUtils.fetchAttributeColor(
                getContext(), R.attr.colorPrimary);

        if (attrs != null) {
            // Passing defStyleAttr lets a theme style supply defaults; the array is recycled after
            // all reads below.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.NavigationBar, defStyleAttr, 0);
            mUseSystemStyle = typedArray.getBoolean(
                    R.styleable.NavigationBar_useSystemStyle, mUseSystemStyle);

            navigationBarBackgroundSet = typedArray
                    .hasValue(R.styleable.NavigationBar_android_background);
            // Title and subtitle default to white unless XML sets a color; going through the
            // overridden setters also stores white in the Toolbar fields that later title views
            // read by reflection.
            if (!typedArray.hasValue(R.styleable.NavigationBar_titleTextColor)) {
                setTitleTextColor(Color.WHITE);
            }

            if (!typedArray.hasValue(R.styleable.NavigationBar_subtitleTextColor)) {
                setSubtitleTextColor(Color.WHITE);
            }
            // XML sizes arrive in px and are converted back to sp for setTextSize, e.g. 54px at
            // scaledDensity 3.0 gives 18sp; a non-positive size leaves the appearance size in
            // charge.
            if (typedArray.hasValue(R.styleable.NavigationBar_titleTextSize)) {
                int size = typedArray.getDimensionPixelSize(R.styleable.NavigationBar_titleTextSize, 0);
                if (size > 0) {
                    setCenterTitleTextSize(px2sp(size));
                }
            }
            if (typedArray.hasValue(R.styleable.NavigationBar_subtitleTextSize)) {
                int size = typedArray.getDimensionPixelSize(R.styleable.NavigationBar_subtitleTextSize, 0);
                if (size > 0) {
                    setCenterSubtitleTextSize(px2sp(size));
                }
            }
            // Only attributes present in XML are visited, so absent ones never call a setter with
            // null; each setter's own title-or-drawable check decides when its button appears,
            // whatever the visiting order.
            if (!mUseSystemStyle) {
                int count = typedArray.getIndexCount();
                for (int i = 0; i < count; i++) {
                    int attr = typedArray.getIndex(i);
                    if (attr == R.styleable.NavigationBar_backButtonTitle) {
                        setBackButtonTitle(typedArray.getText(attr));
                    } else if (attr == R.styleable.NavigationBar_backButtonDrawable) {
                        setBackButtonDrawable(typedArray.getDrawable(attr));
                    } else if (attr == R.styleable.NavigationBar_backButtonTextColor) {
                        setBackButtonTextColors(typedArray.getColorStateList(attr));
                    } else if (attr == R.styleable.NavigationBar_menu) {
                        // A resource id of 0 means no menu, so nothing is inflated; this branch
                        // also means an XML menu is used only when system style is off.
                        int id = typedArray.getResourceId(attr, 0);
                        if (id != 0) {
                            inflateMenu(id);
                        }
                    } else if (attr == R.styleable.NavigationBar_rightButtonTitle) {
                        setRightButtonTitle(typedArray.getText(attr));
                    } else if (attr == R.styleable.NavigationBar_rightButtonDrawable) {
                        setRightButtonDrawable(typedArray.getDrawable(attr));
                    } else if (attr == R.styleable.NavigationBar_rightButtonTextColor) {
                        setRightButtonTextColors(typedArray.getColorStateList(attr));
                    } else if (attr == R.styleable.NavigationBar_leftButtonTitle) {
                        setLeftButtonTitle(typedArray.getText(attr));
                    } else if (attr == R.styleable.NavigationBar_leftButtonDrawable) {
                        setLeftButtonDrawable(typedArray.getDrawable(attr));
                    } else if (attr == R.styleable.NavigationBar_leftButtonTextColor) {
                        setLeftButtonTextColors(typedArray.getColorStateList(attr));
                    }
                }
            }
            typedArray.recycle();
        }

        // The theme primary color is applied only when XML gave no background.
        if (!navigationBarBackgroundSet) {
            setBackgroundColor(primaryColor);
        }
        // Taken after attributes are read so it reflects any XML minimum height, and before any
        // status bar space is added.
        mDefaultMinHeight = getMinimumHeight();
        // The overflow icon is tinted white regardless of the title color.
        setOverFlowIconColor(Color.WHITE);
    }

    /**
     * Only the flag changes; buttons and center views already built stay in place, and the flag is
     * consulted by later setter and title calls.
     */
    public void setUseSystemStyle(boolean enable) {
        mUseSystemStyle = enable;
    }

    public boolean isHidden() {
        return mHidden;
    }

    /**
     * Synchronized on this view; both show and hide test mHidden first, so repeated calls in the
     * same state do nothing.
     */
    public synchronized void show(boolean animated) {
        if (mHidden) {
            mHidden = false;
            // Made visible before animating so the slide-in from minus the current height to 0 can
            // be seen.
            setVisibility(View.VISIBLE);
            if (animated) {
                animateWithOffset(-getHeight(), 0, null);
            }
        }
    }

    public synchronized void hide(boolean animated) {
        if (!mHidden) {
            mHidden = true;
            if (animated) {
                // GONE is applied only when the animation ends and only if show() has not been
                // called in the meantime; otherwise the bar stays visible.
                animateWithOffset(0, -getHeight(), new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mHidden) {
                            NavigationBar.this.setVisibility(GONE);
                        }
                    }
                });
            } else {
                this.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs a 200 ms float animation between the two offsets and attaches the optional listener; a
     * null listener means no end callback.
     */
    private void animateWithOffset(float from, float to, final Animator.AnimatorListener listener) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
            }
        });
        if (listener != null) {
            valueAnimator.addListener(listener);
        }
        valueAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // ********** Title And Subtitle **********

    private void ensureCenterView() {
        // Built lazily; the default params with CENTER gravity center it within the Toolbar.
        if (mCenterLayout == null) {
            mCenterLayout = new LinearLayout(getContext());
            mCenterLayout.setOrientation(LinearLayout.VERTICAL);
            mCenterLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            LayoutParams lp = generateDefaultLayoutParams();
            lp.gravity = Gravity.CENTER;
            addView(mCenterLayout, lp);
        } else {
            // When the column exists but was detached, it is re-added with default params.
            if (mCenterLayout.getParent() == null) {
                addView(mCenterLayout);
            }
        }
    }

    /**
     * Applies the Toolbar's title appearance first, then the stored sp size, then the Toolbar's
     * title color, so the later size and color take precedence over the appearance.
     */
    private AppCompatTextView newTitleTextView() {
        final AppCompatTextView titleTextView = new AppCompatTextView(getContext());
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setSingleLine(true);
        titleTextView.setSingleLine();
        titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        int textAppearance = getTitleTextAppearance();
        if (textAppearance != 0) {
            titleTextView.setTextAppearance(getContext(), textAppearance);
        }
        if (mCenterTitleTextSize != 0) {
            titleTextView.setTextSize(mCenterTitleTextSize);
        }
        // The field name must match Toolbar's private field; when it can't be read, the title is
        // drawn white.
        ColorStateList titleTextColor = getToolbarTextColor("mTitleTextColor");
        titleTextView.setTextColor(titleTextColor != null
                ? titleTextColor : ColorStateList.valueOf(Color.WHITE));
        return titleTextView;
    }

    private AppCompatTextView newSubtitleTextView() {
        final AppCompatTextView subtitleTextView = new AppCompatTextView(getContext());
        subtitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleTextView.setSingleLine(true);
        subtitleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        int textAppearance = getSubtitleTextAppearance();
        if (textAppearance != 0) {
            subtitleTextView.setTextAppearance(getContext(), textAppearance);
        }
        if (mCenterSubtitleTextSize > 0) {
            subtitleTextView.setTextSize(mCenterSubtitleTextSize);
        }
        ColorStateList subtitleTextColor = getToolbarTextColor("mSubtitleTextColor");
        subtitleTextView.setTextColor(subtitleTextColor != null
                ? subtitleTextColor : ColorStateList.valueOf(Color.WHITE));
        return subtitleTextView;
    }

    /**
     * Called with true whenever the title is non-empty; the view is created once and re-attached
     * if detached. Disabling drops the view, so the next enable builds a fresh one with the
     * current appearance, size and color.
     */
    private void enableCenterTitleTextView(boolean enable) {
        if (enable) {
            ensureCenterView();
            if (mTitleTextView == null) {
                mTitleTextView = newTitleTextView();
            }
            if (mTitleTextView.getParent() == null) {
                mCenterLayout.addView(mTitleTextView,
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                );
            }
        } else {
            if (mTitleTextView != null && mTitleTextView
                    .getParent() == mCenterLayout) {
                mCenterLayout.removeView(mTitleTextView);
                mTitleTextView = null;
            }
        }
    }

    public CharSequence getCenterTitle() {
        return mCenterTitle;
    }

    public void setCenterTitle(int resId) {
        setCenterTitle(getContext().getText(resId));
    }

    /**
     * Compares by reference, so an equal but distinct CharSequence still reapplies; null or empty
     * text removes the title view.
     */
    public void setCenterTitle(CharSequence title) {
        if (mCenterTitle != title) {
            mCenterTitle = title;
            // Enabling before setText ensures the view exists for non-empty text; after a disable
            // mTitleTextView is null and setText is skipped.
            enableCenterTitleTextView(!TextUtils.isEmpty(mCenterTitle));
            if (mTitleTextView != null) {
                mTitleTextView.setText(mCenterTitle);
            }
        }
    }

    /**
     * The value is stored even when it is not positive; such a value is not pushed to an existing
     * view.
     */
    public void setCenterTitleTextSize(int centerTitleTextSize) {
        if (mCenterTitleTextSize != centerTitleTextSize) {
            mCenterTitleTextSize = centerTitleTextSize;
            if (mTitleTextView != null && mCenterTitleTextSize > 0) {
                mTitleTextView.setTextSize(mCenterTitleTextSize);
            }
        }
    }

    private void enableSubtitleTextView(boolean enable) {
        if (enable) {
            ensureCenterView();
            if (mSubtitleTextView == null) {
                mSubtitleTextView = newSubtitleTextView();
            }
            if (mSubtitleTextView.getParent() == null) {
                // Appended to the column, so its place depends on when the title view was added: a
                // subtitle added before any title sits above a title added later.
                mCenterLayout.addView(mSubtitleTextView);
            }
        } else {
            if (mSubtitleTextView != null && mSubtitleTextView
                    .getParent() == mCenterLayout) {
                mCenterLayout.removeView(mSubtitleTextView);
                mSubtitleTextView = null;
            }
        }
    }

    public CharSequence getCenterSubtitle() {
        return mCenterSubtitle;
    }

    public void setCenterSubtitle(int centerSubtitle) {
        setCenterSubtitle(getResources().getText(centerSubtitle));
    }

    /**
     * Same reference comparison and empty-text removal as setCenterTitle; requestLayout and
     * invalidate after setText make the column re-measure for the new text.
     */
    public void setCenterSubtitle(CharSequence centerSubtitle) {
        if (mCenterSubtitle != centerSubtitle) {
            mCenterSubtitle = centerSubtitle;
            enableSubtitleTextView(!TextUtils.isEmpty(mCenterSubtitle));
            if (mSubtitleTextView != null) {
                mSubtitleTextView.setText(mCenterSubtitle);
                mSubtitleTextView.requestLayout();
                mSubtitleTextView.invalidate();
            }
        }
    }

    /**
     * Values of 0 or less are stored but not applied, and newSubtitleTextView likewise applies
     * only positive sizes.
     */
    public void setCenterSubtitleTextSize(int centerSubtitleTextSize) {
        if (mCenterSubtitleTextSize != centerSubtitleTextSize) {
            mCenterSubtitleTextSize = centerSubtitleTextSize;
            if (mSubtitleTextView != null && mCenterSubtitleTextSize > 0) {
                mSubtitleTextView.setTextSize(mCenterSubtitleTextSize);
            }
        }
    }


    // ********** Action Layout **********

    private void enableLeftActionLayout(boolean enable) {
        // Created only once; START with CENTER_VERTICAL places it at the start edge, vertically
        // centered.
        if (enable) {
            if (mLeftActionLayout == null) {
                mLeftActionLayout = new ActionLayout(getContext());
                LayoutParams lp = generateDefaultLayoutParams();
                lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                addView(mLeftActionLayout, lp);
            }
        } else {
            if (mLeftActionLayout != null && mLeftActionLayout.getParent() == this) {
                removeView(mLeftActionLayout);
                mLeftActionLayout = null;
            }
        }
    }

    private void enableRightActionLayout(boolean enable) {
        if (enable) {
            if (mRightActionLayout == null) {
                mRightActionLayout = new ActionLayout(getContext());
                // RTL direction reverses the row, so each child added later lands further from the
                // end edge; the margin keeps the row off that edge, e.g. 16dp at density 2.0 is
                // 32px.
                mRightActionLayout.setLayoutDirection(LAYOUT_DIRECTION_RTL);
                LayoutParams lp = generateDefaultLayoutParams();
                lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                lp.rightMargin = dp2px(16);
                addView(mRightActionLayout, lp);
            }
        } else {
            if (mRightActionLayout != null && mRightActionLayout.getParent() == this) {
                removeView(mRightActionLayout);
                mRightActionLayout = null;
            }
        }
    }

    /**
     * Every back, left and right button comes from here with white 17sp single-line text, so
     * per-button colors and sizes are applied afterwards by the enable methods or the setters.
     */
    private AppCompatButton newActionButton() {
        // Padding: We must create a button which could auto-wrap its size.
        AppCompatButton actionButton = new AppCompatButton(getContext());
        // Remove Default Background.
        actionButton.setBackgroundDrawable(null);
        // Remove Default MinHeight/Width.
        actionButton.setMinWidth(0);
        // Both the TextView minimum and the View minimum are cleared, because measurement honors
        // each of them separately.
        actionButton.setMinimumWidth(0);
        actionButton.setMinHeight(0);
        actionButton.setMinimumHeight(0);
        // Remove Default Padding.
        actionButton.setPadding(0, 0, 0, 0);
        // Single Line.
        actionButton.setSingleLine();
        // RTL Style.
        actionButton.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        // No All Caps
        actionButton.setAllCaps(false);
        // Text Color
        actionButton.setTextColor(Color.WHITE);
        // Text Size
        actionButton.setTextSize(DEFAULT_ACTION_TEXT_SIZE);

        return actionButton;
    }

    // ********** Back Button **********

    private void enableBackButton(boolean enable) {
        // The back button is inserted at index 0 of the start row so it stays ahead of the left
        // button; its stored title and colors are applied on creation, and its drawable is applied
        // by the caller afterwards.
        if (enable) {
            if (mBackButton == null) {
                mBackButton = newActionButton();
                mBackButton.setCompoundDrawablePadding(mBackButtonDrawablePadding);
                if (!TextUtils.isEmpty(mBackButtonTitle)) {
                    mBackButton.setText(mBackButtonTitle);
                }
                if (mBackButtonTextColors != null) {
                    mBackButton.setTextColor(mBackButtonTextColors);
                }
                LinearLayoutCompat.LayoutParams lp = new LinearLayoutCompat.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                );
                lp.gravity = Gravity.CENTER_VERTICAL;
                mLeftActionLayout.addView(mBackButton, 0, lp);
            }
        } else {
            // Disabling discards the button, so a click listener set on it is lost and has to be
            // set again once it is re-created.
            if (mBackButton != null && mBackButton.getParent() == mLeftActionLayout) {
                mLeftActionLayout.removeView(mBackButton);
                mBackButton = null;
            }
        }
    }

    /**
     * True only when system style is off and there is a title or a drawable; e.g. an empty title
     * with a drawable still enables the button.
     */
    private boolean shouldEnableBackButton() {
        return !mUseSystemStyle && !(TextUtils.isEmpty(mBackButtonTitle) && mBackButtonDrawable == null);
    }

    public AppCompatButton getBackButton() {
        return mBackButton;
    }

    public CharSequence getBackButtonTitle() {
        return mBackButtonTitle;
    }

    /**
     * Reference comparison; setting a null or empty title while a drawable is stored keeps the
     * button and only clears its text.
     */
    public void setBackButtonTitle(CharSequence backBackButtonTitle) {
        if (mBackButtonTitle != backBackButtonTitle) {
            this.mBackButtonTitle = backBackButtonTitle;
            enableBackButton(shouldEnableBackButton());
            if (mBackButton != null) {
                mBackButton.setText(mBackButtonTitle);
            }
        }
    }

    /**
     * Returns null while no back button exists, even if a drawable is stored.
     */
    public Drawable getBackButtonDrawable() {
        return mBackButton == null ? null : mBackButtonDrawable;
    }

    /**
     * A resource id of 0 is ignored, so this overload can't clear the drawable; passing null to
     * the Drawable overload does that.
     */
    public void setBackButtonDrawable(int backButtonDrawable) {
        if (backButtonDrawable == 0) {
            return;
        }
        setBackButtonDrawable(ContextCompat.getDrawable(getContext(), backButtonDrawable));
    }

    /**
     * Bounds are set to the intrinsic size because setCompoundDrawables uses the drawable's
     * existing bounds rather than sizing it.
     */
    public void setBackButtonDrawable(Drawable backButtonDrawable) {
        if (mBackButtonDrawable != backButtonDrawable) {
            mBackButtonDrawable = backButtonDrawable;
            enableBackButton(shouldEnableBackButton());
            if (mBackButton != null) {
                if (mBackButtonDrawable != null) {
                    configDrawableBounds(mBackButtonDrawable);
                }
                mBackButton.setCompoundDrawables(mBackButtonDrawable, null, null, null);
            }
        }
    }

    /**
     * Stored for buttons created later; a null value is stored but not pushed, so a current button
     * keeps its color.
     */
    public void setBackButtonTextColors(ColorStateList backButtonTextColors) {
        if (mBackButtonTextColors != backButtonTextColors) {
            mBackButtonTextColors = backButtonTextColors;
            if (mBackButton != null && backButtonTextColors != null) {
                mBackButton.setTextColor(mBackButtonTextColors);
            }
        }
    }

    /**
     * Not stored: it affects only the current button and is lost when the button is re-created.
     */
    public void setBackButtonTextSize(float backButtonTextSize) {
        if (mBackButton != null) {
            mBackButton.setTextSize(backButtonTextSize);
        }
    }

    /**
     * Does nothing until the button exists, so a title or drawable has to be set before the
     * listener.
     */
    public void setBackButtonOnClickListener(OnClickListener listener) {
        if (mBackButton != null) {
            mBackButton.setOnClickListener(listener);
        }
    }

    // ********** Left Button **********

    private void enableLeftButton(boolean enable) {
        // Appended after the back button through addLeftButton, using the same layout params as
        // buttons added from outside.
        if (enable) {
            if (mLeftButton == null) {
                mLeftButton = newActionButton();
                if (mLeftButtonTextColors != null) {
                    mLeftButton.setTextColor(mLeftButtonTextColors);
                }
                addLeftButton(mLeftButton);
            }
        } else {
            if (mLeftButton != null && mLeftButton.getParent() == mLeftActionLayout) {
                mLeftActionLayout.removeView(mLeftButton);
                mLeftButton = null;
            }
        }
    }

    private boolean shouldEnableLeftButton() {
        return !mUseSystemStyle && !(TextUtils.isEmpty(mLeftButtonTitle) && mLeftButtonDrawable == null);
    }

    /**
     * Lets callers append their own buttons to the start row; ActionMenuView params are a
     * LinearLayoutCompat subtype, centered vertically here.
     */
    public void addLeftButton(@NonNull AppCompatButton leftButton) {
        LinearLayoutCompat.LayoutParams lp = new ActionMenuView.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        lp.gravity = Gravity.CENTER_VERTICAL;
        mLeftActionLayout.addView(leftButton, lp);
    }

    public AppCompatButton getLeftButton() {
        return mLeftButton;
    }

    public CharSequence getLeftButtonTitle() {
        return mLeftButtonTitle;
    }

    /**
     * Same flow as setBackButtonTitle: store, enable or remove the button, then set the text if
     * the button exists.
     */
    public void setLeftButtonTitle(CharSequence leftButtonTitle) {
        if (mLeftButtonTitle != leftButtonTitle) {
            mLeftButtonTitle = leftButtonTitle;
            enableLeftButton(shouldEnableLeftButton());
            if (mLeftButton != null) {
                mLeftButton.setText(leftButtonTitle);
            }
        }
    }

    /**
     * Same flow as setBackButtonDrawable; bounds are sized before the drawable is handed to the
     * button.
     */
    public void setLeftButtonDrawable(Drawable leftButtonDrawable) {
        if (mLeftButtonDrawable != leftButtonDrawable) {
            mLeftButtonDrawable = leftButtonDrawable;
            enableLeftButton(shouldEnableLeftButton());
            if (mLeftButton != null) {
                if (mLeftButtonDrawable != null) {
                    configDrawableBounds(mLeftButtonDrawable);
                }
                mLeftButton.setCompoundDrawables(leftButtonDrawable, null, null, null);
            }
        }
    }

    /**
     * Null is stored but not pushed, leaving the current color in place.
     */
    public void setLeftButtonTextColors(ColorStateList leftButtonTextColors) {
        if (mLeftButtonTextColors != leftButtonTextColors) {
            mLeftButtonTextColors = leftButtonTextColors;
            if (mLeftButton != null && mLeftButtonTextColors != null) {
                mLeftButton.setTextColor(mLeftButtonTextColors);
            }
        }
    }

    /**
     * Not stored, so a re-created left button returns to the default size.
     */
    public void setLeftButtonTextSize(float leftButtonTextSize) {
        if (mLeftButton != null) {
            mLeftButton.setTextSize(leftButtonTextSize);
        }
    }

    /**
     * Does nothing while no left button exists.
     */
    public void setLeftButtonOnClickListener(OnClickListener listener) {
        if (mLeftButton != null) {
            mLeftButton.setOnClickListener(listener);
        }
    }

    // ********** Right Button **********

    private void enableRightButton(boolean enable) {
        // The right row is created before the button because addRightButton adds to it without a
        // null check; disabling also removes the whole row, taking any buttons added through
        // addRightButton with it.
        if (enable) {
            enableRightActionLayout(true);
            if (mRightButton == null) {
                mRightButton = newActionButton();
                if (mRightButtonTextColors != null) {
                    mRightButton.setTextColor(mRightButtonTextColors);
                }
                addRightButton(mRightButton);
            }
        } else {
            if (mRightButton != null && mRightButton.getParent() == mRightActionLayout) {
                mRightActionLayout.removeView(mRightButton);
                mRightButton = null;
            }
            enableRightActionLayout(false);
        }
    }

    private boolean shouldEnableRightButton() {
        return !mUseSystemStyle && !(TextUtils.isEmpty(mRightButtonTitle) && mRightButtonDrawable == null);
    }

    /**
     * Needs the right row to exist, which holds only while a right title or drawable is set; in
     * the RTL row each added button lands further from the end edge than the one before.
     */
    public void addRightButton(@NonNull AppCompatButton rightButton) {
        LinearLayoutCompat.LayoutParams lp = new ActionMenuView.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        lp.gravity = Gravity.CENTER_VERTICAL;
        mRightActionLayout.addView(rightButton, lp);
    }

    public CharSequence getRightButtonTitle() {
        return mRightButtonTitle;
    }

    public AppCompatButton getRightButton() {
        return mRightButton;
    }

    /**
     * Same store, enable, then set-text flow as the other button titles.
     */
    public void setRightButtonTitle(CharSequence rightButtonTitle) {
        if (mRightButtonTitle != rightButtonTitle) {
            mRightButtonTitle = rightButtonTitle;
            enableRightButton(shouldEnableRightButton());
            if (mRightButton != null) {
                mRightButton.setText(mRightButtonTitle);
            }
        }
    }

    /**
     * Bounds are sized before the drawable is placed at the start side of the button text.
     */
    public void setRightButtonDrawable(Drawable rightButtonDrawable) {
        if (mRightButtonDrawable != rightButtonDrawable) {
            mRightButtonDrawable = rightButtonDrawable;
            enableRightButton(shouldEnableRightButton());
            if (mRightButton != null) {
                if (mRightButtonDrawable != null) {
                    configDrawableBounds(mRightButtonDrawable);
                }
                mRightButton.setCompoundDrawables(mRightButtonDrawable, null, null, null);
            }
        }
    }

    /**
     * A null value is stored but not pushed to a current button.
     */
    public void setRightButtonTextColors(ColorStateList rightButtonTextColors) {
        if (mRightButtonTextColors != rightButtonTextColors) {
            mRightButtonTextColors = rightButtonTextColors;
            if (mRightButton != null && mRightButtonTextColors != null) {
                mRightButton.setTextColor(mRightButtonTextColors);
            }
        }
    }

    /**
     * Affects only the current button and is not kept for a re-created one.
     */
    public void setRightButtonTextSize(float rightButtonTextSize) {
        if (mRightButton != null) {
            mRightButton.setTextSize(rightButtonTextSize);
        }
    }

    /**
     * Does nothing while no right button exists.
     */
    public void setRightButtonOnClickListener(OnClickListener listener) {
        if (mRightButton != null) {
            mRightButton.setOnClickListener(listener);
        }
    }

    // ********** Menu Item **********

    public MenuItem addMenuItem(MenuItemOption option) {
        // Returns null for a null option. A non-zero title resource takes precedence over a
        // literal title, and the show-as-action mode is the option's, by default if room.
        if (option == null) {
            return null;
        }
        MenuItem menuItem = getMenu().add(option.getGroupId(), option.getItemId(),
                option.getOrder(), option.getTitleRes() != 0
                        ? getContext().getText(option.getTitleRes()) : option.getTitle());
        menuItem.setShowAsAction(option.getShowAsAction());
        // Icon resolution is left to the option: resource id first, otherwise the stored drawable,
        // which may be null.
        menuItem.setIcon(option.getIcon(getContext()));
        return menuItem;
    }

    // ********** Others **********

    public void setOverFlowIconColor(@ColorInt int color) {
        // Tints the current overflow drawable; when the theme supplies none, nothing happens.
        if (getOverflowIcon() != null) {
            DrawableCompat.setTint(getOverflowIcon(), color);
        }
    }

    /**
     * Replaces only the top padding, keeping the other three sides.
     */
    public void setPaddingTop(int topPadding) {
        setPadding(getPaddingLeft(), topPadding, getPaddingRight(), getPaddingBottom());
    }

    /**
     * 设置是否将 NavigationBar 移动到状态栏区域中去。
     *
     * @param fillStatusBar 是否将 NavigationBar 移动到状态栏区域中去
     */
    public void setFillStatusBar(boolean fillStatusBar) {
        // Only real changes run; e.g. with a 112px base minimum and a 63px status bar, enabling
        // gives a 175px minimum height and 63px top padding.
        if (mFillStatusBar != fillStatusBar) {
            mFillStatusBar = fillStatusBar;
            if (mFillStatusBar) {
                int statusBarHeight = StatusBarUtils.getStatusBarHeight(getContext());
                setMinimumHeight(mDefaultMinHeight + statusBarHeight);
                setPaddingTop(statusBarHeight);
            } else {
                setMinimumHeight(mDefaultMinHeight);
                // Top padding returns to 0, not to whatever value it had before enabling.
                setPaddingTop(0);
            }
        }
    }

    // ********** Override ************

    @Override
    public CharSequence getTitle() {
        // In custom style the title lives only in the center column, so Toolbar's own title stays
        // unset and this returns the center text.
        if (mUseSystemStyle) {
            return super.getTitle();
        }
        return getCenterTitle();
    }

    @Override
    public void setTitle(int resId) {
        if (mUseSystemStyle) {
            super.setTitle(resId);
        } else {
            setCenterTitle(resId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (mUseSystemStyle) {
            super.setTitle(title);
        } else {
            setCenterTitle(title);
        }
    }

    /**
     * Toolbar stores the appearance id, which newTitleTextView reads back by reflection, so title
     * views built later also use it.
     */
    @Override
    public void setTitleTextAppearance(Context context, int resId) {
        super.setTitleTextAppearance(context, resId);
        if (mTitleTextView != null) {
            mTitleTextView.setTextAppearance(context, resId);
        }
    }

    /**
     * Toolbar stores the color in the field read by getToolbarTextColor, so later title views get
     * it as well as the current one.
     */
    @Override
    public void setTitleTextColor(int color) {
        super.setTitleTextColor(color);
        if (mTitleTextView != null) {
            mTitleTextView.setTextColor(color);
        }
    }

    @Override
    public CharSequence getSubtitle() {
        // Mirrors getTitle: the center subtitle is returned unless system style is on.
        if (mUseSystemStyle) {
            return super.getSubtitle();
        }
        return getCenterSubtitle();
    }

    @Override
    public void setSubtitle(int resId) {
        if (mUseSystemStyle) {
            super.setSubtitle(resId);
        } else {
            setCenterSubtitle(resId);
        }
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        if (mUseSystemStyle) {
            super.setSubtitle(subtitle);
        } else {
            setCenterSubtitle(subtitle);
        }
    }

    @Override
    public void setSubtitleTextColor(int color) {
        // Stored in Toolbar too, so a subtitle view rebuilt later picks up the same color.
        super.setSubtitleTextColor(color);
        if (mSubtitleTextView != null) {
            mSubtitleTextView.setTextColor(color);
        }
    }

    @Override
    public void setSubtitleTextAppearance(Context context, int resId) {
        // Kept by Toolbar for newSubtitleTextView as well as applied to the current view.
        super.setSubtitleTextAppearance(context, resId);
        if (mSubtitleTextView != null) {
            mSubtitleTextView.setTextAppearance(context, resId);
        }
    }

    // ********** Utils **********

    private int dp2px(float dp) {
        // Rounds to the nearest pixel, e.g. 16dp at density 2.625 is 42px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
    }

    private int px2sp(int pxValue) {
        // The cast truncates, e.g. 50px at scaledDensity 3.0 gives 16sp.
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale);
    }

    private void configDrawableBounds(@NonNull Drawable drawable) {
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    private void setTextAppearanceCompat(@NonNull TextView textView, int resId) {
        // Uses the single-argument API on M and later, and the context form on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(resId);
        } else {
            textView.setTextAppearance(getContext(), resId);
        }
    }

    // ********** ActionLayout **********

    class ActionLayout extends LinearLayoutCompat {

        public ActionLayout(Context context) {
            super(context);
            init();
        }

        public ActionLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public ActionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        private void init() {
            // Horizontal so buttons line up in a row; the direction of that row is set by whoever
            // creates it.
            setOrientation(HORIZONTAL);
        }

    }

    // ********** MenuItemOption **********

    public static class MenuItemOption {

        private int mGroupId;
        private int mItemId;
        private int mOrder;
        private int mTitleRes;

        /**
         * Shown as an action if room by default; group, item id and order default to 0.
         */
        private int mShowAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        private CharSequence mTitle;
        private int mIconRes;
        private Drawable mIcon;

        public MenuItemOption() {
        }

        /**
         * Resource form: addMenuItem resolves the title resource and getIcon loads the drawable
         * from the icon resource.
         */
        public MenuItemOption(int itemId, @StringRes int titleRes, @DrawableRes int iconRes) {
            mItemId = itemId;
            mTitleRes = titleRes;
            mIconRes = iconRes;
        }

        public MenuItemOption(int itemId, CharSequence title, Drawable icon) {
            mItemId = itemId;
            mTitle = title;
            mIcon = icon;
        }

        public int getGroupId() {
            return mGroupId;
        }

        public void setGroupId(int groupId) {
            mGroupId = groupId;
        }

        public int getItemId() {
            return mItemId;
        }

        public void setItemId(int itemId) {
            mItemId = itemId;
        }

        public int getOrder() {
            return mOrder;
        }

        public void setOrder(int order) {
            mOrder = order;
        }

        public int getTitleRes() {
            return mTitleRes;
        }

        public void setTitleRes(int titleRes) {
            mTitleRes = titleRes;
        }

        public CharSequence getTitle() {
            return mTitle;
        }

        public void setTitle(CharSequence title) {
            mTitle = title;
        }

        public int getShowAsAction() {
            return mShowAsAction;
        }

        public void setShowAsAction(int showAsAction) {
            mShowAsAction = showAsAction;
        }

        public int getIconRes() {
            return mIconRes;
        }

        public void setIconRes(int iconRes) {
            mIconRes = iconRes;
        }

        /**
         * Loads from the resource on each call when iconRes is non-zero, otherwise returns the
         * stored drawable, which may be null.
         */
        public Drawable getIcon(Context context) {
            if (mIconRes != 0) {
                return ContextCompat.getDrawable(context, mIconRes);
            } else {
                return mIcon;
            }
        }

        public void setIcon(Drawable icon) {
            mIcon = icon;
        }

    }

}
