package com.zaltator.protocol.data;

import com.zaltator.protocol.util.StringUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * @brief A model contain recording date and use to chekck if have valid recoring data
 */
public class BHStoreDateItem {

    // MARK: - Fields
    public int recordYear;
    public byte recordMonth;
    public byte recordDay;

    /**
     * Reads a 16-bit year, then month and day bytes, in the caller's buffer byte order. On a short
     * buffer, the fields read before the underflow keep their new values.
     */
    public void parseWithBytes(ByteBuffer in) {
        if (in == null) return;

        try {
            recordYear = in.getShort();
            recordMonth = in.get();
            recordDay = in.get();
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only years 2011 to 2099 pass; month and day are not checked.
     */
    boolean isValide() {
        return recordYear > 2010 && recordYear < 2100;
    }

    @Override
    public String toString() {
        return StringUtils.format("date:%d-%02d-%02d", recordYear, recordMonth, recordDay);
    }
}
