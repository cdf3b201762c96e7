/*
 * A LitePal table row holding a time value and a heart-rate number; time can be set but has no
 * getter here.
 */
package com.zaltator.protocol.s.datamodel;

import org.litepal.crud.LitePalSupport;

/**
 * K6 手表锻炼时的心率
 */
public class SportHeart extends LitePalSupport {
    private long time;
    private int heartNums;

    public void setTime(long time) {
        this.time = time;
    }

    public int getHeartNums() {
        return heartNums;
    }

    public void setHeartNums(int heartNums) {
        this.heartNums = heartNums;
    }
}
