/*
 * Stand-in for a BH watch's bootloader in DFU mode (a Nordic Secure DFU target), not the real firmware: over
 * Robolectric's Bluetooth shadows it offers the Secure DFU service (FE59) with its control point and packet
 * characteristics and answers the control point as Nordic's DFU library expects ([0x60, op code, 1 = success, ...]):
 * select an object (its maximum size, and the offset and CRC-32 of what it holds), create an object, set packet
 * receipt notifications, calculate checksum (offset and CRC-32 of what it received), execute. It keeps the init
 * packet and the image that the packet characteristic brings. The init packet (the firmware server stand-in's own
 * format: version and image size, little-endian) says how large the image is; when the object that completes the
 * image is executed, the bootloader resets: the link drops and the watch starts the new firmware.
 */
package bh;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import ble.GattPeer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;
import java.util.function.IntConsumer;
import java.util.zip.CRC32;

public class DfuTarget extends GattPeer {

    private static final UUID SERVICE = UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb");
    private static final UUID CONTROL = UUID.fromString("8ec90001-f315-4f60-9fb8-838830daea50");
    private static final UUID PACKET = UUID.fromString("8ec90002-f315-4f60-9fb8-838830daea50");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int COMMAND = 1, DATA = 2, MAX_COMMAND = 256, MAX_DATA = 4096;
    private static final int SUCCESS = 1, INVALID_OBJECT = 5;

    private final BluetoothDevice device;
    private final IntConsumer started;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic control = new BluetoothGattCharacteristic(CONTROL,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final BluetoothGattCharacteristic packet = new BluetoothGattCharacteristic(PACKET,
            BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final ByteArrayOutputStream init = new ByteArrayOutputStream();
    /** the image received so far */
    public final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private int selected, prn, packets, imageSize = -1, version;

    /** `started` gets the new firmware's version when the bootloader resets into it */
    DfuTarget(BluetoothDevice device, IntConsumer started) {
        this.device = device;
        this.started = started;
        control.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(control);
        service.addCharacteristic(packet);
        serve(device, service, control);
    }

    @Override
    protected void descriptorWritten(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
        later(() -> phone.onDescriptorWrite(g, d, status));
    }

    @Override
    protected void written(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        byte[] value = c.getValue().clone();
        later(() -> {
            phone.onCharacteristicWrite(g, c, status);
            if (c.getUuid().equals(PACKET)) {
                receive(value);
            } else {
                request(value);
            }
        });
    }

    private void receive(byte[] data) {
        (selected == COMMAND ? init : image).write(data, 0, data.length);
        if (selected == DATA && prn > 0 && ++packets % prn == 0) {
            answer(3, checksum(image));
        }
    }

    private void request(byte[] p) {
        ByteBuffer in = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
        int op = in.get() & 0xFF;
        switch (op) {
            case 0x02: // packet receipt notifications every n packets
                prn = in.getShort() & 0xFFFF;
                answer(op, new byte[0]);
                break;
            case 0x06: { // select: maximum size, offset, CRC
                selected = in.get();
                ByteArrayOutputStream held = selected == COMMAND ? init : image;
                answer(op, le(12).putInt(selected == COMMAND ? MAX_COMMAND : MAX_DATA).put(checksum(held)).array());
                break;
            }
            case 0x01: // create: a new command object replaces the init packet; data objects follow the image
                selected = in.get();
                if (selected == COMMAND) init.reset();
                packets = 0;
                answer(op, new byte[0]);
                break;
            case 0x03: // calculate checksum
                answer(op, checksum(selected == COMMAND ? init : image));
                break;
            case 0x04: // execute
                if (selected == COMMAND) {
                    ByteBuffer b = ByteBuffer.wrap(init.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
                    if (b.remaining() < 8) {
                        answer(op, INVALID_OBJECT, new byte[0]);
                        return;
                    }
                    version = b.getInt();
                    imageSize = b.getInt();
                    image.reset();
                    answer(op, new byte[0]);
                } else {
                    answer(op, new byte[0]);
                    if (image.size() == imageSize) reset();
                }
                break;
            default:
                answer(op, 2, new byte[0]); // op code not supported
        }
    }

    /** the image is whole: the bootloader starts it; the link drops */
    private void reset() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            return;
        }
        shadowOf(gatt).notifyDisconnection(device.getAddress());
        started.accept(version);
    }

    private static byte[] checksum(ByteArrayOutputStream held) {
        CRC32 crc = new CRC32();
        crc.update(held.toByteArray());
        return le(8).putInt(held.size()).putInt((int) crc.getValue()).array();
    }

    private void answer(int op, byte[] data) {
        answer(op, SUCCESS, data);
    }

    private void answer(int op, int result, byte[] data) {
        byte[] value = le(3 + data.length).put((byte) 0x60).put((byte) op).put((byte) result).put(data).array();
        control.setValue(value);
        phone.onCharacteristicChanged(gatt, control, value);
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}
