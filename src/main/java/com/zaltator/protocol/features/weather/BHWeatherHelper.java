/*
 * Maps weather inputs onto device codes: a wind bearing in degrees to one of eight wind-direction
 * types, and a numeric weather condition code to a BHWeather type.
 */
package com.zaltator.protocol.features.weather;

import com.zaltator.protocol.annotations.BHWeather;
import com.zaltator.protocol.annotations.WindDirectionType;

public class BHWeatherHelper {

    /**
     * Splits the circle into eight 45° sectors centred on the compass points, with boundary values
     * going to the diagonal sectors; for example, 22.5 and 67.5 both give NORTHEASTER, while 90
     * gives EAST.
     */
    public static int convertWeatherDeg(double deg) {

        // Values outside 0–360, such as 400 or -10, land here as BOREAS; NaN fails every
        // comparison and reaches the final return, which is also BOREAS.
        if (deg > 337.5 || deg < 22.5) {
            return WindDirectionType.WIND_DIRECTION_BOREAS;

        } else if (deg >= 22.5 && deg <= 67.5) {
            return WindDirectionType.WIND_DIRECTION_NORTHEASTER;

        } else if (deg > 67.5 && deg < 112.5) {
            return WindDirectionType.WIND_DIRECTION_EAST;

        } else if (deg >= 112.5 && deg <= 157.5) {
            return WindDirectionType.WIND_DIRECTION_SOUTHEASTER;

        } else if (deg > 157.5 && deg < 202.5) {
            return WindDirectionType.WIND_DIRECTION_SOUTH;

        } else if (deg >= 202.5 && deg <= 247.5) {
            return WindDirectionType.WIND_DIRECTION_SOUTHWESTER;

        } else if (deg > 247.5 && deg < 292.5) {
            return WindDirectionType.WIND_DIRECTION_WEST;

        } else if (deg >= 292.5 && deg <= 337.5) {
            return WindDirectionType.WIND_DIRECTION_NORTHWESTERLY;

        }

        return WindDirectionType.WIND_DIRECTION_BOREAS;
    }

    /**
     * 将天气状况码转换为设备天气类型
     */
    public static int convertWeatherId(int weatherType) {

        // Listed codes are matched first, and only unlisted codes reach the range checks below;
        // for example, 615 falls through to SNOW, while 505, which matches nothing, gives UNKNOWN.
        switch (weatherType) {

            case 800:
                return BHWeather.FINE_DAY; // 晴 Clear

            case 801:
            case 802:
                return BHWeather.CLOUDY_FINE; // 少云 Clouds

            case 803:
            case 804:
                return BHWeather.CLOUDY; // 多云 Clouds

            case 500: // 小雨 Rain
            case 520:
                return BHWeather.LIGHT_RAIN;

            case 501: // 中雨 Rain
                return BHWeather.MODERATE_RAIN;

            case 502: // 大雨 Rain
            case 503:
            case 504:
            case 511:
                return BHWeather.HEAVY_RAIN;

            case 521: // 阵雨
            case 522:
            case 531:
                return BHWeather.SHOWER;

            case 700:
            case 701: // 雾
            case 711: // 烟
            case 721: // 灰霾
            case 741: // 雾
            case 762: // 火山灰
                return BHWeather.HAZE;

            case 731: // 灰尘
            case 751: // 沙
            case 761: // 灰尘
            case 771:
            case 781: // 龙卷风
                    return BHWeather.SAND_STORM;
        }

        // 雪
        if (weatherType >= 600 && weatherType <= 623) {
            return BHWeather.SNOW;
        }

        // 雷阵雨
        if (weatherType >= 200 && weatherType <= 233) {
            return BHWeather.THUNDER_STORM;
        }

        // Codes 300 to 321 share the LIGHT_RAIN result with 500 and 520.
        if (weatherType >= 300 && weatherType <= 321) {
            return BHWeather.LIGHT_RAIN;
        }

        return BHWeather.UNKNOWN;
    }
}
