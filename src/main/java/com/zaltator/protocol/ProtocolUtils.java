/*
 * Static helpers that read Android system state: the app's version code, whether a named service
 * is running, and whether this package is an enabled notification listener. Others compare two
 * byte arrays or check whether the locale's country is a US code or TW. None of the methods share
 * state, so they can be called in any order.
 */
package com.zaltator.protocol;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Description：工具类
 */

public class ProtocolUtils {

    public static String dfu_name;
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 检测当前app service是否在运行
     */
    public static boolean checkServiceRunning(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 100 running services are examined. serviceName is compared with each entry's
        // full class name, so it must be given fully qualified.
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(100);

        if (serviceList.size() < 1) {
            return false;
        }

        for (ActivityManager.RunningServiceInfo info : serviceList) {
            if (info.service.getClassName().equals(serviceName)) {
                return true;
            }
        }

        return false;
    }

    @Deprecated
    public static boolean checkNotificationAuthority(Context context) {
        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            // The setting is a colon-separated list of flattened component names. Entries that
            // fail to parse give null and are skipped, and the first entry whose package equals
            // this app's package returns true.
            final String[] names = flat.split(":");
            for (String str : names) {
                final ComponentName cn = ComponentName.unflattenFromString(str);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 比较两个Byte数组内容是否一样
     */
    public static boolean equals(@NonNull byte[] txt1, @NonNull byte[] txt2) {
        // The same reference passed twice returns true at once. Otherwise the lengths must match
        // before the byte-by-byte check, in which i and j always hold the same value.
        if (txt1 == txt2) {
            return true;
        }

        if (txt1.length != txt2.length) {
            return false;
        }

        for (int i = 0, j = 0; i < txt1.length; i++, j++) {
            if (txt1[i] != txt2[j]) {
                return false;
            }
        }

        return true;
    }



    public static boolean isUS(Context context) {
        String country = context.getResources().getConfiguration().locale.getCountry();
        // AS, UM, US and VI are the ISO 3166 codes for the United States and three of its
        // territories. The comparison is exact and case-sensitive.
        if (country.equals("AS") || country.equals("UM") || country.equals("US") || country.equals("VI")) {
            return true;
        }
        return false;
    }

    public static boolean isTW(Context context) {
        String country = context.getResources().getConfiguration().locale.getCountry();
        if (country.equals("TW")) {
            return true;
        }
        return false;
    }
}
