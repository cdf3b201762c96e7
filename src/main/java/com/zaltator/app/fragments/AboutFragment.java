/*
 * Shows the about screen: a navigation bar with a title and a share button, and a label with the
 * app's version name and code. The share button hands off to the hosting activity, choosing
 * between the two main activity types by the AppUtils.isSwatch flag. Tapping the version label
 * quickly counts the taps and, after six, calls openReleaseFragment.
 */
package com.zaltator.app.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.utils.AppUtils;
import com.shirajo.ctfit.R;

/**
 * 关于界面
 */
public class AboutFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
    }

    @Override
    protected void onNavigationBarCreated(@NonNull NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setTitle(R.string.about_title);
        navigationBar.setRightButtonDrawable(getResources().getDrawable(R.drawable.btn_action_share));
        navigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // If the activity is not the type that matches the flag, the tap does nothing.
                if (AppUtils.isSwatch) {
                    if (activity instanceof MainActivity2) {
                        ((MainActivity2) activity).onShareAction();
                    }
                } else {
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).onShareAction();
                    }
                }
            }
        });
        navigationBar.setFillStatusBar(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TextView tv = findViewById(R.id.about_appversion);
        // Shown as-is if the package lookup fails.
        String versionName = "--";
        int versionCode = 0;
        try {
            // Looks up this app's own package with no extra flags.
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),
                    0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tv.setText(getString(R.string.about_app_version, versionName, versionCode));
        // more than 6 clicks, each within 1 second of the previous one
        tv.setOnClickListener(new View.OnClickListener() {
            // Fields of the anonymous listener, so the count lives as long as the listener and
            // carries over between taps.
            int clickCount = 0;
            long lastClickTimestamp = 0;

            @Override
            public void onClick(View v) {
                long currentTimestamp = System.currentTimeMillis();
                // A gap of more than 1000 ms restarts the count at 1, because this tap is the
                // first of a new run; the initial timestamp of 0 makes the very first tap do the
                // same. Example: taps at 0, 400, 800, 1200, 1600, 2000 and 2400 ms reach a count
                // of 7 on the last one.
                if (currentTimestamp - lastClickTimestamp > 1000) {
                    clickCount = 1;
                } else {
                    clickCount++;
                }
                lastClickTimestamp = currentTimestamp;
                // The count is not reset after triggering, so each further quick tap calls
                // openReleaseFragment again.
                if (clickCount > 6) {
                    openReleaseFragment();
                }
            }
        });
    }

    /**
     * Called by the version label's tap handler once the count passes six.
     */
    private void openReleaseFragment() {
    }
}
