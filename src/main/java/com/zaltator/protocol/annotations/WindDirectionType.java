/*
 * Eight wind-direction codes, 0 to 7, running clockwise from north through east, south and west in
 * 45-degree steps.
 */
package com.zaltator.protocol.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface WindDirectionType {
    int WIND_DIRECTION_BOREAS = 0x00;
    int WIND_DIRECTION_NORTHEASTER = 0x01;
    int WIND_DIRECTION_EAST = 0x02;
    int WIND_DIRECTION_SOUTHEASTER = 0x03;
    int WIND_DIRECTION_SOUTH = 0x04;
    int WIND_DIRECTION_SOUTHWESTER = 0x05;
    int WIND_DIRECTION_WEST = 0x06;
    int WIND_DIRECTION_NORTHWESTERLY = 0x07;
}
