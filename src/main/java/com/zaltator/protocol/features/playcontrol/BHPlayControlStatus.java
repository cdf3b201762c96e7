/*
 * Source-only integer annotation listing the play-control codes carried in the first byte of
 * BHPlayControlData, which lets lint check ints passed as statuses; it has no runtime presence.
 */
package com.zaltator.protocol.features.playcontrol;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 播放控制状态
 */
@IntDef({
        BHPlayControlStatus.UNKNOWN,
        BHPlayControlStatus.PLAY,
        BHPlayControlStatus.PAUSE,
        BHPlayControlStatus.PREV,
        BHPlayControlStatus.NEXT,
        BHPlayControlStatus.VOLUME_UP,
        BHPlayControlStatus.VOLUME_DOWN,
        BHPlayControlStatus.OPEN_SHOT,
        BHPlayControlStatus.CLOSE_SHOT,
        BHPlayControlStatus.FIND_PHONE,
        BHPlayControlStatus.FIND_STOP_PHONE
})
@Retention(RetentionPolicy.SOURCE)
public @interface BHPlayControlStatus {

    int UNKNOWN         = 0;
    int PLAY            = 1;
    int PAUSE           = 2;
    int PREV            = 3;
    int NEXT            = 4;
    int VOLUME_UP       = 5;
    int VOLUME_DOWN     = 6;
    // Numbering jumps from 6 to 10; the values 7 to 9 are not defined here.
    int OPEN_SHOT       = 10;
    int CLOSE_SHOT      = 11;
    int FIND_PHONE      = 12;
    int FIND_STOP_PHONE = 13;
}
