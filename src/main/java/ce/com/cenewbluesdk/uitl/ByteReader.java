/*
 * Reads values in sequence from a byte array through a cursor, and each read moves the cursor
 * forward by the bytes it consumed. skip and setPosition move the cursor without reading.
 */
package ce.com.cenewbluesdk.uitl;

public class ByteReader {
    private byte[] data;
    private int position;

    public ByteReader(byte[] data) {
        this(data, 0);
    }

    public ByteReader(byte[] data, int position) {
        this.data = data;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void skip(int len) {
        position += len;
    }

    /**
     * @param length 字节数，int值最大4个字节
     */
    public int readLittleEndianInt(int length) {
        if (length < 1 && length > 4) {
            throw new RuntimeException("length取值只可为1, 2, 3, 4, length=" + length);
        }
        int result = 0;
        for (int i = 0; i < length; i++) {
            // Byte i fills bits 8*i upward. So the bytes 0x34, 0x12 with length 2 give 0x1234
            // (4660), and with length 4 a last byte of 0x80 or more gives a negative int.
            result += (data[position + i] & 0xFF) << (8 * i);
        }
        skip(length);
        return result;
    }

    public byte[] readBytes(int length) {
        byte[] result = new byte[length];
        // If fewer than length bytes remain, arraycopy throws before skip runs, so the cursor
        // stays where it was.
        System.arraycopy(data, position, result, 0, length);
        skip(length);
        return result;
    }

    public String readString(int length) {
        // Decodes with the platform default charset, one byte range per call.
        String result = new String(data, position, length);
        skip(length);
        return result;
    }

}
