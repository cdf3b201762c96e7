package com.zaltator.app.features.agps.uitls;

import java.util.Locale;

/**
 * 配速工具: 速度(km/h 或 mi/h) 与配速(每公里/每英里秒数)
 */
public class PaceUtils {

    /**
     * 速度转配速
     *
     * @param speedPerHour km/h 或 mi/h
     * @return 每公里(或英里)所用秒数, 速度为0时返回0
     */
    public static long convertToPace(double speedPerHour) {
        if (speedPerHour <= 0) return 0;
        return Math.round(3600 / speedPerHour);
    }

    /**
     * 配速格式化, 如 5'30"
     */
    public static String formatPace(long sec) {
        return String.format(Locale.US, "%d'%02d\"", sec / 60, sec % 60);
    }
}
