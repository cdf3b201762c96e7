/*
 * Opens an auto-start settings screen: a vendor activity chosen from the device manufacturer
 * string, otherwise this app's details page in system settings.
 */
package com.zaltator.app.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class Util {

    /** 打开厂商的自启动设置，没有时打开本App的详情设置 */
    public static void startToAutoStartSetting(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen.
        Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lowercasing and contains let any casing, or a longer manufacturer string holding one of
        // the four names, select that vendor's component.
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        if (manufacturer.contains("xiaomi")) {
            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        } else if (manufacturer.contains("huawei")) {
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
        } else if (manufacturer.contains("oppo")) {
            intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
        } else if (manufacturer.contains("vivo")) {
            intent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"));
        }
        // With no vendor match, or a component no installed activity resolves, the details page
        // opens instead, so an unresolvable vendor intent is never started.
        if (intent.getComponent() == null || intent.resolveActivity(context.getPackageManager()) == null) {
            startToAutoStartSettingNotCompatibility(context);
        } else {
            context.startActivity(intent);
        }
    }

    /** 不区分厂商：打开本App的详情设置 */
    public static void startToAutoStartSettingNotCompatibility(Context context) {
        // The "package:" URI built from this app's name opens its own details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
