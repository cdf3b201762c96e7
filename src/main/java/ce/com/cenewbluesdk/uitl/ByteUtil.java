package ce.com.cenewbluesdk.uitl;

/**
 * 字节转换工具：设备协议里的多字节整数都是小端序（与 ByteReader 一致）
 */
public class ByteUtil {

    /** int → 4 字节，小端 */
    public static byte[] intToByte(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /** 2 字节（小端）→ int，无符号 */
    public static int byte2ToInt(byte[] b) {
        return (b[0] & 0xFF) | (b[1] & 0xFF) << 8;
    }
}
