/*
 * Decodes one day's exercise record. It starts with an 8-byte little-endian header (2-byte year,
 * month, day, 4-byte count). Ten fixed 20-byte item summaries follow, then per-minute heart bytes
 * for the first exerciseLength items in order. Each item gets the header date after its summary is
 * read.
 */
package com.zaltator.protocol.data;

import androidx.annotation.Nullable;

import com.zaltator.protocol.numbers.UInt16;
import com.zaltator.protocol.numbers.UInt8;
import com.zaltator.protocol.util.StringUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BHExerciseInfo
{
    public int   year, month, day;
    public int   exerciseLength;
    public BHExerciseItem[] exerciseItems = new BHExerciseItem[10];

    public void parseWithData(byte[] buff)
    {
        ByteBuffer reader = ByteBuffer.wrap(buff);
        reader.order(ByteOrder.LITTLE_ENDIAN);
        try
        {
            this.year = UInt16.toInt(reader.getShort());
            this.month = UInt8.toInt(reader.get());
            this.day = UInt8.toInt(reader.get());
            this.exerciseLength = reader.getInt();

            // All ten summaries are read every time, so heart data starts at offset 8 + 10 × 20 =
            // 208 whatever the count.
            for (int i = 0, imax = exerciseItems.length; i < imax; i++)
            {
                BHExerciseItem item = new BHExerciseItem();
                item.parseWithBuffer(reader);

                item.year = year;
                item.month = month;
                item.day = day;
                exerciseItems[i] = item;
            }

            // A count above 10 ends parsing with an exception, which the catch below prints, after
            // the first ten items have their hearts.
            for (int i = 0; i < exerciseLength; i++)
            {
                BHExerciseItem item = exerciseItems[i];
                item.parseExerciseHearts(reader);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Nullable
    public BHExerciseItem lastExerciseItem()
    {
        // Before parseWithData runs, or with a zero count, this returns null.
        if (exerciseLength > 0)
        {
            return exerciseItems[exerciseLength - 1];
        }
        return null;
    }
    @Override
    public String toString() {
        return StringUtils.format("date = %d-%02d-%02d, exerciseLength = %d", year, month, day, exerciseLength);
    }
}
