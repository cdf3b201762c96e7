/*
 * Declares the callbacks a BLE manager reports to: each link phase from connecting through
 * disconnected, link loss, errors with a message and code, adapter on and off, service discovery,
 * notifications enabled, and each received characteristic.
 */
package com.zaltator.protocol.core.interfaces;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

public interface BleManagerCallbacks {

    void onDeviceConnecting(final BluetoothDevice device);

    void onDeviceConnected(final BluetoothDevice device);

    void onDeviceReady(final BluetoothDevice device);

    void onDeviceNotSupported(final BluetoothDevice device);

    void onDeviceDisconnecting(final BluetoothDevice device);

    void onDeviceDisconnected(final BluetoothDevice device);

    void onLinklossOccur(final BluetoothDevice device);

    void onError(final BluetoothDevice device, final String message, final int errorCode);

    void onNotificationEnabled(final BluetoothDevice device);

    void onBluetoothEnabled();

    void onBluetoothDisabled(final BluetoothDevice device);

    void onServicesDiscovered(final BluetoothDevice device);

    /**
     * The characteristic itself is passed, so the receiver reads the payload from it.
     */
    void onDataReceived(final BluetoothDevice device,final BluetoothGattCharacteristic data);
}
