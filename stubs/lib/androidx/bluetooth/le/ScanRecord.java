// Stand-in for androidx.bluetooth's ScanRecord (not served here), not the real library: parses the advertising data
// of a BLE scan record (a sequence of AD structures: length, type, data) into its service UUIDs and its
// manufacturer specific data, keyed by company id.
package androidx.bluetooth.le;

import android.os.ParcelUuid;
import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class ScanRecord {
    private static final int TYPE_UUID16_PARTIAL = 0x02;
    private static final int TYPE_UUID16 = 0x03;
    private static final int TYPE_UUID32_PARTIAL = 0x04;
    private static final int TYPE_UUID32 = 0x05;
    private static final int TYPE_UUID128_PARTIAL = 0x06;
    private static final int TYPE_UUID128 = 0x07;
    private static final int TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    /** Bluetooth base UUID: 16- and 32-bit UUIDs sit in its first 32 bits. */
    private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;
    private static final long BASE_UUID_MSB_LOW = 0x00001000L;

    private final List<ParcelUuid> mServiceUuids = new ArrayList<>();
    private final SparseArray<byte[]> mManufacturerSpecificData = new SparseArray<>();

    private ScanRecord() {
    }

    /** Parses the structures up to the first zero length or the end; a structure running past the end is dropped. */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        ScanRecord record = new ScanRecord();
        if (scanRecord == null) return record;

        int pos = 0;
        while (pos < scanRecord.length) {
            int length = scanRecord[pos] & 0xFF;
            if (length == 0 || pos + 1 + length > scanRecord.length) break;
            int type = scanRecord[pos + 1] & 0xFF;
            int start = pos + 2;
            int dataLength = length - 1;
            switch (type) {
                case TYPE_UUID16_PARTIAL:
                case TYPE_UUID16:
                    record.parseUuids(scanRecord, start, dataLength, 2);
                    break;
                case TYPE_UUID32_PARTIAL:
                case TYPE_UUID32:
                    record.parseUuids(scanRecord, start, dataLength, 4);
                    break;
                case TYPE_UUID128_PARTIAL:
                case TYPE_UUID128:
                    record.parseUuids(scanRecord, start, dataLength, 16);
                    break;
                case TYPE_MANUFACTURER_SPECIFIC_DATA:
                    if (dataLength >= 2) {
                        int companyId = (scanRecord[start] & 0xFF) | ((scanRecord[start + 1] & 0xFF) << 8);
                        byte[] data = new byte[dataLength - 2];
                        System.arraycopy(scanRecord, start + 2, data, 0, data.length);
                        record.mManufacturerSpecificData.put(companyId, data);
                    }
                    break;
                default:
                    break;
            }
            pos += 1 + length;
        }
        return record;
    }

    /** UUIDs are little endian on air. */
    private void parseUuids(byte[] bytes, int start, int dataLength, int uuidLength) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes, start, dataLength - dataLength % uuidLength)
                .order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() >= uuidLength) {
            UUID uuid;
            if (uuidLength == 16) {
                long lsb = buffer.getLong();
                long msb = buffer.getLong();
                uuid = new UUID(msb, lsb);
            } else {
                long shortUuid = uuidLength == 2 ? buffer.getShort() & 0xFFFFL : buffer.getInt() & 0xFFFFFFFFL;
                uuid = new UUID((shortUuid << 32) | BASE_UUID_MSB_LOW, BASE_UUID_LSB);
            }
            mServiceUuids.add(new ParcelUuid(uuid));
        }
    }

    /** The advertised service UUIDs, empty if none. */
    public List<ParcelUuid> getServiceUuids() {
        return mServiceUuids;
    }

    /** Manufacturer specific data keyed by company id, empty if none. */
    public SparseArray<byte[]> getManufacturerSpecificData() {
        return mManufacturerSpecificData;
    }
}
