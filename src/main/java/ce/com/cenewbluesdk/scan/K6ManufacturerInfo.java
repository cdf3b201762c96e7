/*
 * Pulls a device number out of advertised manufacturer data. The first entry at least six bytes
 * long supplies it, taken from its fifth and sixth bytes.
 */
package ce.com.cenewbluesdk.scan;

import android.os.ParcelUuid;
import android.util.SparseArray;

import java.util.List;

/**
 * K6 设备广播里的厂商数据：数据里带着设备的 MAC（6 字节），
 * name 是 MAC 末两字节的十六进制（用作设备编号）。
 */
public class K6ManufacturerInfo {

    private static final int MAC_SIZE = 6;

    public String name;

    /** @return 广播里没有 K6 厂商数据时返回 null（服务 UUID 不参与判断） */
    public static K6ManufacturerInfo parse(List<ParcelUuid> serviceUuids, SparseArray<byte[]> manufacturerData) {
        if (manufacturerData == null) {
            return null;
        }
        for (int i = 0; i < manufacturerData.size(); i++) {
            byte[] data = manufacturerData.valueAt(i);
            if (data != null && data.length >= MAC_SIZE) {
                K6ManufacturerInfo info = new K6ManufacturerInfo();
                // Bytes 0x1A, 0x2B give "1a2b". Leading zeros are dropped, so 0x00, 0x0F gives
                // "f".
                info.name = Integer.toHexString((data[MAC_SIZE - 2] & 0xFF) << 8 | (data[MAC_SIZE - 1] & 0xFF));
                return info;
            }
        }
        return null;
    }
}
