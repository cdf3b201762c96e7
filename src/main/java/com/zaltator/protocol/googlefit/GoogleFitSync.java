package com.zaltator.protocol.googlefit;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.FitnessOptions;
import com.zaltator.protocol.Logger;

/**
 * 同步到 Google Fit：步数、距离、卡路里、心率、睡眠。
 * 授权用 getFitnessOptions()（设置页与主界面请求）；上传只在已授权时进行。
 * 写入 Fit 的部分随 Google Fit 功能（J26）接入，在此之前只记录要写的数据段。
 */
public class GoogleFitSync {

    private static final GoogleFitSync sInstance = new GoogleFitSync();

    private Context mContext;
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
        return account != null && GoogleSignIn.hasPermissions(account, mFitnessOptions);
    }

    public void deleteStepData(long startTime, long endTime) {
        delete("steps", startTime, endTime);
    }

    public void deleteDistanceData(long startTime, long endTime) {
        delete("distance", startTime, endTime);
    }

    public void deleteCalories(long startTime, long endTime) {
        delete("calories", startTime, endTime);
    }

    public void deleteHeartRate(long startTime, long endTime) {
        delete("heart rate", startTime, endTime);
    }

    public void deleteSleepSession(long dayStart) {
        delete("sleep", dayStart, dayStart + 24 * HOUR);
    }

    /** 每小时步数（24 个），dayStart 为当天零点 */
    public void insertStepData(int[] hourlySteps, long dayStart) {
        insertHourly("steps", hourlySteps.length, dayStart);
    }

    /** 每小时距离（米，24 个） */
    public void insertDistanceData(int[] hourlyDistance, long dayStart) {
        insertHourly("distance", hourlyDistance.length, dayStart);
    }

    /** 每小时卡路里（24 个） */
    public void insertCaloriesData(float[] hourlyCalories, long dayStart) {
        insertHourly("calories", hourlyCalories.length, dayStart);
    }

    /** 每 10 分钟的心率（144 个） */
    public void insertHeartRateData(int[] heartRates, long dayStart) {
        insert("heart rate", heartRates.length, dayStart, dayStart + heartRates.length * 10 * MINUTE);
    }

    public void insertSleepSessionData(long startTime, long endTime) {
        insert("sleep", 1, startTime, endTime);
    }

    /** K6：hourStart 起一小时的步数（isToday：当天尚未结束的小时） */
    public void S_insertStepData(int steps, long hourStart, boolean isToday) {
        insert("steps", 1, hourStart, hourEnd(hourStart, isToday));
    }

    public void S_insertCaloriesData(int calories, long hourStart, boolean isToday) {
        insert("calories", 1, hourStart, hourEnd(hourStart, isToday));
    }

    public void S_insertDistanceData(int distance, long hourStart, boolean isToday) {
        insert("distance", 1, hourStart, hourEnd(hourStart, isToday));
    }

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    private static long hourEnd(long hourStart, boolean isToday) {
        return isToday ? Math.min(hourStart + HOUR, System.currentTimeMillis()) : hourStart + HOUR;
    }

    private void insertHourly(String type, int hours, long dayStart) {
        insert(type, hours, dayStart, dayStart + hours * HOUR);
    }

    private void insert(String type, int points, long startTime, long endTime) {
        if (!hasOAuthPermission() || endTime <= startTime) {
            return;
        }
        Logger.d("GoogleFit: %s, %d points, %d-%d", type, points, startTime, endTime);
    }

    private void delete(String type, long startTime, long endTime) {
        if (!hasOAuthPermission() || endTime <= startTime) {
            return;
        }
        Logger.d("GoogleFit: delete %s %d-%d", type, startTime, endTime);
    }
}
