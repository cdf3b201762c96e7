/*
 * A ViewPager whose page swiping can be turned off. While the flag is false, both touch handlers
 * return false, so the pager neither takes touches from its children nor drags pages. It also
 * reads, through reflection, the private scroller that ViewPager uses for page scrolls, to report
 * that scroll's duration.
 */
package app.ralnovan.assistant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/** A ViewPager whose swiping between pages can be switched off. */
public class ViewPagerExt extends ViewPager {

    private boolean mPagingEnabled = true;

    public ViewPagerExt(@NonNull Context context) {
        super(context);
    }

    public ViewPagerExt(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    public boolean isPagingEnabled() {
        return mPagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When paging is disabled, the short-circuit skips the parent's interception logic
        // entirely.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while disabled also turns down the rest of the gesture.
        return mPagingEnabled && super.onTouchEvent(ev);
    }

    // Reads the remaining duration of ViewPager's private scroller via reflection
    public int getScrollerDuration() {
        try {
            // The name must match ViewPager's private field in the library version in use. If no
            // such field exists, the stack trace is printed and 0 is returned.
            Field f = ViewPager.class.getDeclaredField("mScroller");
            f.setAccessible(true);
            Scroller scroller = (Scroller) f.get(this);
            // Returns 0 while no scroll is running. Otherwise getDuration gives the full length of
            // the current scroll, in milliseconds.
            if (scroller == null || scroller.isFinished())
                return 0;
            return scroller.getDuration();
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
