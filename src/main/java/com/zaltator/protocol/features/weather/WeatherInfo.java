/*
 * Builds the current-day weather packet (date, city, current conditions, sunrise and sunset) plus
 * 15 future-day items, and serializes it little-endian. There are two fill paths: initDate from an
 * OwmWeatherData response, and initDate1 from the cached WeatherData tables, which the constructor
 * uses. The constructor turns the age of the cached hourly data into an hourly row index.
 * getDataBytes writes a 40-byte header, then 4 bytes per item. equals compares those bytes.
 */
package com.zaltator.protocol.features.weather;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zaltator.protocol.ProtocolUtils;
import com.zaltator.protocol.UserDefaults;
import com.zaltator.protocol.data.BaseSportInfo;

import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WeatherInfo extends BaseSportInfo {
    //天气获取的缓存的key
    public static final  String SHP_KEY_DEVICE_WEATHER = "SHP_KEY_DEVICE_WEATHER";
    /**
     * WeatherData bean key, read by both this class and Weather24Hour.
     */
    public static final  String SHP_KEY_NEW_DEVICE_WEATHER = "SHP_KEY_NEW_DEVICE_WEATHER";
    public static final  String SHP_KEY_LOCATION_LATITUDE = "SHP_KEY_LOCATION_LATITUDE";
    public static final  String SHP_KEY_LOCATION_LONGITUDE = "SHP_KEY_LOCATION_LONGITUDE";
    public static final  String SHP_KEY_LOCATION_CITY     = "SHP_KEY_LOCATION_CITY";
    /**
     * 15 items × 4 bytes plus the 40-byte header gives 100 bytes, inside the 128-byte buffer.
     */
    private static final int    FUTURE_WEATHER_NUM = 15;

    //year 2-byte
    public short year;
    //month 1-byte
    public byte month, day, week;
    //城市信息最大18字节
    public byte city_name_len;
    public byte[] city_name = new byte[18];
    //天气类型
    public byte weathertype;
    //温度
    public byte currtemp, maxtemp, mintemp;
    public byte humidity;
    public byte wind_direction, wind_speed;
    public byte sunuv;
    public short air_pressure;
    //日出
    public byte sunrisehour, sunriseminute;
    //日落
    public byte sunsethour, sunsetminute;
    public byte[] tbd = new byte[2];


    public ArrayList<WeatherItem> weatherItems = new ArrayList<>();
    String predictedData;
    private Context mContext;

    public WeatherInfo(Context context) {
        mContext = context;
        WeatherData bean = (WeatherData) UserDefaults.getBean(mContext, SHP_KEY_NEW_DEVICE_WEATHER);
        if (bean != null) {
            // The rounded hours since hourly_ts become the hourly row index, e.g. 2 h 20 min gives
            // 2.33 and then 2. Stale or future data returns with every field zero and an empty
            // item list.
            int hour = Math.round((System.currentTimeMillis() / 1000 - bean.hourly_ts) / 3600.0f);
            if (hour >= 24 || hour < 0) {
                return;
            }
            // With no stored city the default "" makes city_name_len 0.
            String addr = UserDefaults.get(SHP_KEY_LOCATION_CITY, "", mContext);
            if (bean.daily != null && bean.hourly != null) {
                initDate1(bean, addr, hour);
            }
        } else {
            // Without a cached bean, 15 zeroed future items keep the packet length fixed.
            for (int i = 0; i < FUTURE_WEATHER_NUM; i++) {
                weatherItems.add(new WeatherItem());
            }
        }
    }

    public void reset(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        year = (short) calendar.get(Calendar.YEAR);
        month = (byte) (calendar.get(Calendar.MONTH) + 1);
        day = (byte) calendar.get(Calendar.DATE);
        // DAY_OF_WEEK is 1 for Sunday, so week runs from 0 (Sunday) to 6 (Saturday).
        week = (byte) (calendar.get(Calendar.DAY_OF_WEEK) - 1);
    }

    public void sunrise(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        sunrisehour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        sunriseminute = (byte) calendar.get(Calendar.MINUTE);
    }

    /**
     * Takes minutes since midnight, e.g. 385 gives hour 6, minute 25.
     */
    public void sunrise1(int minute) {
        sunrisehour = (byte) (minute / 60);
        sunriseminute = (byte) (minute % 60);
    }

    public void sunset(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        sunsethour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        sunsetminute = (byte) calendar.get(Calendar.MINUTE);
    }

    public void sunset1(int minute) {
        sunsethour = (byte) (minute / 60);
        sunsetminute = (byte) (minute % 60);
    }

    /**
     * Needs a non-empty weather list and non-null main and wind, all read directly. If forecast is
     * present, it needs at least 15 entries. Timestamps are in seconds.
     */
    public void initDate(OwmWeatherData latestWeather, String addr) {
        weatherItems = new ArrayList<>();
        reset(latestWeather.timestamp * 1000);
        setWeatherCityString(addr);
        weathertype = (byte) BHWeatherHelper.convertWeatherId(latestWeather.weather.get(0).id);
        int temp15 = latestWeather.temp();
        // An out-of-range current temperature becomes the marker 100, while max and min are
        // clamped to the range edges instead, e.g. a max of 55 becomes 50.
        if (temp15 < -50 || temp15 > 50) {
            temp15 = 100;
        }
        currtemp = (byte) temp15;
        temp15 = latestWeather.tempMax();
        if (temp15 < -50 || temp15 > 50) {
            temp15 = 50;
        }
        maxtemp = (byte) temp15;
        temp15 = latestWeather.tempMin();
        if (temp15 < -50 || temp15 > 50) {
            temp15 = -50;
        }
        mintemp = (byte) temp15;
        humidity = (byte) latestWeather.main.humidity;
        wind_direction = (byte) BHWeatherHelper.convertWeatherDeg(latestWeather.wind.deg);
        wind_speed = (byte) latestWeather.wind.speed;
        sunuv = (byte) latestWeather.uv;
        air_pressure = (short) latestWeather.main.pressure;
        sunrise(latestWeather.sunrise * 1000);
        sunset(latestWeather.sunset * 1000);

        if (latestWeather.forecast != null) {
            for (int i = 0; i < FUTURE_WEATHER_NUM; i++) {
                WeatherItem item15 = new WeatherItem();
                temp15 = (int) latestWeather.forecast.get(i).temp_max;
                if (temp15 < -50 || temp15 > 50) {
                    temp15 = 50;
                }
                item15.max15temp = (byte) temp15;
                temp15 = (int) latestWeather.forecast.get(i).temp_min;
                if (temp15 < -50 || temp15 > 50) {
                    temp15 = -50;
                }
                item15.min15temp = (byte) temp15;
                item15.humidity15 = (byte) latestWeather.forecast.get(i).humidity;
                item15.weather15type = (byte) BHWeatherHelper.convertWeatherId(latestWeather.forecast.get(i).weatherID);
                weatherItems.add(item15);
            }
        }
    }

    /**
     * The date header uses the current time, not the data timestamps. It returns false when index
     * is past the hourly rows, when the day offset is outside 0..1 or when that daily row is null.
     * Fields set before an early false, such as weathertype, keep their new values.
     */
    public boolean initDate1(WeatherData latestWeather, String addr, int index) {
        weatherItems = new ArrayList<>();
        long basetime = System.currentTimeMillis();
        reset(basetime);
        setWeatherCityString(addr);
        int[] hourly;
        if (index >= latestWeather.hourly.length) {
            return false;
        }

        hourly = latestWeather.hourly[index];
        weathertype = (byte) BHWeatherHelper.convertWeatherId(hourly[0]);
        // Days since daily_ts, rounded down, e.g. 30 h = 108,000,000 ms gives 1. Only today's row
        // (0) or the next one (1) is accepted.
        int i = (int) (basetime - latestWeather.daily_ts * 1000) / 86400000;
        if (i > 1 || i < 0) {
            return false;
        }
        // Daily row layout as read here: 0 max, 1 min, 2 weather id, 3 humidity, 4 sunrise and 5
        // sunset, both in minutes since midnight.
        int[] dailyRow = latestWeather.daily[i];
        if (dailyRow == null) {
            return false;
        }
        int temp = hourly[1];
        if (temp < -50 || temp > 50) {
            temp = 100;
        }
        currtemp = (byte) temp;
        int max = dailyRow[0];
        if (max < -50 || max > 50) {
            max = 50;
        }
        // Max and min are widened to include the current temperature, e.g. current 25 with a daily
        // max of 23 sends 25. A current marker of 100 also becomes the max.
        maxtemp = (byte) (max < temp ? temp : max);
        int min = dailyRow[1];
        if (min < -50 || min > 50) {
            min = -50;
        }
        // For example, a daily min of 18 with current 15 sends 15.
        mintemp = (byte) (min <= temp ? min : temp);
        humidity = (byte) hourly[3];
        wind_direction = (byte) BHWeatherHelper.convertWeatherDeg(hourly[6]);
        wind_speed = (byte) hourly[5];
        sunuv = (byte) hourly[4];
        // Hourly index 2 holds pressure, sent as a short.
        air_pressure = (short) hourly[2];
        sunrise1(dailyRow[4]);
        sunset1(dailyRow[5]);

        predictedData = "";
        // Reads daily rows i+1 through i+15, so daily must hold at least i+16 rows, e.g. i = 1
        // reads rows 2..16.
        for (int j = i + 1; j < (i + FUTURE_WEATHER_NUM + 1); j++) {
            WeatherItem item15 = new WeatherItem();
            dailyRow = latestWeather.daily[j];
            max = dailyRow[0];
            if (max < -50 || max > 50) {
                max = 50;
            }
            item15.max15temp = (byte) max;
            min = dailyRow[1];
            if (min < -50 || min > 50) {
                min = -50;
            }
            item15.min15temp = (byte) min;
            item15.humidity15 = (byte) dailyRow[3];
            item15.weather15type = (byte) BHWeatherHelper.convertWeatherId(dailyRow[2]);
            weatherItems.add(item15);
        }
        return true;
    }


    /**
     * Zeroes the 18-byte field, then copies at most 18 bytes of the string in the platform default
     * charset. Truncation can split a multi-byte character, e.g. seven CJK characters take 21
     * UTF-8 bytes and only 18 are kept. An empty string, or ProtocolUtils.isTW returning true,
     * leaves the length at 0.
     */
    private void setWeatherCityString(String mCityString) {
        clearContents();
        if (TextUtils.isEmpty(mCityString) || ProtocolUtils.isTW(mContext)) {
            this.city_name_len = 0;
            return;
        }
        byte[] bytes;
        bytes = mCityString.getBytes();
        this.city_name_len = (byte) (Math.min(bytes.length, city_name.length) & 0xff);
        System.arraycopy(bytes, 0, city_name, 0, city_name_len);
    }

    private void clearContents() {
        for (int i = 0; i < city_name.length; i++) {
            city_name[i] = 0;
        }
    }

    /**
     * Returns the locality of the first Geocoder match. A lookup exception or no result gives "",
     * and a match without a locality gives null.
     */
    private String getAddress(double lat, double lng) {
        String address = "";
        List<Address> result = null;
        try {
            Geocoder gc = new Geocoder(mContext, Locale.getDefault());
            result = gc.getFromLocation(lat, lng, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null && result.size() > 0) {
            address = result.get(0).getLocality();
        }
        return address;
    }

    public byte[] getDataBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(128);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putShort(this.year);
        buffer.put(this.month);
        buffer.put(this.day);
        buffer.put(this.week);
        buffer.put(this.city_name_len);
        // All 18 bytes are always written. Bytes past city_name_len are the zeros from
        // clearContents.
        buffer.put(this.city_name);
        buffer.put(this.weathertype);
        buffer.put(this.currtemp);
        buffer.put(this.maxtemp);
        buffer.put(this.mintemp);
        buffer.put(this.humidity);
        buffer.put(this.wind_direction);
        buffer.put(this.wind_speed);
        buffer.put(this.sunuv);
        // Little-endian, so 1013 (0x03F5) is sent as F5 03.
        buffer.putShort(this.air_pressure);
        buffer.put(this.sunrisehour);
        buffer.put(this.sunriseminute);
        buffer.put(this.sunsethour);
        buffer.put(this.sunsetminute);
        buffer.put(this.tbd);

        try {
            int size = weatherItems.size();
            for (int i = 0; i < size; i++) {
                weatherItems.get(i).getBytes(buffer);
            }
        } catch (BufferOverflowException e) {
            e.printStackTrace();
        }
        ((Buffer) buffer).flip();
        byte[] dataBytes = new byte[buffer.limit()];
        buffer.get(dataBytes);
        ((Buffer) buffer).clear();

        return dataBytes;
    }
    
    @Override
    public boolean equals(Object o) {
        if(this==o){
            return true;
        }
        if(!(o instanceof WeatherInfo)){
            return false;
        }
        return ProtocolUtils.equals(getDataBytes(), ((WeatherInfo) o).getDataBytes());
    }

    public class WeatherItem {
        //天气类型
        byte weather15type;
        //温度
        byte max15temp, min15temp;
        byte humidity15;

        /**
         * Field order is max, min, type, humidity, the same order getBytes writes.
         */
        public void parseWithBuffer(ByteBuffer buffer) {
            this.max15temp = buffer.get();
            this.min15temp = buffer.get();
            this.weather15type = buffer.get();
            this.humidity15 = buffer.get();
        }

        public void getBytes(@NonNull ByteBuffer buffer) {
            buffer.put(max15temp);
            buffer.put(min15temp);
            buffer.put(weather15type);
            buffer.put(humidity15);
        }

    }

}
