/*
 * Reads a GPS command from the device: the first byte selects open (0), stop (1) or cancel (2),
 * and an optional second byte gives the sport type.
 */
package com.zaltator.protocol.data;

import androidx.annotation.NonNull;

import com.zaltator.protocol.numbers.UInt8;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BHGpsControlData {

    private static final int FLAG_GPS_OPEN = 0;
    private static final int FLAG_GPS_STOP = 1;
    private static final int FLAG_GPS_CANCEL = 2;
    private int mFlag;
    private int mSportType = 1;


    public void parseData(@NonNull byte[] data) {
        ByteBuffer reader = ByteBuffer.wrap(data);
        reader.order(ByteOrder.LITTLE_ENDIAN);
        mFlag = UInt8.toInt(reader.get());
        final int len = data.length;
        // A one-byte message keeps the previous sport type, 1 by default; an empty array throws on
        // the first read, since nothing catches it.
        if(len > 1) {
            mSportType = UInt8.toInt(reader.get());
        }
        reader.clear();
    }

    public boolean isOpenGps() {
        return mFlag == FLAG_GPS_OPEN;
    }

    public boolean isStopGps() {
        return mFlag == FLAG_GPS_STOP;
    }

    public boolean isCancel() {
        return mFlag == FLAG_GPS_CANCEL;
    }

    public int getSportType() {
        return mSportType;
    }
}
