/*
 * LitePal stores each public field as a column, with the date and time kept as separate parts
 * rather than one timestamp.
 */
package com.zaltator.protocol.data;

import org.litepal.crud.LitePalSupport;

/** 一次血压测量（LitePal 表，按 id 先后排列） */
public class BloodInfo extends LitePalSupport {

    public int id;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    /** 收缩压 */
    public int bloodMax;
    /** 舒张压 */
    public int bloodMin;
}
