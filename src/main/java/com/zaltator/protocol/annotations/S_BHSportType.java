/*
 * A second set of sport codes whose values differ from BHSportType's for the same names, e.g.
 * Running is 5 here but 7 there.
 */
package com.zaltator.protocol.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface S_BHSportType {
    int UnKnown = 0x00;
    int Cycling = 0x02;

    int Running = 5;
    int Badminton = 0xA;
    int Basketball = 0xB;
    int Walking = 0x07;
    int Football = 0xE;
    int Climbing = 0xF;
    int PingPong = 0x10;
}
