/*
 * Wraps a BluetoothDevice with a display name, RSSI and bonded flag. The display name is built
 * either from a scan result or from an already bonded device.
 */
package com.zaltator.protocol.scanner;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class ExtendedBluetoothDevice {
	public final BluetoothDevice device;
	public String name;
	/**
	 * Sentinel for an unknown signal strength; CalculateRssiPercent turns it into 0.
	 */
	static final int NO_RSSI = -1000;
	public int rssi = NO_RSSI;
	public boolean isBonded = false;

	public ExtendedBluetoothDevice(final ScanResult result,
								   final ArrayList<BluetoothMess> bluetoothMesses) {
		this.device = result.getDevice();
		this.name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
		this.rssi = result.getRssi();
		this.isBonded = false;

		// For each BluetoothMess with the same MAC, "_" plus its upper-cased id is appended to the
		// advertised name, e.g. "K6" becomes "K6_0A1B".
		for (final BluetoothMess bluetoothMess : bluetoothMesses) {
			if (bluetoothMess.matches(result.getDevice())) {
				// 只对带的Mac地址进行解析
				this.name = this.name + "_" + bluetoothMess.id.toUpperCase();
			}
		}
	}

	public ExtendedBluetoothDevice(final ScanResult result) {
		this.device = result.getDevice();
		this.name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
		this.rssi = result.getRssi();
		this.isBonded = false;
	}

	/**
	 * Bonded devices come from the system list, not a scan, so their name is the device's cached
	 * name and their RSSI stays NO_RSSI.
	 */
	public ExtendedBluetoothDevice(final BluetoothDevice device) {
		this.device = device;
		this.name = device.getName();
		this.rssi = NO_RSSI;
		this.isBonded = true;
	}

	/**
	 * Compares by MAC address, so repeated results for the same device match one entry.
	 */
	public boolean matches(final ScanResult result) {
		return device.getAddress().equals(result.getDevice().getAddress());
	}
}
