/*
 * Builds a help screen with two buttons that send the user to system settings. The first opens the
 * list of apps exempt from battery optimization, and the second hands the context to Util's
 * auto-start helper. ignoreBatteryOptimization is a separate entry point that checks this app's
 * exemption state. It sends a direct exemption request when the app is not yet exempt, and opens
 * the general list when it is.
 */
package com.zaltator.app.fragments.supper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;

import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.utils.Util;
import com.shirajo.ctfit.R;

public class EasyBrokenFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_easy_broken;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected void onNavigationBarCreated(@NonNull NavigationBar bar) {
        super.onNavigationBarCreated(bar);
        bar.setTitle(R.string.supper_whitelist);
        bar.setFillStatusBar(true);
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        findViewById(R.id.electricity_protection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings action exists only from API 23, so on older devices a tap does
                // nothing.
                if (Build.VERSION.SDK_INT >= 23) {
                    Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.self_starting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.startToAutoStartSettingNotCompatibility(getContext());
            }
        });
    }

    /**
     * 忽略电池优化
     */
    public void ignoreBatteryOptimization(Activity activity) {

        // The service and package manager come from mActivity, while the package name comes from
        // the activity argument.
        PowerManager powerManager = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);

        // Starts as true, but on API levels below 23 the later guard skips every branch, so no
        // intent is sent at all.
        boolean hasIgnored = true;
        if (Build.VERSION.SDK_INT >= 23) {
            hasIgnored = powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
        }
        //  判断当前APP是否有加入电池优化的白名单，如果没有，弹出加入电池优化的白名单的设置对话框。
        if (Build.VERSION.SDK_INT >= 23) {
            if (!hasIgnored) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                // Starts the request only when some activity can handle it, which avoids
                // ActivityNotFoundException on devices that do not offer this dialog.
                if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                    startActivity(intent);
                }
            } else {
                // The app is already exempt here, so the user gets the full list instead of a
                // request they cannot accept.
                Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                startActivity(intent);
            }
        }
    }
}
