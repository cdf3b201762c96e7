package com.zaltator.protocol.features.weather;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.UserDefaults;

/**
 * 天气查询任务：按查询广播（或服务启动）查询天气，保存为 WeatherData，
 * 再发出天气变化广播（WeatherChangedReceiver 把天气写入手环）。
 */
public class BHWeatherTask {

    public static final String ACTION_QUERY_WEATHER = "com.zaltator.protocol.features.weather.ACTION_QUERY_WEATHER";
    public static final String ACTION_WEATHER_CHANGED = "com.zaltator.protocol.features.weather.ACTION_WEATHER_CHANGED";
    /** 两次查询的最短间隔 */
    private static final long QUERY_INTERVAL = 60 * 60 * 1000L;

    private final Context mContext;
    private volatile boolean mQuerying;

    public BHWeatherTask(Context context) {
        mContext = context.getApplicationContext();
    }

    public static IntentFilter getIntentFilter() {
        return new IntentFilter(ACTION_QUERY_WEATHER);
    }

    public static IntentFilter getWeatherChangedFilter() {
        return new IntentFilter(ACTION_WEATHER_CHANGED);
    }

    public static void sendQueryBroadcast(Context context) {
        Intent intent = new Intent(ACTION_QUERY_WEATHER);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void performQueryWeather() {
        long last = WeatherDefaults.weatherTime(mContext);
        long now = System.currentTimeMillis();
        if (mQuerying || (last > 0 && last <= now && now - last < QUERY_INTERVAL)) {
            Logger.d("天气：距上次查询未超过间隔");
            return;
        }
        mQuerying = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WeatherData data = queryWeather();
                    if (data != null) {
                        onWeatherQueried(data);
                    }
                } finally {
                    mQuerying = false;
                }
            }
        }, "BHWeatherTask").start();
    }

    /**
     * 从天气服务查询（hourly 行 [天气码, 温度, 气压, 湿度, 紫外线, 风速, 风向]，daily 行
     * [最高, 最低, 天气码, 湿度, 日出分钟, 日落分钟]，时间戳为秒）。
     * 天气服务由天气功能（J24）接入；接入之前没有数据。
     */
    private WeatherData queryWeather() {
        return null;
    }

    private void onWeatherQueried(WeatherData data) {
        UserDefaults.putBean(mContext, WeatherInfo.SHP_KEY_NEW_DEVICE_WEATHER, data);
        if (data.hourly != null && data.hourly.length > 0) {
            int hour = (int) Math.max(0, Math.min(data.hourly.length - 1,
                    (System.currentTimeMillis() / 1000 - data.hourly_ts) / 3600));
            WeatherDefaults.setWeatherId(data.hourly[hour][0], mContext);
            WeatherDefaults.setWeatherTemp(data.hourly[hour][1], mContext);
        }
        WeatherDefaults.setWeatherTime(System.currentTimeMillis(), mContext);

        Intent intent = new Intent(ACTION_WEATHER_CHANGED);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}
