/*
 * Carries the clock and weather snapshot exchanged with the device as a 10-byte little-endian
 * block: a 2-byte year, then month, day, hour, minute, second, weekday, weather code and
 * temperature. The constructor fills the fields from the phone's clock and stored weather.
 * parseWithBytes overwrites them with the device's values and flags whether its weather differs.
 * getBytes re-reads the phone's time and weather before serializing, so it never sends back parsed
 * values.
 */
package com.zaltator.protocol.data;

import android.content.Context;

import com.zaltator.protocol.features.weather.BHWeatherHelper;
import com.zaltator.protocol.features.weather.WeatherDefaults;
import com.zaltator.protocol.util.StringUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

public class BHDeviceDateModel extends BaseSportInfo
{
	public short deviceYear;
    public byte deviceMonth;
    public byte deviceDay;
    public byte deviceHour;
    public byte deviceMinute;
    public byte deviceSecond;
    public byte deviceWeek;
    public byte weather;
    public byte temperature;

    public boolean needsSyncWeather = false;

    /**
     * Allowed gap in milliseconds (one minute) before isNeedSynchronize reports drift.
     */
    private static final long DEVICE_TIME_SHIFT_MAX = 60 * 1000;    // 系统时间与设备时间的差异

	private int mWeatherId;
	private Context mContext;

    public BHDeviceDateModel(Context context) {
    	this.mContext = context;
        reset();
        updateWeather(context);
    }

    public void reset() {
        Calendar calendar = Calendar.getInstance();
        
        deviceYear    = (short) calendar.get(Calendar.YEAR);
        deviceMonth   = (byte) (calendar.get(Calendar.MONTH) + 1);
        deviceDay     = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        deviceHour    = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        deviceMinute  = (byte) calendar.get(Calendar.MINUTE);
        deviceSecond  = (byte) calendar.get(Calendar.SECOND);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so the stored weekday is 0 for Sunday
        // through 6 for Saturday.
        deviceWeek    = (byte) (calendar.get(Calendar.DAY_OF_WEEK) - 1);
    }
    
    
    @Override
    public void parseWithBytes(byte[] data)
    {
    	ByteBuffer reader = ByteBuffer.wrap(data);
    	reader.order(ByteOrder.LITTLE_ENDIAN);
    	
		try{
            deviceYear = reader.getShort();
            deviceMonth = reader.get();
            deviceDay = reader.get();
            deviceHour = reader.get();
            deviceMinute = reader.get();
            deviceSecond = reader.get();
            deviceWeek = reader.get();

            byte recvWeather = reader.get();
            byte recvTemperature = reader.get();

            // Compares against the weather last loaded by updateWeather, in the constructor or in
            // getBytes, so needsSyncWeather becomes true when the device shows a different weather
            // code or temperature.
            if (recvWeather != weather || recvTemperature != temperature) {
                needsSyncWeather = true;
            } else {
                needsSyncWeather = false;
            }


		} catch (BufferUnderflowException e) {
			e.printStackTrace();
		}
    	reader.clear();
    }

    public byte[] getBytes() {
        // Refreshing here replaces any parsed device fields with the phone's current time and
        // weather, and leaves needsSyncWeather set to true.
        reset();

        updateWeather(mContext);

    	ByteBuffer writer = ByteBuffer.allocate(64);
    	writer.order(ByteOrder.LITTLE_ENDIAN);

        writer.putShort(deviceYear);
        writer.put(deviceMonth);
        writer.put(deviceDay);
        writer.put(deviceHour);
        writer.put(deviceMinute);
        writer.put(deviceSecond);
        writer.put(deviceWeek);
        writer.put(weather);
        writer.put(temperature);

        writer.flip();
    	byte[] bytes = new byte[writer.limit()];
    	writer.get(bytes);
        return bytes;
    }

    public long getTimeMillis() {
        Calendar  calendar = Calendar.getInstance();
        // Milliseconds are kept from the current instant, so the result can be off from the exact
        // device second by less than one second.
        calendar.set(deviceYear, deviceMonth - 1, deviceDay, deviceHour, deviceMinute, deviceSecond);
        return calendar.getTimeInMillis();
    }

    public boolean isNeedSynchronize() {
        long deviceTime = getTimeMillis();
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // True when the device and phone clocks differ by more than 60 000 ms, for example a
        // device running 61 seconds behind.
        return (Math.abs(currentTime - deviceTime) > DEVICE_TIME_SHIFT_MAX);
    }

    public void updateWeather(Context context) {
        mWeatherId = WeatherDefaults.weatherId(0, context);
        int convertedWeather = BHWeatherHelper.convertWeatherId(mWeatherId);
        int temp = WeatherDefaults.weatherTemp(100, context);

        // Both values are narrowed to a byte, so a temperature of 200 would wrap to -56.
        weather = (byte) convertedWeather;
        temperature = (byte) temp;

        // Marks the weather as needing sync every time, even when the values are unchanged.
        needsSyncWeather = true;
    }

    @Override
    public String toString() {
        return StringUtils.format("%d-%02d-%02d %02d:%02d:%02d week:%d weather = %d temp = %d",
                deviceYear, deviceMonth, deviceDay, deviceHour, deviceMinute, deviceSecond, deviceWeek, weather, temperature);
    }
}
