package com.zaltator.protocol.core;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import androidx.annotation.NonNull;

@SuppressWarnings("unused")
public class ParserUtils {
	private final static char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

	/**
	 * Converts Gatt data into a hex string of the form (0x) 01-23-45-67-89-AB-CD-EF to simplify debugging.
	 *
	 * @param characteristic the characteristic
	 * @return formatted hex string
	 */
	@NonNull
	public static String parse(final BluetoothGattCharacteristic characteristic) {
		final byte[] data = characteristic.getValue();
		return parse(data);
	}
	
	/**
	 * Converts Gatt data into a hex string of the form (0x) 01-23-45-67-89-AB-CD-EF to simplify debugging.
	 *
	 * @param descriptor the descriptor
	 * @return formatted hex string
	 */
	@NonNull
	public static String parse(final BluetoothGattDescriptor descriptor) {
		final byte[] data = descriptor.getValue();
		return parse(data);
	}

	/**
	 * Converts Gatt data into a hex string of the form (0x) 01-23-45-67-89-AB-CD-EF to simplify debugging.
	 *
	 * @param data bytes of the characteristic
	 * @return formatted hex string
	 */
	@NonNull
	public static String parse(final byte[] data) {
		// Null and empty input give "" without the "(0x) " prefix.
		if (data == null || data.length == 0)
			return "";
		
		// Two hex digits per byte plus a dash between bytes, so 3 bytes give 8 chars: "01-23-45".
		final char[] out = new char[data.length * 3 - 1];
		for (int j = 0; j < data.length; j++) {
			// Masking stops sign extension. Byte 0xAB is -85 and would otherwise index outside
			// HEX_ARRAY.
			final int v = data[j] & 0xFF;
			out[j * 3] = HEX_ARRAY[v >>> 4];
			out[j * 3 + 1] = HEX_ARRAY[v & 0x0F];
			if (j != data.length - 1)
				out[j * 3 + 2] = '-';
		}
		return "(0x) " + new String(out);
	}

	/**
	 * Converts Gatt data into a hex string of the form 0x0123456789ABCDEF for debugging purposes.
	 *
	 * @param data bytes of the characteristic
	 * @return formatted hex string
	 */
	@NonNull
	public static String parseDebug(final byte[] data) {
		if (data == null || data.length == 0)
			return "";
		
		// No separators here: {0x01, 0xAB} gives "0x01AB".
		final char[] out = new char[data.length * 2];
		for (int j = 0; j < data.length; j++) {
			final int v = data[j] & 0xFF;
			out[j * 2] = HEX_ARRAY[v >>> 4];
			out[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
		}
		return "0x" + new String(out);
	}
}
