/*
 * Checks whether this app is an enabled notification listener, and opens the system screen where
 * the user can enable it.
 */
package com.zaltator.app.utils;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

public class NotificationUtils {

    /** 是否已允许本App读取通知 */
    public static boolean checkNotificationAuthority(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static void requestAuthorityForMonitoringNotifications(Fragment fragment, int requestCode) {
        // Starting from the fragment routes the return to that fragment's onActivityResult with
        // requestCode.
        fragment.startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), requestCode);
    }
}
