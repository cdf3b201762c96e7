/*
 * Adds app-level flags on top of the parent's typed get and put. Each flag has its own fixed key
 * and takes the default passed at its call. The guide and power-setup flags default to true,
 * meaning the step is still pending. The firmware-upgrade and location flags default to false.
 */
package com.zaltator.app;

import android.content.Context;

/**
 * App的偏好设置，与com.zaltator.protocol.UserDefaults共用同一个存储。
 */
public class UserDefaults extends com.zaltator.protocol.UserDefaults {
    private static final String PREF_GUIDE_FIRST = "PREF_GUIDE_FIRST";
    private static final String PREF_SETTING_POWER = "PREF_SETTING_POWER";
    private static final String PREF_FIRMWARE_UPGRADE = "PREF_FIRMWARE_UPGRADE";
    private static final String PREF_FIRMWARE_UPGRADE_TIME = "PREF_FIRMWARE_UPGRADE_TIME";
    private static final String PREF_GPS_PERMISSION = "PREF_GPS_PERMISSION";

    // 首页引导是否还未看过，默认为true
    public static boolean isGuideFirst(Context context) {
        return get(PREF_GUIDE_FIRST, true, context);
    }

    public static void setGuideFirst(boolean first, Context context) {
        put(PREF_GUIDE_FIRST, first, context);
    }

    // 是否还需引导设置自启动和电池优化，默认为true
    public static boolean isSettingPower(Context context) {
        return get(PREF_SETTING_POWER, true, context);
    }

    public static void setSettingPower(boolean settingPower, Context context) {
        put(PREF_SETTING_POWER, settingPower, context);
    }

    // 是否处于固件升级中
    public static boolean isFirmwareUpgrade(Context context) {
        return get(PREF_FIRMWARE_UPGRADE, false, context);
    }

    public static void setFirmwareUpgrade(boolean upgrade, Context context) {
        put(PREF_FIRMWARE_UPGRADE, upgrade, context);
    }

    /**
     * Stored as a long under its own key, separate from the upgrade flag.
     */
    public static void setFirmwareUpgradeTime(long time, Context context) {
        put(PREF_FIRMWARE_UPGRADE_TIME, time, context);
    }

    // 定位权限被拒绝过，再次申请时先说明理由
    public static boolean isGpsPermission(Context context) {
        return get(PREF_GPS_PERMISSION, false, context);
    }

    /**
     * The argument order puts context first, unlike the other setters. True records that the
     * permission was denied.
     */
    public static void setGpsPermission(Context context, boolean denied) {
        put(PREF_GPS_PERMISSION, denied, context);
    }
}
