/*
 * On ACTION_WEATHER_CHANGED, replaces the shared BHDataManager weather objects with new ones built
 * from the saved data.
 */
package com.zaltator.protocol.features.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.s.S_Tools;

/**
 * 天气变化（BHWeatherTask 保存了新天气）：重建 15 天与 24 小时天气数据，已连接 BH 手环时写入。
 */
public class WeatherChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, so a wider registration does nothing extra.
        if (!BHWeatherTask.ACTION_WEATHER_CHANGED.equals(intent.getAction())) {
            return;
        }
        BHDataManager dataManager = BHDataManager.getInstance();
        // Rebuilt even with no band connected, so the shared objects hold the new data when
        // nothing is sent now.
        dataManager.weatherInfo = new WeatherInfo(context);
        dataManager.weather24Hour = new Weather24Hour(context);
        // Writes only when is_S_OR_Z is set and the band is connected; the full forecast is sent
        // before the 24-hour data.
        if (S_Tools.is_S_OR_Z && BHUartBinder.getInstance().isConnected()) {
            dataManager.writeWeatherFull();
            dataManager.writeWeather24Hour();
        }
    }
}
