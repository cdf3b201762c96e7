/*
 * Pairs a scanned device's MAC address with the name from its manufacturer data, padded to four
 * characters.
 */
package com.zaltator.protocol.scanner;

import android.bluetooth.BluetoothDevice;

import ce.com.cenewbluesdk.scan.K6ManufacturerInfo;

public class BluetoothMess {

    public String id;
    public final String mac;

    public BluetoothMess(BluetoothDevice bluetoothDevice, K6ManufacturerInfo mess) {
        id = mess.name;
        // Only a 3-character name is padded, e.g. "A1B" becomes "0A1B".
        if (id.length() == 3) {
            id = "0" + id;
        }
        mac = bluetoothDevice.getAddress();
    }

    /**
     * Devices are compared by MAC address, not by object identity.
     */
    public boolean matches(final BluetoothDevice device) {
        return mac.equals(device.getAddress());
    }


}
