/*
 * Keeps the scan filter that decides which Bluetooth advertising names belong to this app's
 * product target. It also derives device types and DFU advertising names from that filter. The
 * filter starts as a default built from ProductConfig and is replaced by a cached JSON copy in
 * init. syncConfiguration may then replace it with a higher-versioned filter downloaded from the
 * network, which is cached again. All lookups read the singleton's shared mFilterTarget.
 */
package com.zaltator.app.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.BHUserPreference;
import com.zaltator.protocol.manager.NetUrlConnection;
import com.zaltator.protocol.scanner.BHFilterModel;
import com.zaltator.protocol.scanner.BHFilterTargetItem;

import java.util.ArrayList;
import java.util.Arrays;

public class BHFilterManager {
    private static final String TAG = "BHFilterManager";
    /**
     * Preference key under which the filter is stored as JSON.
     */
    private static final String KEY_TARGET_FILTER = "BHFilterManager:TARGET_FILTER";

    private Context mApplicationContext;
    private final String mTarget;
    /**
     * Every assignment in the class stores a non-null value, so lookups can read it without a null
     * check after construction.
     */
    private BHFilterTargetItem mFilterTarget;

    private static BHFilterManager ourInstance;

    /**
     * The first call builds the default filter. init must then be called with a context before the
     * cache or network paths run, because both read mApplicationContext.
     */
    public static BHFilterManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new BHFilterManager();
        }
        return ourInstance;
    }

    private BHFilterManager() {
        this.mTarget = ProductConfig.getAppTarget();
        setupDefaultFilter();
    }

    public void init(Context context) {
        mApplicationContext = context;
        // A cached filter, if one is found, replaces the default set in the constructor.
        resumeFromCache();
    }

    private void resumeFromCache() {
        SharedPreferences preferences = BHUserPreference.getDefaultPreference(mApplicationContext);
        String string = preferences.getString(KEY_TARGET_FILTER, null);

        // A missing or empty string, or JSON that fromJson cannot turn into an item, leaves the
        // current filter in place.
        if (string != null && string.length() > 0) {
            BHFilterTargetItem filter = BHFilterTargetItem.fromJson(string);
            if (filter != null) {
                mFilterTarget = filter;
            }
        }

        if (mFilterTarget == null) {
            setupDefaultFilter();
        }
    }

    private void setupDefaultFilter() {
        mFilterTarget = new BHFilterTargetItem();
        mFilterTarget.target = mTarget;
        // Version 1 means any remote filter with version 2 or higher replaces this default in
        // onJsonResult.
        mFilterTarget.version = 1;
        mFilterTarget.searchFilter = new ArrayList<>(Arrays.asList(ProductConfig.getFilterItems()));
    }

    private void saveToCache() {
        if (mFilterTarget != null) {
            String json = mFilterTarget.toJson();
            SharedPreferences defaultPreference = BHUserPreference.getDefaultPreference(mApplicationContext);
            // apply() writes to disk asynchronously, so the call returns at once.
            defaultPreference.edit().putString(KEY_TARGET_FILTER, json).apply();
        }
    }

    public void debugLog() {
    }

    public String getTarget() {
        return mTarget;
    }

    public boolean isDeviceMatched(String deviceName) {
        return mFilterTarget.isMatched(deviceName);
    }

    public boolean isDfuDeviceMatched(String deviceName) {
        return mFilterTarget.isDfuMatched(deviceName);
    }

    /**
     * 根据蓝牙广播名称，获取设备类型
     */
    public String getDeviceType(String deviceName) {
        // The filter's type wins; ProductConfig answers only when the filter gives no type.
        String type = mFilterTarget != null ? mFilterTarget.getDeviceType(deviceName) : null;
        return type == null ? ProductConfig.getDeviceType(deviceName) : type;
    }

    /**
     * For example, with a matched prefix P and address AA:BB:CC:DD:EE:F1, the last five characters
     * "EE:F1" become "EEF1", giving "P_EEF1".
     */
    public String getDfuTargetName(String deviceName, String deviceAddress) {
        //遍历匹配时，匹配前缀
        String dfuPrefix = mFilterTarget.findDfuMatching(deviceName);

        //如果没有匹配到，则找到默认DFU广播名称前缀
        if (null == dfuPrefix) dfuPrefix = ProductConfig.findDfuPrefix(deviceName);

        //最后adress后５位
        String last5adress = null;
        // 17 characters is the length of a colon-separated MAC address; shorter or null addresses
        // return the prefix alone.
        if (null != deviceAddress && deviceAddress.length() >= 17) {
            int macLength = deviceAddress.length();
            last5adress = deviceAddress.substring(macLength - 5, macLength).replace(":", "").toUpperCase();
        }

        //增加mac地址后五位,和广播包名称对应上
        if (null != last5adress) {
            return dfuPrefix + "_" + last5adress;
        }

        return dfuPrefix;
    }
    
    /**
     * The download runs on a new thread because network I/O is not allowed on the main thread. A
     * null response leaves the filter unchanged, and onJsonResult also runs on that worker thread.
     */
    public void syncConfiguration() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://vendor.example/uploads/firmware/bh_scan_filter.json";
                String jsonString = NetUrlConnection.readJsonWithHttpUrl(url);
                if (jsonString != null)
                    onJsonResult(jsonString);
            }
        }).start();
    }

    private void onJsonResult(String jsonString) {
        BHFilterModel filterModel = NetUrlConnection.jsonToFilterModel(jsonString);

        if (filterModel != null) {
            BHFilterTargetItem filterTarget = filterModel.findTarget(mTarget);

            if (filterTarget != null) {
                // Only a strictly higher version wins. With cached version 1, a remote version 1
                // changes nothing, while version 2 replaces the filter and is saved.
                if (mFilterTarget == null || filterTarget.version > mFilterTarget.version) {
                    mFilterTarget = filterTarget;
                    Log.d(TAG, "onJsonResult: setuped filter = " + mFilterTarget.toJson());

                    saveToCache();
                }
            }
        }
    }
}
