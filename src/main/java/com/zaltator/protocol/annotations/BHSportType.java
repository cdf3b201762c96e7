/*
 * Int codes for sport types; the values are not contiguous, mixing small codes (0, 1, 7, 9, 11)
 * with hex codes from 0x77 to 0x8a.
 */
package com.zaltator.protocol.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BHSportType {
    int UnKnown = 0;
    int Normal = 1;

    int Walking = 0x77;
    int Cycling = 0x88;

    int Climbing = 9;
    int Swimming = 11;
    int Running = 7;

    int Badminton = (int)0x80;
    int Basketball = (int)0x81;
    int Football = (int)0x82;
    int PingPong = (int)0x85;
    int Tennis = (int)0x87;
    int IndoorRunning = (int)0x8a;


}
