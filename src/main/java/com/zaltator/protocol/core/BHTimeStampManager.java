/*
 * Stores in shared preferences when the older history was last read, so it is reread at most once
 * an hour. isNeedReadOldSport decides, updateSyncOldTime marks a finished read, and
 * resetSyncTodayTime forces the next check to say yes.
 */
package com.zaltator.protocol.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 历史数据的同步时间：历史（前 7 天）读完后记下时间，间隔内不再重读；
 * 主界面销毁时清除，下次打开 App 会重新读。
 */
public class BHTimeStampManager {

    private static final String SHP_NAME = "BHTimeStamp";
    private static final String KEY_SYNC_OLD_TIME = "SyncOldTime";
    /** 历史数据重读间隔 */
    private static final long OLD_SPORT_INTERVAL = 60 * 60 * 1000L;

    private final SharedPreferences mPreferences;

    public BHTimeStampManager(Context context) {
        mPreferences = context.getSharedPreferences(SHP_NAME, Context.MODE_PRIVATE);
    }

    public boolean isNeedReadOldSport() {
        long last = mPreferences.getLong(KEY_SYNC_OLD_TIME, 0);
        long now = System.currentTimeMillis();
        // A missing mark (0) or a mark in the future, e.g. after the clock was set back, also
        // means reread. With the last read at 10:00, 10:59 gives false and 11:00 gives true.
        return last <= 0 || last > now || now - last >= OLD_SPORT_INTERVAL;
    }

    public void updateSyncOldTime() {
        mPreferences.edit().putLong(KEY_SYNC_OLD_TIME, System.currentTimeMillis()).apply();
    }

    public void resetSyncTodayTime() {
        mPreferences.edit().remove(KEY_SYNC_OLD_TIME).apply();
    }
}
