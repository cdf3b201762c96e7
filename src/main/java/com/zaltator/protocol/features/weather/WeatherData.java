/*
 * Cached hourly and daily weather rows, each table with its base timestamp in seconds.
 */
package com.zaltator.protocol.features.weather;

import java.io.Serializable;

public class WeatherData implements Serializable {

    public int[][] hourly;
    public long hourly_ts;

    int[][] daily;
    long daily_ts;
    public int next;
}
