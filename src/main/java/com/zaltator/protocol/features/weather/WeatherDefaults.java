/*
 * Static getters and setters that keep the last known weather name, id, time, temperature and icon
 * in UserDefaults preferences, one key per value. Each getter passes the caller's default through
 * to UserDefaults.get, except weatherTime, which always uses 0.
 */
package com.zaltator.protocol.features.weather;

import android.content.Context;

import com.zaltator.protocol.UserDefaults;

public class WeatherDefaults extends UserDefaults {


    /**
     * Unlike the other keys, the name key is private, so outside code reaches it only through
     * these two methods.
     */
    private static final String PREF_WEATHER_NAME      = "PREF_WEATHER_NAME";
    public static final  String PREF_WEATHER_ID        = "PREF_WEATHER_ID";
    public static final  String PREF_WEATHER_TIME      = "PREF_WEATHER_TIME";
    public static final  String PREF_WEATHER_TEMP      = "PREF_WEATHER_TEMP";
    public static final  String PREF_WEATHER_ICON      = "PREF_WEATHER_ICON";

    public static String weatherName(String def, Context context) { return get(PREF_WEATHER_NAME, def, context); }
    public static void setWeatherName(String name, Context context) {
        put(PREF_WEATHER_NAME, name, context);
    }
    public static int weatherId(int def, Context context) { return get(PREF_WEATHER_ID, def, context); }
    public static void setWeatherId(int id, Context context) {
        put(PREF_WEATHER_ID, id, context);
    }
    /**
     * The default is fixed at 0, so callers should read 0 as no stored time.
     */
    public static long weatherTime(Context context) { return get(PREF_WEATHER_TIME, 0L, context); }
    public static void setWeatherTime(long time, Context context) {
        put(PREF_WEATHER_TIME, time, context);
    }
    public static int weatherTemp(int def, Context context) { return get(PREF_WEATHER_TEMP, def, context); }
    public static void setWeatherTemp(int temp, Context context) {
        put(PREF_WEATHER_TEMP, temp, context);
    }
    public static String weatherIcon(String def, Context context) { return get(PREF_WEATHER_ICON, def, context); }
    /**
     * Writes the same key that weatherIcon reads, even though the two names differ.
     */
    public static void setPrefWeatherIcon(String iconId, Context context) {
        put(PREF_WEATHER_ICON, iconId, context);
    }




}
