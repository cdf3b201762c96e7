/*
 * Thin wrapper over AlarmsDelegate for the alarm page. start and stop forward lifecycle, and read
 * and save forward requests. Each method returns nothing, so the page gets no result back through
 * these calls.
 */
package com.zaltator.app.fragments.alarms.managers;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zaltator.app.managers.AlarmsDelegate;
import com.zaltator.protocol.data.BHAlarmsInfo;

/**
 * 闹钟页读取、保存手表上的闹钟，结果由页面自己观察BHDataManager得到。
 */
public class AlarmsDataController {
    private final AlarmsDelegate mAlarmsDelegate;

    public AlarmsDataController(Fragment fragment) {
        // The delegate is built from the hosting fragment with null as its second argument.
        mAlarmsDelegate = new AlarmsDelegate(fragment, null);
    }

    public void start() {
        // Pair each start with a stop, in step with the fragment's lifecycle.
        mAlarmsDelegate.onStart();
    }

    public void stop() {
        mAlarmsDelegate.onStop();
    }

    public void readAlarmsData() {
        mAlarmsDelegate.readAlarmsData();
    }

    public void saveAlarmsData(@NonNull BHAlarmsInfo info) {
        mAlarmsDelegate.saveAlarmsData(info);
    }
}
