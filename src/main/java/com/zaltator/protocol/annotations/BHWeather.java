package com.zaltator.protocol.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 天气枚举
 * 晴天,多云,阴天,小雨,中雨,大雨,阵雨,雪花,霾，沙尘暴,多云转晴,雷暴,不清楚
 *
 */

@Retention(RetentionPolicy.SOURCE)
public @interface BHWeather {
    /**
     * Codes run from 0 to 12 without gaps, in the order listed in the type comment. UNKNOWN is the
     * last code.
     */
    int FINE_DAY = 0; //晴
    int CLOUDY = 1;//多云
    int OVER_CAST = 2;//阴
    int LIGHT_RAIN = 3;//小雨
    int MODERATE_RAIN = 4;//中雨
    int HEAVY_RAIN = 5;//大雨
    int SHOWER = 6;//阵雨
    int SNOW = 7;//雪
    int HAZE = 8;//霾
    int SAND_STORM = 9;//沙尘暴
    int CLOUDY_FINE = 10;//多云转晴
    int THUNDER_STORM = 11;//雷暴
    int UNKNOWN = 12;//不清楚
}
