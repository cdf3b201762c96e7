/*
 * Holds a parsed current-weather response as Gson-mapped, Serializable fields, with one nested
 * class per sub-object. The accessors read only the first weather entry and the main temperatures.
 * When those parts are absent they fall back to 0, null or -1000 instead of throwing.
 * fullWeatherIcon builds an image address by inserting an icon code into a fixed path.
 */
package com.zaltator.protocol.features.weather;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltator.protocol.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OwmWeatherData implements Serializable {
    public OwmCoord        coord;
    public List<OwmWeather> weather;
    public OwmMain main;
    public OwmWind wind;
    public OwmCloud        clouds;
    public OwmRain         rain;
    public OwmSys          sys;
    public long        id;
    public String      name;
    public long        dt;
    public long        uv;
    public int         cod;
    public long timestamp;
    public long sunrise;
    public long sunset;
    public List<FutureWeather> forecast;

    public String getName() {
        return name;
    }

    /**
     * A null or empty weather list gives 0, so callers cannot tell a missing condition from a real
     * id of 0.
     */
    public int weatherId() {
        if (weather != null && !weather.isEmpty()) {
            return weather.get(0).id;
        } else {
            return 0;
        }
    }

    @Nullable
    public String weatherMain() {
        if (weather != null && !weather.isEmpty()) {
            return weather.get(0).main;
        } else {
            return null;
        }
    }

    public String weatherDesc() {
        if (weather != null && !weather.isEmpty()) {
            return weather.get(0).description;
        } else {
            return null;
        }
    }

    public String weatherIcon() {
        if (weather != null && !weather.isEmpty()) {
            return weather.get(0).icon;
        } else {
            return null;
        }
    }

    /**
     * The caller's code is placed where %s sits, so a code such as 10d yields a path ending in
     * 10d.png.
     */
    public static String fullWeatherIcon(@NonNull final String iconCode) {
        return StringUtils.format("http://openweathermap.org/img/w/%s.png", iconCode);
    }

    /**
     * -1000 is the fallback when main is absent; WeatherInfo.initDate replaces any value outside
     * -50..50, so this ends up as 100, 50 or -50 there. The cast drops the fraction toward zero,
     * e.g. 21.7 gives 21 and -3.6 gives -3.
     */
    public int temp() {
        return main == null ? -1000 : (int) main.temp;
    }

    public int tempMin() {
        return main == null ? -1000 : (int) main.temp_min;
    }

    public int tempMax() {
        return main == null ? -1000 : (int) main.temp_max;
    }

    public static class OwmCoord implements Serializable {
        double lon;
        double lat;
    }

    public static class OwmWeather implements Serializable {
        int id;
        String main;
        String description;
        String icon;
    }

    public static class OwmMain implements Serializable {
        double temp, temp_min, temp_max;
        double pressure;
        double humidity;
    }

    public static class OwmWind implements Serializable {
        double speed;
        double deg;
    }

    public static class OwmCloud implements Serializable {
        double all;
    }

    public static class OwmRain implements Serializable {
        /**
         * Gson reads the JSON key 3h into this field, since a Java name cannot begin with a digit.
         */
        @SerializedName("3h")
        double last_3h;
    }

    public static class OwmSys implements Serializable {
        String country;
        long   sunrise, sunset;
    }

    public static class FutureWeather implements Serializable {
        int weatherID;
        double humidity;
        double temp_max;
        double temp_min;
    }
}
