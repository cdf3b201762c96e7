/*
 * Lays out a horizontal row of tab views, one per added item, each an icon over a title, and
 * tracks which one is selected. The setters only record items, colours and the first position;
 * initialise() must then run to build the views, and later item changes need another initialise().
 * A tap on a tab goes through selectTab to one shared selection routine, which recolours the
 * titles and reports select, unselect or reselect to the listener. The bar is hidden and shown
 * either by sliding along Y or with a given view Animation.
 */
package app.ralnovan.assistant.tabbar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import app.ralnovan.assistant.utils.ViewUtils;

import java.util.ArrayList;

/** The bottom bar of tabs: one icon and title per {@link TabBarItem}, the current one selected. */
public class TabBar extends LinearLayout {

    /**
     * Called only for selections made through selectTab, including taps. On a change,
     * onTabSelected for the new tab comes before onTabUnselected for the previous one.
     */
    public interface OnTabSelectedListener {
        void onTabSelected(int position);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }

    /**
     * Length in milliseconds of the slide used by show(boolean) and hide(boolean).
     */
    private static final int ANIM_DURATION = 200;

    private final ArrayList<TabBarItem> mItems = new ArrayList<>();
    /**
     * Views built by the last initialise(). Selection bounds are checked against this list, not
     * mItems, so items added since then cannot be selected until initialise() runs again.
     */
    private final ArrayList<View> mTabViews = new ArrayList<>();
    private OnTabSelectedListener mTabSelectedListener;
    private int mMode;
    /**
     * 0 means no colour resource was set; updateTabView then falls back to the accent colour or
     * gray.
     */
    @ColorRes
    private int mActiveColorRes;
    @ColorRes
    private int mInActiveColorRes;
    private int mFirstSelectedPosition = 0;
    /**
     * -1 means no tab is selected yet, so the first selection reports no onTabUnselected.
     */
    private int mSelectedPosition = -1;
    /**
     * Set at the start of every show and hide, so the end action of an earlier hide slide can see
     * that a show came later.
     */
    private boolean mHidden = false;

    public TabBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        setMinimumHeight(Utils.dp2px(context, 56));
        // ViewCompat applies the elevation only on API levels that support it.
        ViewCompat.setElevation(this, Utils.dp2px(context, 8));
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mTabSelectedListener = listener;
    }

    public void addItem(TabBarItem item) {
        mItems.add(item);
    }

    public void removeItem(TabBarItem item) {
        mItems.remove(item);
    }

    public void setActiveColor(@ColorRes int colorRes) {
        mActiveColorRes = colorRes;
    }

    public void setInActiveColor(@ColorRes int colorRes) {
        mInActiveColorRes = colorRes;
    }

    public void setFirstSelectedPosition(int position) {
        mFirstSelectedPosition = position;
    }

    public int getCurrentSelectedPosition() {
        return mSelectedPosition;
    }

    /** Builds the tab views from the added items and selects the first selected position (listener not called). */
    public void initialise() {
        // The old tab views are removed first, so calling initialise() again rebuilds from the
        // current items instead of appending to them.
        removeAllViews();
        mTabViews.clear();
        for (int i = 0; i < mItems.size(); i++) {
            View tab = createTabView(mItems.get(i));
            // Copied into a final local so each click lambda keeps its own index; a tap selects
            // with the listener called.
            final int position = i;
            tab.setOnClickListener(v -> selectTab(position));
            // Width 0 with weight 1 gives every tab an equal share of the bar's width.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            mTabViews.add(tab);
        }
        // Reset so the selection below always counts as a change and colours every tab, even when
        // the same position was selected before.
        mSelectedPosition = -1;
        // The first position is clamped into range: 5 with three items selects 2, and -1 selects
        // 0. With no items nothing is selected and the position stays -1.
        if (!mItems.isEmpty())
            selectTabInternal(Math.min(Math.max(mFirstSelectedPosition, 0), mItems.size() - 1), false);
    }

    private View createTabView(TabBarItem item) {
        Context context = getContext();
        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        int padding = Utils.dp2px(context, 4);
        tab.setPadding(0, padding, 0, padding);
        ImageView icon = new ImageView(context);
        if (item.mIconRes != 0)
            icon.setImageResource(item.mIconRes);
        int size = Utils.dp2px(context, 24);
        tab.addView(icon, new LayoutParams(size, size));
        TextView title = new TextView(context);
        title.setTextSize(12);
        title.setText(item.getTitle(context));
        // The title must stay the second child, because updateTabView finds it with getChildAt(1).
        tab.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return tab;
    }

    public void selectTab(int position) {
        selectTabInternal(position, true);
    }

    private void selectTabInternal(int position, boolean callListener) {
        // Positions outside the built tabs are ignored, and no callback is made.
        if (position < 0 || position >= mTabViews.size())
            return;
        int old = mSelectedPosition;
        // Only a real change rewrites the views; selecting the current tab again leaves them as
        // they are.
        if (old != position) {
            mSelectedPosition = position;
            for (int i = 0; i < mTabViews.size(); i++)
                updateTabView(i, i == position);
        }
        if (callListener && mTabSelectedListener != null) {
            // A repeat of the current position gives onTabReselected. A change gives onTabSelected
            // for the new tab and then onTabUnselected for the old one, unless nothing was
            // selected before.
            if (old == position) {
                mTabSelectedListener.onTabReselected(position);
            } else {
                mTabSelectedListener.onTabSelected(position);
                if (old != -1)
                    mTabSelectedListener.onTabUnselected(old);
            }
        }
    }

    private void updateTabView(int index, boolean selected) {
        LinearLayout tab = (LinearLayout) mTabViews.get(index);
        // setSelected on the tab layout is passed on to its icon and title, so a state-list icon
        // follows the selection.
        tab.setSelected(selected);
        int colorRes = selected ? mActiveColorRes : mInActiveColorRes;
        // A set colour resource takes precedence; without one, the selected title uses
        // Utils.fetchAccentColor and the others Color.GRAY.
        int color = colorRes != 0 ? ContextCompat.getColor(getContext(), colorRes)
                : (selected ? Utils.fetchAccentColor(getContext()) : Color.GRAY);
        ((TextView) tab.getChildAt(1)).setTextColor(color);
    }

    public boolean isHidden() {
        return mHidden;
    }

    public void show(boolean animated) {
        mHidden = false;
        // Stops any slide still running, so the new slide starts from the current offset.
        animate().cancel();
        setVisibility(VISIBLE);
        if (animated)
            animate().translationY(0).setDuration(ANIM_DURATION).start();
        else
            setTranslationY(0);
    }

    public void hide(boolean animated) {
        mHidden = true;
        animate().cancel();
        // A bar with no laid-out height has nothing to slide, so it goes at once. Otherwise it
        // slides down by its own height.
        if (animated && getHeight() > 0)
            animate().translationY(getHeight()).setDuration(ANIM_DURATION)
                    .withEndAction(() -> {
                        // The view becomes GONE only if no show came in meanwhile.
                        if (mHidden)
                            setVisibility(GONE);
                    }).start();
        else
            setVisibility(GONE);
    }

    /** Shows the bar with {@code animation} (may be null). */
    public void show(Animation animation) {
        mHidden = false;
        animate().cancel();
        // Clears any Y offset left by hide(boolean) before the view animation runs.
        setTranslationY(0);
        setVisibility(VISIBLE);
        if (animation != null)
            startAnimation(animation);
    }

    /** Hides the bar with {@code animation}, whose listener hides the view at its end; without one the bar goes at once. */
    public void hide(Animation animation) {
        // isHidden() is true at once, even while the animation still plays.
        mHidden = true;
        if (animation != null)
            startAnimation(animation);
        else
            setVisibility(GONE);
    }

    public float getElevationCompat() {
        return ViewCompat.getElevation(this);
    }

    public void setElevationCompat(float elevation) {
        ViewCompat.setElevation(this, elevation);
    }

    public void sendToBack() {
        ViewUtils.sendToBack(this);
    }
}
