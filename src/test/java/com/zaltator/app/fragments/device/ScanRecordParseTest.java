package com.zaltator.app.fragments.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.ParcelUuid;
import android.util.SparseArray;

import androidx.bluetooth.le.ScanRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** SearchFragment parses a K6 watch's advertisement into service UUIDs and manufacturer data. */
@RunWith(RobolectricTestRunner.class)
public class ScanRecordParseTest {

    @Test
    public void advertisedNameIsSkippedAndUuidsAndManufacturerDataAreRead() {
        // Each structure is a length byte, then a type byte and data; the length counts the type
        // byte plus the data.
        byte[] advertisement = {
                0x02, 0x01, 0x06,                          // flags
                0x05, 0x09, 'S', '7', 'W', 'X',            // complete local name "S7WX"
                0x03, 0x03, 0x0D, 0x18,                    // 16-bit service UUID 0x180D
                0x06, (byte) 0xFF, 0x34, 0x12, 0x01, (byte) 0xAA, 0x7F, // company 0x1234: 01 AA 7F
                0x05, 0x16, 0x01,                          // truncated structure: dropped
        };

        ScanRecord record = ScanRecord.parseFromBytes(advertisement);

        // A 16-bit UUID is placed onto the Bluetooth base UUID; 0D 18 is little-endian for 0x180D.
        assertEquals(Collections.singletonList(ParcelUuid.fromString("0000180D-0000-1000-8000-00805F9B34FB")),
                record.getServiceUuids());
        SparseArray<byte[]> data = record.getManufacturerSpecificData();
        assertEquals(1, data.size());
        assertArrayEquals(new byte[]{0x01, (byte) 0xAA, 0x7F}, data.get(0x1234));
    }
}
