/*
 * Stores the sport type from a message's first byte, and a count set by the caller, in static
 * fields, so every instance reads the same values and each parse replaces them for all.
 */
package com.zaltator.protocol.data;

import androidx.annotation.NonNull;

import com.zaltator.protocol.numbers.UInt8;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BHGpsTypeData {

    public static int mSportType = 1;
    public static int n;

    public void parseData(@NonNull byte[] data) {
        ByteBuffer reader = ByteBuffer.wrap(data);
        reader.order(ByteOrder.LITTLE_ENDIAN);
        mSportType = UInt8.toInt(reader.get());
        reader.clear();
    }

    public int getSportType() {
        return mSportType;
    }

    public int getN() {
        return n;
    }

    public void setN(int sportCount) {
        n = sportCount;
    }
}
