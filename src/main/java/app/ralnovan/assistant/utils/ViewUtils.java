/*
 * Helpers that change a view's order among its siblings and do nothing for a null view.
 * bringToFront delegates to the view, and sendToBack re-adds the view at index 0.
 */
package app.ralnovan.assistant.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewUtils {

    private ViewUtils() {
    }

    public static void bringToFront(View view) {
        if (view != null)
            view.bringToFront();
    }

    /** Moves the view below its siblings (index 0 of its parent). */
    public static void sendToBack(View view) {
        if (view == null)
            return;
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            // A view already at index 0 is left alone. Re-adding it with its old layout params
            // keeps its size and placement rules.
            if (group.indexOfChild(view) > 0) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                group.removeViewInLayout(view);
                group.addView(view, 0, lp);
            }
        }
    }
}
