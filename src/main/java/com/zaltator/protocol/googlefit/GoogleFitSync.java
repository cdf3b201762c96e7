/*
 * Pushes band activity to Google Fit through one shared instance, which needs init before use;
 * until then hasOAuthPermission is false and every insert or delete does nothing. The insert
 * methods turn a day's or an hour's values into data points with start and end times, trim them at
 * the current time and drop values that are not positive. Each point fetches the signed-in
 * account's client again. The delete methods remove one data type over a range; the sleep delete
 * covers the 24 hours from dayStart.
 */
package com.zaltator.protocol.googlefit;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.zaltator.protocol.Logger;

/**
 * 同步到 Google Fit：步数、距离、卡路里、心率、睡眠。
 * 授权用 getFitnessOptions()（设置页与主界面请求）；上传只在已授权时进行。
 * 写入用 Fit 客户端（已登录账号），每小时/每 10 分钟一个数据点，值为 0 的不写。
 */
public class GoogleFitSync {

    private static final String TYPE_STEPS = "com.google.step_count.delta";
    private static final String TYPE_DISTANCE = "com.google.distance.delta";
    private static final String TYPE_CALORIES = "com.google.calories.expended";
    private static final String TYPE_HEART_RATE = "com.google.heart_rate.bpm";
    private static final String SESSION_SLEEP = "sleep";

    private static final GoogleFitSync sInstance = new GoogleFitSync();

    private Context mContext;
    /**
     * hasOAuthPermission checks exactly these write scopes. Adding a data type here means users
     * must grant access again before uploads resume.
     */
    private final FitnessOptions mFitnessOptions = FitnessOptions.builder()
            .addDataType("activity", FitnessOptions.ACCESS_WRITE)   // steps, calories, distance delta
            .addDataType("location", FitnessOptions.ACCESS_WRITE)   // distance
            .addDataType("body", FitnessOptions.ACCESS_WRITE)       // heart rate
            .addDataType("sleep", FitnessOptions.ACCESS_WRITE)      // sleep sessions
            .build();

    public static GoogleFitSync getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public FitnessOptions getFitnessOptions() {
        return mFitnessOptions;
    }

    /** 已登录 Google 账号并授予了 Fit 写权限 */
    public boolean hasOAuthPermission() {
        if (mContext == null) {
            return false;
        }
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);
        // Needs both a signed-in account and every requested write scope; a sign-in without Fit
        // scopes gives false.
        return account != null && GoogleSignIn.hasPermissions(account, mFitnessOptions);
    }

    public void deleteStepData(long startTime, long endTime) {
        delete(TYPE_STEPS, startTime, endTime);
    }

    public void deleteDistanceData(long startTime, long endTime) {
        delete(TYPE_DISTANCE, startTime, endTime);
    }

    public void deleteCalories(long startTime, long endTime) {
        delete(TYPE_CALORIES, startTime, endTime);
    }

    public void deleteHeartRate(long startTime, long endTime) {
        delete(TYPE_HEART_RATE, startTime, endTime);
    }

    public void deleteSleepSession(long dayStart) {
        // One full day from dayStart, e.g. midnight to the next midnight.
        delete(SESSION_SLEEP, dayStart, dayStart + 24 * HOUR);
    }

    /** 每小时步数（24 个），dayStart 为当天零点 */
    public void insertStepData(int[] hourlySteps, long dayStart) {
        for (int i = 0; i < hourlySteps.length; i++) {
            // Slot i runs from dayStart + i hours to dayStart + i+1 hours, so 24 values end at
            // midnight. insert trims the current hour and drops future ones.
            insert(TYPE_STEPS, hourlySteps[i], dayStart + i * HOUR, dayStart + (i + 1) * HOUR);
        }
    }

    /** 每小时距离（厘米，24 个），Fit 的距离单位是米 */
    public void insertDistanceData(int[] hourlyDistance, long dayStart) {
        for (int i = 0; i < hourlyDistance.length; i++) {
            // Dividing by 100 turns centimetres into metres, and float division keeps the
            // fraction: 12345 becomes 123.45.
            insert(TYPE_DISTANCE, hourlyDistance[i] / 100f, dayStart + i * HOUR, dayStart + (i + 1) * HOUR);
        }
    }

    /** 每小时卡路里（24 个） */
    public void insertCaloriesData(float[] hourlyCalories, long dayStart) {
        for (int i = 0; i < hourlyCalories.length; i++) {
            insert(TYPE_CALORIES, hourlyCalories[i], dayStart + i * HOUR, dayStart + (i + 1) * HOUR);
        }
    }

    /** 每 10 分钟的心率（144 个），每个是该时刻的读数 */
    public void insertHeartRateData(int[] heartRates, long dayStart) {
        for (int i = 0; i < heartRates.length; i++) {
            // Slot i is the instant i × 10 minutes after dayStart, e.g. slot 51 is 08:30. Equal
            // start and end make a point reading.
            long time = dayStart + i * 10 * MINUTE;
            insert(TYPE_HEART_RATE, heartRates[i], time, time);
        }
    }

    public void insertSleepSessionData(long startTime, long endTime) {
        Fitness.Client client = client();
        // Empty or reversed ranges are skipped. Unlike insert, the end is not trimmed at the
        // current time.
        if (client != null && endTime > startTime) {
            Logger.d("GoogleFit: sleep %d-%d", startTime, endTime);
            client.insertSession(SESSION_SLEEP, startTime, endTime);
        }
    }

    /** K6：hourStart 起一小时的步数（isToday：当天尚未结束的小时） */
    public void S_insertStepData(int steps, long hourStart, boolean isToday) {
        insert(TYPE_STEPS, steps, hourStart, hourEnd(hourStart, isToday));
    }

    public void S_insertCaloriesData(int calories, long hourStart, boolean isToday) {
        insert(TYPE_CALORIES, calories, hourStart, hourEnd(hourStart, isToday));
    }

    public void S_insertDistanceData(int distance, long hourStart, boolean isToday) {
        // Unlike insertDistanceData, the value is passed as given, with no unit conversion.
        insert(TYPE_DISTANCE, distance, hourStart, hourEnd(hourStart, isToday));
    }

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    private static long hourEnd(long hourStart, boolean isToday) {
        // For today's running hour, the end is now: a 14:00 start at 14:25 ends at 14:25. insert
        // also trims at now, so past days simply get the full hour.
        return isToday ? Math.min(hourStart + HOUR, System.currentTimeMillis()) : hourStart + HOUR;
    }

    /** 已授权时的 Fit 客户端，否则 null */
    private Fitness.Client client() {
        // Checked on every call, so revoking Fit access stops uploads without restarting the app.
        if (!hasOAuthPermission()) {
            return null;
        }
        // Uses the account signed in at this moment, so a new sign-in takes effect from the next
        // data point.
        return Fitness.getClient(mContext, GoogleSignIn.getLastSignedInAccount(mContext));
    }

    /** 一个数据点；时刻点 startTime == endTime；尚未到来的时间段不写 */
    private void insert(String type, float value, long startTime, long endTime) {
        // A slot ending in the future is cut at now. A slot starting after now ends before it
        // starts and is skipped below.
        endTime = Math.min(endTime, System.currentTimeMillis());
        // Zero or negative values, such as 0 for an hour with no data, are not written.
        if (value <= 0 || endTime < startTime) {
            return;
        }
        Fitness.Client client = client();
        if (client != null) {
            Logger.d("GoogleFit: %s %d-%d = %s", type, startTime, endTime, value);
            client.insertData(type, startTime, endTime, value);
        }
    }

    private void delete(String type, long startTime, long endTime) {
        Fitness.Client client = client();
        // Needs a positive span, so a zero-length range deletes nothing.
        if (client != null && endTime > startTime) {
            Logger.d("GoogleFit: delete %s %d-%d", type, startTime, endTime);
            client.deleteData(type, startTime, endTime);
        }
    }
}
