/*
 * Back-press and keyboard helpers for activities. A per-instance timestamp turns two back presses
 * within two seconds into a finish signal. Back presses are forwarded to the top back-stack
 * fragment when it is an ASFragment, and the soft keyboard can be hidden for any view's window.
 */
package app.ralnovan.assistant.helper;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ralnovan.assistant.fragment.ASFragment;

public class ActivityHelper {

    private long lastBackPressTime = 0;

    /**
     * Returns true only on a second press within 2000 ms of the first, e.g. presses at 10000 and
     * 11500 give false then true.
     */
    public boolean onTwicePressedToFinish() {
        long mNowTime = System.currentTimeMillis();
        //比较两次按键时间差
        if (mNowTime - lastBackPressTime > 2000) {
            lastBackPressTime = mNowTime;
            return false;
        } else {
            // The stored time is reset so that a third quick press starts a new pair instead of
            // finishing again.
            lastBackPressTime = 0;
            return true;
        }
    }

    /**
     * Dispatch back-pressed to fragment in Activity.
     */
    public boolean dispatchBackPressed(@NonNull FragmentManager fragmentManager) {
        // Returns false when the back stack is empty or the top fragment is not an ASFragment,
        // leaving the activity to handle the press.
        int stackEntryCount = fragmentManager.getBackStackEntryCount();
        if (stackEntryCount > 0) {
            Fragment topFragment = getTopFragment(fragmentManager);
            //back pressed
            if (topFragment instanceof ASFragment) {
                return ((ASFragment) topFragment).onBackPressed();
            }
        }
        return false;
    }

    /**
     * Return the top fragment in the activity. No fragment return null.
     */
    @Nullable
    public static Fragment getTopFragment(@NonNull FragmentManager fragmentManager) {
        int stackEntryCount = fragmentManager.getBackStackEntryCount();
        if (stackEntryCount > 0) {
            // The back-stack entry name is used as the fragment tag, so this finds the fragment
            // only if it was added with its name equal to its tag.
            String tag = fragmentManager.getBackStackEntryAt(stackEntryCount - 1).getName();
            return fragmentManager.findFragmentByTag(tag);
        }
        return null;
    }

    /**
     * hide keyboard
     */
    public static void hideSoftInput(View view) {
        if (view != null && view.getContext() != null) {
            InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
