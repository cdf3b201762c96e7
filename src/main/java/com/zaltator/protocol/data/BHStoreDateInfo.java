/*
 * Parses a stored-dates index: a record count, seven location bytes, then that many
 * BHStoreDateItem entries read in turn from the same little-endian buffer. Only items whose
 * isValide returns true are kept, and toString joins them with '|'.
 */
package com.zaltator.protocol.data;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/** Store Date / 存储日期
 */
public class BHStoreDateInfo extends BaseSportInfo {
    /**
     * Filled from bytes 1 to 7 of the record, so item parsing starts at byte 8.
     */
    private byte[] storeLocation = new byte[7];
    /** 记录条数 */
    public byte recordCount;
    public ArrayList<BHStoreDateItem> recordItemArrayList = new ArrayList<>();

    @Override
    public void parseWithBytes(byte[] data) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        try {
            //data0  recordCount
            this.recordCount = byteBuffer.get();

            //data1~7  storeLocation
            byteBuffer.get(this.storeLocation);

            this.recordItemArrayList.clear();
            // recordCount is a signed byte, so only counts 1 to 127 parse any items. The list is
            // cleared first, and items decoded before an underflow stay in it.
            for (int i = 0; i < this.recordCount; i++) {
                BHStoreDateItem item = new BHStoreDateItem();
                item.parseWithBytes(byteBuffer);
                if (item.isValide()) {
                    this.recordItemArrayList.add(item);
                }
            }
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
        }

        ((Buffer) byteBuffer).clear();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        int count = this.recordItemArrayList.size();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append("|");
            }
            sb.append(this.recordItemArrayList.get(i).toString());
        }
        return sb.toString();
    }
}
