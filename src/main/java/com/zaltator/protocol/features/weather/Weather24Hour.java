/*
 * Builds a date header plus hourly weather records from the cached WeatherData and serializes them
 * little-endian for the device protocol. The constructor loads the cached bean and fills the
 * records through initDate, which also sets the header from hourly_ts via reset. getDataBytes
 * writes an 8-byte header, then 6 bytes per hourly item. equals compares those serialized bytes.
 */
package com.zaltator.protocol.features.weather;

import android.content.Context;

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

public class Weather24Hour extends BaseSportInfo {
    public short year;
    public byte month, day, starthour;
    public byte[] tbd = new byte[3];

    public ArrayList<HourlyWeatherItem> hourlyWeatherItems = new ArrayList<>();

    public Weather24Hour(Context context) {
        WeatherData bean = (WeatherData) UserDefaults.getBean(context, WeatherInfo.SHP_KEY_NEW_DEVICE_WEATHER);
        if (bean != null) {
            // Seconds since hourly_ts are divided by 3600 and rounded, e.g. 5400 s gives 1.5 and
            // then 2. Data from the future gives a negative value. On the stale return below, the
            // list stays empty and the header stays zero, so only 8 zero bytes are serialized.
            int hour = Math.round((System.currentTimeMillis() / 1000 - bean.hourly_ts) / 3600.0f);
            if (hour >= 24 || hour < 0) {
                return;
            }
            // initDate reads only hourly, but it runs only when the daily table is also present.
            if (bean.daily != null && bean.hourly != null) {
                initDate(bean);
            }
        } else {
            // Without a cached bean, 24 zeroed items are added, so the output is the zero header
            // plus 144 zero bytes.
            for (int i = 0; i < 24; i++) {
                hourlyWeatherItems.add(new HourlyWeatherItem());
            }
        }
    }

    public void reset(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        year = (short) calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so adding 1 gives 1..12.
        month = (byte) (calendar.get(Calendar.MONTH) + 1);
        day = (byte) calendar.get(Calendar.DATE);
        starthour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
    }

    public void initDate(WeatherData latestWeather) {
        hourlyWeatherItems = new ArrayList<>();
        // hourly_ts is in seconds and Calendar needs milliseconds.
        reset(latestWeather.hourly_ts * 1000);
        for (int i = 0; i < 24; i++) {
            // hourly must have at least 24 rows. A null row ends the loop early, leaving fewer
            // than 24 items.
            int[] row = latestWeather.hourly[i];
            HourlyWeatherItem hourlyWeatherItem = new HourlyWeatherItem();
            if (row == null) {
                break;
            }
            // Hourly row layout as read here: 0 weather id, 1 temperature, 3 humidity, 4 UV, 5
            // wind speed, 6 wind degrees. Index 2 (pressure in WeatherInfo) is not sent.
            hourlyWeatherItem.weathertype = (byte) BHWeatherHelper.convertWeatherId(row[0]);
            int temp = row[1];
            // An out-of-range temperature becomes the marker 100, e.g. -60 is sent as 100.
            if (temp < -50 || temp > 50) {
                temp = 100;
            }
            hourlyWeatherItem.temp = (byte) temp;
            // Byte casts keep the low 8 bits, e.g. 200 is stored as -56 in Java but is still sent
            // as 0xC8.
            hourlyWeatherItem.humidity = (byte) row[3];
            hourlyWeatherItem.uv = (byte) row[4];
            hourlyWeatherItem.windspeed = (byte) row[5];
            hourlyWeatherItem.winddirect = (byte) BHWeatherHelper.convertWeatherDeg(row[6]);

            hourlyWeatherItems.add(hourlyWeatherItem);
        }
    }

    public byte[] getDataBytes() {
        // 256 bytes covers the 8-byte header plus 24 × 6 = 144 bytes. If the buffer overflows,
        // whatever was written up to then is still returned.
        ByteBuffer buffer = ByteBuffer.allocate(256);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.putShort(this.year);
        buffer.put(this.month);
        buffer.put(this.day);
        buffer.put(this.starthour);
        buffer.put(tbd);

        try {
            int size = hourlyWeatherItems.size();
            for (int i = 0; i < size; i++) {
                hourlyWeatherItems.get(i).getBytes(buffer);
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
        if (this == o) {
            return true;
        }
        if (!(o instanceof Weather24Hour)) {
            return false;
        }
        return ProtocolUtils.equals(getDataBytes(), ((Weather24Hour) o).getDataBytes());
    }

    public class HourlyWeatherItem {
        //天气类型
        byte weathertype;
        //温度
        byte temp;
        //湿度
        byte humidity;
        //UV
        byte uv;
        //风速
        byte windspeed;
        //风向
        byte winddirect;

        /**
         * Reads the same six fields in the same order that getBytes writes them.
         */
        public void parseWithBuffer(ByteBuffer buffer) {
            this.weathertype = buffer.get();
            this.temp = buffer.get();
            this.humidity = buffer.get();
            this.uv = buffer.get();
            this.windspeed = buffer.get();
            this.winddirect = buffer.get();
        }

        public void getBytes(@NonNull ByteBuffer buffer) {
            buffer.put(weathertype);
            buffer.put(temp);
            buffer.put(humidity);
            buffer.put(uv);
            buffer.put(windspeed);
            buffer.put(winddirect);
        }

    }

}
