/*
 * LitePal stores each public field as a column. Heart rate and blood oxygen share one row and one
 * date and time.
 */
package com.zaltator.protocol.data;

import org.litepal.crud.LitePalSupport;

/** 一次心率测量（LitePal 表，按 id 先后排列） */
public class HeartReatInfo extends LitePalSupport {

    public int id;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int heartRate;
    /** 血氧 */
    public int bloodS0;
}
