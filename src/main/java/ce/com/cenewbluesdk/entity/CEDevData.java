/*
 * A device packet plus its framing. toChunks writes the six-byte header and the data, then slices
 * the frame into 20-byte pieces. Assembler collects incoming pieces until a whole frame has
 * arrived. ofItems and items build and read list payloads. The header's item count comes from
 * getCount, which falls back to data length divided by item size when no count was set.
 */
package ce.com.cenewbluesdk.entity;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 与设备之间交换的一包数据：设备类型、数据类型、条目信息和数据本身。
 * <p>
 * 在 UART（Nordic UART Service）链路上，一包数据就是一帧：
 * <pre>
 *   devType(1) dataType(1) itemCount(2, 小端) length(2, 小端) data(length)
 * </pre>
 * 一帧按 {@link #CHUNK} 字节切片，逐片写入 RX 特征 / 由 TX 特征通知；接收方用 {@link Assembler} 拼回。
 * 帧格式只在这个类里定义，手机和设备两侧都用它。
 * <p>
 * 列表型数据（运动、睡眠、心率、闹钟等）的 data 以 3 字节开头：总条数(2, 小端)、本包条数(1)，后跟定长条目。
 */
public class CEDevData implements Serializable {

    /** 每片最大字节数：ATT 默认 MTU 23 减去 3 字节头 */
    public static final int CHUNK = 20;
    /**
     * The header before the data: devType, dataType, two count bytes, then two length bytes.
     */
    private static final int HEAD = 6;

    private int devType;
    private int dataType;
    private int itemSize;
    private int itemCount;
    private int dataValid;
    private byte[] data = new byte[0];

    public CEDevData() {
    }

    public CEDevData(int devType, int dataType) {
        this.devType = devType;
        this.dataType = dataType;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        // Null becomes an empty array, so data.length never needs a null check.
        this.data = data == null ? new byte[0] : data;
    }

    /**
     * Sets the same field as setItemSize; either name works.
     */
    public void setItemLength(int itemLength) {
        this.itemSize = itemLength;
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setDataValid(int dataValid) {
        this.dataValid = dataValid;
    }

    /** 条目数：未设置时按 数据长度/条目长度 计算 */
    public int getCount() {
        // An explicit count takes priority. With no count, 14 bytes at item size 7 give 2. Integer
        // division drops any partial trailing item.
        if (itemCount == 0 && itemSize > 0) {
            return data.length / itemSize;
        }
        return itemCount;
    }

    /** 打包成一帧并切片 */
    public List<byte[]> toChunks() {
        byte[] frame = new byte[HEAD + data.length];
        int count = getCount();
        frame[0] = (byte) devType;
        frame[1] = (byte) dataType;
        // Count and length are each written as 16 bits, low byte first. Higher bits are dropped,
        // so values above 65535 do not fit.
        frame[2] = (byte) count;
        frame[3] = (byte) (count >> 8);
        frame[4] = (byte) data.length;
        frame[5] = (byte) (data.length >> 8);
        System.arraycopy(data, 0, frame, HEAD, data.length);
        List<byte[]> chunks = new ArrayList<>();
        // A 30-byte payload makes a 36-byte frame, sent as chunks of 20 and 16 bytes. An empty
        // payload still yields one 6-byte chunk.
        for (int i = 0; i < frame.length; i += CHUNK) {
            byte[] chunk = new byte[Math.min(CHUNK, frame.length - i)];
            System.arraycopy(frame, i, chunk, 0, chunk.length);
            chunks.add(chunk);
        }
        return chunks;
    }

    /** 列表型数据：3 字节头（总条数 2 字节、本包条数 1 字节）加条目 */
    public static CEDevData ofItems(int dataType, List<byte[]> items) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes the total count (low byte, then high byte), then the count in this packet as one
        // byte. Only the low 8 bits of the size survive in that byte, and all the items go into
        // this single packet.
        out.write(items.size());
        out.write(items.size() >> 8);
        out.write(items.size());
        for (byte[] item : items) {
            out.write(item, 0, item.length);
        }
        // devType is 1. The header count is set explicitly, so getCount does not divide by an item
        // size.
        CEDevData d = new CEDevData(1, dataType);
        d.setItemCount(items.size());
        d.setData(out.toByteArray());
        return d;
    }

    /** 取出列表型数据里的各条目 */
    public static List<byte[]> items(byte[] data, int itemSize) {
        List<byte[]> items = new ArrayList<>();
        // Reads the count in this packet from offset 2; items start at offset 3. An array under 3
        // bytes gives an empty list. The loop also stops before an item that would run past the
        // end, so a short array yields fewer items.
        int count = data.length < 3 ? 0 : data[2] & 0xFF;
        for (int i = 0, pos = 3; i < count && pos + itemSize <= data.length; i++, pos += itemSize) {
            byte[] item = new byte[itemSize];
            System.arraycopy(data, pos, item, 0, itemSize);
            items.add(item);
        }
        return items;
    }

    /** 把收到的切片拼回帧 */
    public static class Assembler {
        /**
         * Holds bytes across feed calls until a full frame is present. Use one Assembler per
         * incoming stream.
         */
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

        /** @return 拼完一帧时返回这一包数据，否则 null */
        public CEDevData feed(byte[] chunk) {
            // The whole buffer is copied on every call so the header can be inspected.
            buf.write(chunk, 0, chunk.length);
            byte[] b = buf.toByteArray();
            if (b.length < HEAD) {
                return null;
            }
            int length = (b[4] & 0xFF) | (b[5] & 0xFF) << 8;
            // Waits for every declared data byte. A header length of 30, for example, needs 36
            // bytes in total.
            if (b.length < HEAD + length) {
                return null;
            }
            // The buffer is cleared completely, so any bytes past this frame that arrived in the
            // same chunk are discarded.
            buf.reset();
            CEDevData d = new CEDevData(b[0] & 0xFF, b[1] & 0xFF);
            // The count is restored from the header, so getCount returns the value that was sent.
            d.setItemCount((b[2] & 0xFF) | (b[3] & 0xFF) << 8);
            byte[] data = new byte[length];
            System.arraycopy(b, HEAD, data, 0, length);
            d.setData(data);
            return d;
        }
    }

    @Override
    public String toString() {
        return "CEDevData{devType=" + devType + ", dataType=" + dataType + ", count=" + getCount() + ", length=" + data.length + '}';
    }
}
