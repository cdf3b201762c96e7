/*
 * Holds one play-control status read from a received byte array; create builds a fresh instance
 * and runs parse on it.
 */
package com.zaltator.protocol.features.playcontrol;

import androidx.annotation.NonNull;

/**
 * 播放控制数据
 */
public class BHPlayControlData {
    private int mControlStatus;

    public BHPlayControlData() {
        mControlStatus = BHPlayControlStatus.UNKNOWN;
    }

    public static BHPlayControlData create(@NonNull byte[] data) {

        BHPlayControlData instance = new BHPlayControlData();
        instance.parse(data);
        return instance;
    }

    public void parse(@NonNull byte[] data) {

        if (data.length > 0) {
            // Only the first byte is read, and it is sign-extended, so bytes of 0x80 and above
            // give negative statuses; an empty array leaves the status unchanged, which is UNKNOWN
            // for a new instance.
            mControlStatus = data[0];
        }
    }

    public @BHPlayControlStatus int getControlStatus() {
        return mControlStatus;
    }

}
