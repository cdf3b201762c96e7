/*
 * A process-wide singleton around AlarmManager: start() sets a one-shot alarm for the next local
 * midnight and stop() cancels it. Both build an identical PendingIntent, so each call replaces or
 * removes the same alarm. Nothing repeats here, so another start() is needed for each following
 * day.
 */
package com.zaltator.protocol.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Calendar;

/**
 * 日期变化提醒：在下一个零点发出广播 ACTION_NOTIFY_DATE_CHANGED（首页与 BHDataManager 接收，
 * BHDataManager 收到后再次 start() 排下一天）。
 */
public class BHAlarmTaskManager {

    public static final String ACTION_NOTIFY_DATE_CHANGED = "com.zaltator.ACTION_NOTIFY_DATE_CHANGED";

    private static BHAlarmTaskManager sInstance;

    private final Context mContext;

    private BHAlarmTaskManager(Context context) {
        // Application context, so the singleton holds no Activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized BHAlarmTaskManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BHAlarmTaskManager(context);
        }
        return sInstance;
    }

    public static IntentFilter getDateChangeIntentFilter() {
        return new IntentFilter(ACTION_NOTIFY_DATE_CHANGED);
    }

    /** 排定（或重排）下一个零点的日期变化广播 */
    public void start() {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Calendar midnight = Calendar.getInstance();
        // Moving a day ahead and then zeroing the time gives the coming midnight: called at 23:30,
        // or even at 00:00 exactly, it gives the start of the next day.
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // An RTC alarm does not wake the device, so the broadcast may arrive after midnight.
        alarmManager.set(AlarmManager.RTC, midnight.getTimeInMillis(), createPendingIntent());
    }

    public void stop() {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(createPendingIntent());
        }
    }

    private PendingIntent createPendingIntent() {
        Intent intent = new Intent(ACTION_NOTIFY_DATE_CHANGED);
        // Explicit to this app's package, so other apps do not receive it.
        intent.setPackage(mContext.getPackageName());
        return PendingIntent.getBroadcast(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
