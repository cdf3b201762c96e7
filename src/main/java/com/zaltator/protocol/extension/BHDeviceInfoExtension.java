/*
 * Keeps the bound band's record in memory and mirrors it in the "DeviceInfo" preferences file.
 * newInstance loads it, the connection and K6 setters update both copies, and unbinding clears
 * them. The model bytes are stored as Base64 text because preferences hold only strings and
 * primitives. It also builds the one-byte payloads for the device control command; each call
 * returns a new array, so callers may change it freely.
 */
package com.zaltator.protocol.extension;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltator.protocol.data.BHDeviceInfo;

/**
 * 已绑定设备：地址、名称、固件版本、功能位与型号，保存在配置文件中（BH 与 K6 设备共用）。
 */
public class BHDeviceInfoExtension {

    private static final String SHP_NAME_DEVICEINFO = "DeviceInfo";
    private static final String DEVICEINFO_KEY_MAC = "MAC";
    private static final String DEVICEINFO_KEY_NAME = "NAME";
    private static final String DEVICEINFO_KEY_VERSION = "VERSION";
    private static final String DEVICEINFO_KEY_VERSION_HIGH = "VERSION_HIGH";
    private static final String DEVICEINFO_KEY_MODEL = "MODEL";

    /*
     * 设备控制指令（0x06）的负载，一个字节的控制码。手环的控制码不在代码里，
     * 这里按操作的先后编号（模拟手环按此应答）。
     */
    private static final byte CONTROL_UNBOND = 0x01;
    private static final byte CONTROL_UPGRADE = 0x02;
    private static final byte CONTROL_TEST_SCREEN = 0x03;
    private static final byte CONTROL_TEST_HEART = 0x04;
    private static final byte CONTROL_CLOSE = 0x05;

    /**
     * Not final because onDeviceRemoved swaps in a fresh record; a BHDeviceInfo obtained earlier
     * from getDeviceInfo keeps its old values.
     */
    private BHDeviceInfo mDeviceInfo;

    private BHDeviceInfoExtension(BHDeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
    }

    /** 从配置文件恢复 */
    public static BHDeviceInfoExtension newInstance(Context context) {
        // Starts from a default BHDeviceInfo, so the version and feature bits keep their defaults
        // when nothing was saved.
        BHDeviceInfoExtension extension = new BHDeviceInfoExtension(new BHDeviceInfo());
        extension.resumeFromPreference(context);
        return extension;
    }

    public static byte[] getUnbondBytes() {
        return new byte[]{CONTROL_UNBOND};
    }

    public static byte[] getUpgradeBytes() {
        return new byte[]{CONTROL_UPGRADE};
    }

    public static byte[] getTestScreen() {
        return new byte[]{CONTROL_TEST_SCREEN};
    }

    public static byte[] getTestHeartRate() {
        return new byte[]{CONTROL_TEST_HEART};
    }

    public static byte[] getCloseBytes() {
        return new byte[]{CONTROL_CLOSE};
    }

    public BHDeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public String getMacAddress() {
        // null when no device is bound, before any connection, and after clearS_Address.
        return mDeviceInfo.macAddress;
    }

    /** 设备名称；没有绑定设备时为 "" */
    public String getDeviceName() {
        return mDeviceInfo.deviceName == null ? "" : mDeviceInfo.deviceName;
    }

    public int getDeviceVersion() {
        return mDeviceInfo.dev_version;
    }

    /** 功能位，8 位 "0/1" 字符串 */
    public String getDeviceVersionHigh() {
        return mDeviceInfo.dev_version_high;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(SHP_NAME_DEVICEINFO, Context.MODE_PRIVATE);
    }

    private void resumeFromPreference(Context context) {
        SharedPreferences shp = preferences(context);
        mDeviceInfo.macAddress = shp.getString(DEVICEINFO_KEY_MAC, null);
        mDeviceInfo.deviceName = shp.getString(DEVICEINFO_KEY_NAME, null);
        // A missing key falls back to the field's current value from the new record, not to 0 or
        // null.
        mDeviceInfo.dev_version = shp.getInt(DEVICEINFO_KEY_VERSION, mDeviceInfo.dev_version);
        mDeviceInfo.dev_version_high = shp.getString(DEVICEINFO_KEY_VERSION_HIGH, mDeviceInfo.dev_version_high);
        String model = shp.getString(DEVICEINFO_KEY_MODEL, null);
        // An absent or empty entry leaves dev_model at the record's default.
        if (!TextUtils.isEmpty(model)) {
            mDeviceInfo.dev_model = Base64.decode(model, Base64.DEFAULT);
        }
    }

    public void saveToPreference(Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putString(DEVICEINFO_KEY_MAC, mDeviceInfo.macAddress);
        editor.putString(DEVICEINFO_KEY_NAME, mDeviceInfo.deviceName);
        editor.putInt(DEVICEINFO_KEY_VERSION, mDeviceInfo.dev_version);
        editor.putString(DEVICEINFO_KEY_VERSION_HIGH, mDeviceInfo.dev_version_high);
        // A null model removes the key, so a model saved for an earlier device is not restored
        // later.
        if (mDeviceInfo.dev_model != null) {
            editor.putString(DEVICEINFO_KEY_MODEL, Base64.encodeToString(mDeviceInfo.dev_model, Base64.DEFAULT));
        } else {
            editor.remove(DEVICEINFO_KEY_MODEL);
        }
        // apply writes to disk in the background; the in-memory preferences already show the
        // change to the next read.
        editor.apply();
    }

    public void removeFromPreference(Context context) {
        // Clears every key in the file, including version and model, unlike clearS_Address, which
        // drops only the address.
        preferences(context).edit().clear().apply();
    }

    /** 手环连接成功，记下这台设备 */
    public void onDeviceConnected(Context context, String mac, String name) {
        mDeviceInfo.macAddress = mac;
        mDeviceInfo.deviceName = name;
        // Saves the whole record, so the version, feature bits and model already in memory are
        // written too.
        saveToPreference(context);
    }

    /** 解绑：忘记这台设备 */
    public void onDeviceRemoved(Context context) {
        removeFromPreference(context);
        // The file is cleared first, then the record is replaced with defaults, so the getters
        // show the unbound state: getDeviceName gives an empty string.
        mDeviceInfo = new BHDeviceInfo();
    }

    /** K6：软件版本 */
    public void saveS_version(Context context, int codeId) {
        mDeviceInfo.dev_version = codeId;
        // Writes only this key, leaving the other saved values as they were.
        preferences(context).edit().putInt(DEVICEINFO_KEY_VERSION, codeId).apply();
    }

    /** K6：绑定的设备 */
    public void saveS_Series(Context context, String mac, String name) {
        mDeviceInfo.macAddress = mac;
        mDeviceInfo.deviceName = name;
        preferences(context).edit()
                .putString(DEVICEINFO_KEY_MAC, mac)
                .putString(DEVICEINFO_KEY_NAME, name)
                .apply();
    }

    /** K6 解绑：去掉设备地址，不再自动连接 */
    public void clearS_Address(Context context) {
        mDeviceInfo.macAddress = null;
        // The name, version and model stay saved; only the address is removed.
        preferences(context).edit().remove(DEVICEINFO_KEY_MAC).apply();
    }
}
