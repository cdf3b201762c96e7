/*
 * Fetches weather for the phone's last known position and stores it for the band. The constructor
 * schedules an hourly repeating alarm to BHWeatherReceiver. performQueryWeather runs one HTTP GET
 * on a background thread, unless a query is running or the last success is under an hour old. A
 * good reply is saved through UserDefaults and WeatherDefaults, the current hour's weather code
 * and temperature are picked out, and ACTION_WEATHER_CHANGED tells receivers to rebuild and send
 * the data.
 */
package com.zaltator.protocol.features.weather;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.UserDefaults;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * 天气查询任务：按查询广播（服务启动时，之后每隔查询间隔由 BHWeatherReceiver 的闹钟发出）查询天气，保存为 WeatherData，
 * 再发出天气变化广播（WeatherChangedReceiver 把天气写入手环）。
 */
public class BHWeatherTask {

    public static final String ACTION_QUERY_WEATHER = "com.zaltator.protocol.features.weather.ACTION_QUERY_WEATHER";
    public static final String ACTION_WEATHER_CHANGED = "com.zaltator.protocol.features.weather.ACTION_WEATHER_CHANGED";
    /** 两次查询的最短间隔 */
    private static final long QUERY_INTERVAL = 60 * 60 * 1000L;

    private final Context mContext;
    /**
     * Set before the worker starts and cleared in its finally block, so calls during a query
     * return early. It is volatile because the worker thread clears it.
     */
    private volatile boolean mQuerying;

    public BHWeatherTask(Context context) {
        // The application context, so the long-lived task holds no activity.
        mContext = context.getApplicationContext();
        // 定时再查询：启动时还没有位置（权限、定位）时，之后也能查到
        PendingIntent query = PendingIntent.getBroadcast(mContext, 0, new Intent(mContext, BHWeatherReceiver.class),
                PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME ignores wall-clock changes and does not wake the device; the first
        // alarm fires one interval after construction. A second construction replaces the alarm,
        // because an equal PendingIntent is used.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + QUERY_INTERVAL,
                QUERY_INTERVAL, query);
    }

    public static IntentFilter getIntentFilter() {
        return new IntentFilter(ACTION_QUERY_WEATHER);
    }

    public static IntentFilter getWeatherChangedFilter() {
        return new IntentFilter(ACTION_WEATHER_CHANGED);
    }

    public static void sendQueryBroadcast(Context context) {
        Intent intent = new Intent(ACTION_QUERY_WEATHER);
        // setPackage limits delivery to this app's receivers.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void performQueryWeather() {
        long last = WeatherDefaults.weatherTime(mContext);
        long now = System.currentTimeMillis();
        // Skips while a query runs, or when the last success is in the past and under an hour old;
        // 0 or a future time allows a query. With the last success at 9:10, a call at 9:50 skips
        // and a call at 10:10 queries.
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
     * [最高, 最低, 天气码, 湿度, 日出分钟, 日落分钟]，时间戳为秒）：GET 天气服务地址?lat=..&lon=..，
     * 地址是 ProductConfig.HTTP_URL_WEATHER（没有设置就不查询）；位置是手机最后的定位；城市名存入 SHP_KEY_LOCATION_CITY。
     */
    private WeatherData queryWeather() {
        String url = ProductConfig.HTTP_URL_WEATHER;
        Location location = lastLocation();
        // With no service address or no position, it returns before any network call; the hourly
        // alarm gives later chances.
        if (TextUtils.isEmpty(url) || location == null) {
            Logger.d("天气：没有天气服务地址或位置");
            return null;
        }
        HttpURLConnection connection = null;
        try {
            // Locale.US keeps the decimal point a dot, and coordinates are sent with four
            // decimals: 22.543096 becomes 22.5431.
            connection = (HttpURLConnection) new URL(String.format(Locale.US, "%s?lat=%.4f&lon=%.4f",
                    url, location.getLatitude(), location.getLongitude())).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // A non-200 reply gives null, so the weather time is not updated and the next call may
            // retry at once.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), "UTF-8")).getAsJsonObject();
            // Location and city are saved only after the body has parsed as a JSON object; the
            // coordinates are kept as strings.
            UserDefaults.put(WeatherInfo.SHP_KEY_LOCATION_LATITUDE, String.valueOf(location.getLatitude()), mContext);
            UserDefaults.put(WeatherInfo.SHP_KEY_LOCATION_LONGITUDE, String.valueOf(location.getLongitude()), mContext);
            if (json.has("city")) {
                UserDefaults.put(WeatherInfo.SHP_KEY_LOCATION_CITY, json.get("city").getAsString(), mContext);
            }
            // Gson maps the same JSON object onto WeatherData, so its field names must match the
            // reply's keys.
            return new Gson().fromJson(json, WeatherData.class);
        } catch (Exception e) {
            // A network error, timeout or bad JSON is logged and yields null.
            Logger.e("天气查询失败: %s", e);
            return null;
        } finally {
            if (connection != null) {
                // Also releases the connection when reading failed partway.
                connection.disconnect();
            }
        }
    }

    private Location lastLocation() {
        // Either fine or coarse location permission is enough; with neither, no position is looked
        // up.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers are asked. The cached fix with the newest timestamp wins, and no
        // fresh fix is requested.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    private void onWeatherQueried(WeatherData data) {
        // The whole reply is saved first, so it is stored even when hourly is empty.
        UserDefaults.putBean(mContext, WeatherInfo.SHP_KEY_NEW_DEVICE_WEATHER, data);
        if (data.hourly != null && data.hourly.length > 0) {
            // Index of the current hour counted from hourly_ts in seconds, clamped to the array.
            // If hourly_ts was 3 h 20 min ago, 12000 / 3600 gives 3. A start in the future gives
            // 0, and more hours than entries gives the last entry.
            int hour = (int) Math.max(0, Math.min(data.hourly.length - 1,
                    (System.currentTimeMillis() / 1000 - data.hourly_ts) / 3600));
            WeatherDefaults.setWeatherId(data.hourly[hour][0], mContext);
            WeatherDefaults.setWeatherTemp(data.hourly[hour][1], mContext);
        }
        // Stored after the data, so the interval check in performQueryWeather counts from this
        // success.
        WeatherDefaults.setWeatherTime(System.currentTimeMillis(), mContext);

        Intent intent = new Intent(ACTION_WEATHER_CHANGED);
        intent.setPackage(mContext.getPackageName());
        // Sent only within this app, where WeatherChangedReceiver picks it up.
        mContext.sendBroadcast(intent);
    }
}
