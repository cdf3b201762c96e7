/*
 * Two int codes named for date order: 0 for month-day, 1 for day-month.
 */
package com.zaltator.protocol.annotations;

public @interface BHDateType {
    int DATE_MMDD = 0x00;
    int DATE_DDMM = 0x01;
}
