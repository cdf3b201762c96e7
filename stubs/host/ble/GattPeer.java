/*
 * Stand-in plumbing, not a library: the watch's side of a GATT link under Robolectric's Bluetooth shadows, shared by
 * the stand-in watches. It takes the phone's connections to the watch's device, offers the watch's service, passes
 * the link's events on to the phone and hands each write of the phone to the watch; later() lets the watch answer a
 * connection interval later on its own radio thread.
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

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GattPeer {

    /** the connection interval, ms */
    private static final long INTERVAL = 10;

    protected BluetoothGatt gatt;
    /** the phone's side of the link */
    protected BluetoothGattCallback phone;
    /** the radio: the phone's writes are taken and answered one after another on the watch's side */
    private final ExecutorService radio = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, getClass().getSimpleName() + "-radio");
        t.setDaemon(true);
        return t;
    });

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

    /** as the radio does: the answer comes at a later connection event, on the watch's side */
    protected void later(Runnable r) {
        radio.execute(() -> {
            try {
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
            r.run();
        });
    }
}
