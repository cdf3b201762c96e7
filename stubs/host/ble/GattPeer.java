/*
 * Stand-in plumbing, not a library: the watch's side of a GATT link under Robolectric's Bluetooth shadows, shared by
 * the stand-in watches. It takes the phone's connections to the watch's device, offers the watch's service, passes
 * the link's events on to the phone and hands each write of the phone to the watch.
 */
package ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadows.ShadowBluetoothGatt;

public abstract class GattPeer {

    protected BluetoothGatt gatt;
    /** the phone's side of the link */
    protected BluetoothGattCallback phone;

    /** from now on the phone's connections to `device` reach this watch, which offers `service` and notifies on `notifying` */
    protected void serve(BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic notifying) {
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            ShadowBluetoothGatt shadow = shadowOf(g);
            phone = shadow.getGattCallback();
            shadow.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    phone.onConnectionStateChange(g, status, newState);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    phone.onServicesDiscovered(g, status);
                }

                @Override
                public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                    phone.onMtuChanged(g, mtu, status);
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                    descriptorWritten(g, d, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    written(g, c, status);
                }
            });
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(notifying);
            shadow.notifyConnection(device.getAddress());
        });
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** the phone wrote `c`: the watch takes it and confirms it to the phone (phone.onCharacteristicWrite) */
    protected abstract void written(BluetoothGatt g, BluetoothGattCharacteristic c, int status);

    /** the phone wrote a descriptor (notifications on); the watch confirms it at once */
    protected void descriptorWritten(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
        phone.onDescriptorWrite(g, d, status);
    }
}
