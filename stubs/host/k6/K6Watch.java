/*
 * Stand-in for a K6-family watch (advertised name "S7"), not the real device: it plays the watch through
 * Robolectric's Bluetooth shadows. It advertises a scan result, accepts the GATT connection of the Nordic UART
 * service, reads every CEDevData written to it, acknowledges it, keeps the settings and answers from its own data
 * (device info, battery, and the sport, sleep, heart and mixed-sport records of today and the two days before).
 */
package k6;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import org.robolectric.util.ReflectionHelpers;

import ble.GattPeer;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ce.com.cenewbluesdk.entity.CEDevData;
import ce.com.cenewbluesdk.entity.k6.K6_DevInfoStruct;
import ce.com.cenewbluesdk.entity.k6.K6_HeartStruct;
import ce.com.cenewbluesdk.entity.k6.K6_Mix_sport_Struct;
import ce.com.cenewbluesdk.entity.k6.K6_Sleep;
import ce.com.cenewbluesdk.entity.k6.K6_Sport;
import ce.com.cenewbluesdk.proxy.K6Proxy;

public class K6Watch extends GattPeer {

    public static final String NAME = "S7";
    /** setting types the watch reports back when asked for its settings (sendGetMixInfo) */
    private static final int[] SETTINGS = {112, 113, 114, 115, 125, 126, 127, 128};

    public final BluetoothDevice device;
    /** the advertised name: NAME, or a brand's name for the same watch (the Tinwoo app lists "T7", not "S7") */
    public final String name;
    public K6_DevInfoStruct devInfo = new K6_DevInfoStruct(3, 3, 6, 2);
    public int battery = 80;
    public final List<K6_Sport> sports = new ArrayList<>();
    public final List<K6_Sleep> sleeps = new ArrayList<>();
    public final List<K6_HeartStruct> hearts = new ArrayList<>();
    public final List<K6_Mix_sport_Struct> mixSports = new ArrayList<>();
    /** last payload written by the phone, by data type */
    public final Map<Integer, byte[]> settings = new HashMap<>();

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothGattService service =
            new BluetoothGattService(K6Proxy.UART_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(K6Proxy.UART_RX,
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(K6Proxy.UART_TX,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private final CEDevData.Assembler assembler = new CEDevData.Assembler();

    public K6Watch(String mac) {
        this(mac, NAME);
    }

    public K6Watch(String mac, String name) {
        this.name = name;
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        tx.addDescriptor(new BluetoothGattDescriptor(K6Proxy.CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        serve(device, service, tx);
        for (int n = 2; n >= 0; n--) {
            sampleDay(LocalDate.now().minusDays(n).atStartOfDay(ZoneId.systemDefault()).toEpochSecond(), n);
        }
    }

    /** two step records in the morning, a night's sleep of 8 h 30 min, heart rate, an exercise; n = days ago */
    private void sampleDay(long day, int n) {
        sports.add(new K6_Sport(day + 8 * 3600, 3000, 2100, 120000, 1800));
        sports.add(new K6_Sport(day + 9 * 3600 + 1800, 5200 - 600 * n, 3600 - 400 * n, 210000 - 20000 * n, 3000));
        sleeps.add(new K6_Sleep(day - 2 * 3600, 22 * 60, 1));
        sleeps.add(new K6_Sleep(day - 1800 + 600 * n, 23 * 60 + 30 + 10 * n, 2));
        sleeps.add(new K6_Sleep(day + 3 * 3600, 3 * 60, 1));
        sleeps.add(new K6_Sleep(day + 6 * 3600 + 1800, 6 * 60 + 30, 4));
        hearts.add(new K6_HeartStruct((day + 3600) * 1000, 58 + n));
        hearts.add(new K6_HeartStruct((day + 3600 + 600) * 1000, 66 + n));
        hearts.add(new K6_HeartStruct((day + 8 * 3600) * 1000, 92 - 2 * n));
        mixSports.add(new K6_Mix_sport_Struct(2, (day + 7 * 3600) * 1000, (day + 7 * 3600 + 1200) * 1000,
                2500, 2000, 90000, 120, 150 - n));
    }

    /** Advertises flags, the name and manufacturer data (test company id 0xFFFF) carrying the MAC. */
    public void advertise() {
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.write(2);
        adv.write(0x01);
        adv.write(0x06);
        byte[] name = this.name.getBytes(StandardCharsets.US_ASCII);
        adv.write(1 + name.length);
        adv.write(0x09);
        adv.write(name, 0, name.length);
        adv.write(1 + 2 + 6);
        adv.write(0xFF);
        adv.write(0xFF);
        adv.write(0xFF);
        for (String part : device.getAddress().split(":")) {
            adv.write(Integer.parseInt(part, 16));
        }
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, adv.toByteArray()));
        shadowOf(adapter.getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, record, -60, SystemClock.elapsedRealtimeNanos()));
    }

    @Override
    protected void written(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        byte[] chunk = shadowOf(g).getLatestWrittenBytes();
        phone.onCharacteristicWrite(g, c, status);
        if (c.getUuid().equals(K6Proxy.UART_RX)) {
            CEDevData data = assembler.feed(chunk);
            if (data != null) {
                answer(data);
            }
        }
    }

    private void answer(CEDevData in) {
        int type = in.getDataType();
        byte[] data = in.getData();
        push(frame(K6Proxy.DATA_TYPE_ACK, (byte) type, (byte) 1));
        switch (type) {
            case 100: // pair finish: tell who we are
                push(frame(2, devInfo.getBytes()));
                push(frame(3, (byte) battery));
                break;
            case 106: // restore factory settings
                settings.clear();
                break;
            case 107: // data transfer switch: upload the records
                if (data.length > 0 && data[0] == 1) {
                    uploadRecords();
                }
                break;
            case 108: // phone asks for the settings
                for (int setting : SETTINGS) {
                    if (settings.containsKey(setting)) {
                        push(frame(setting, settings.get(setting)));
                    }
                }
                break;
            default:
                settings.put(type, data);
        }
    }

    private void uploadRecords() {
        List<byte[]> items = new ArrayList<>();
        for (K6_Sport sport : sports) {
            items.add(sport.getBytes());
        }
        push(CEDevData.ofItems(4, items));
        items = new ArrayList<>();
        for (K6_Sleep sleep : sleeps) {
            items.add(sleep.getBytes());
        }
        push(CEDevData.ofItems(5, items));
        items = new ArrayList<>();
        for (K6_HeartStruct heart : hearts) {
            items.add(heart.getBytes());
        }
        push(CEDevData.ofItems(8, items));
        items = new ArrayList<>();
        for (K6_Mix_sport_Struct mix : mixSports) {
            items.add(mix.getBytes());
        }
        push(CEDevData.ofItems(10, items));
    }

    private static CEDevData frame(int type, byte... data) {
        CEDevData d = new CEDevData(1, type);
        d.setData(data);
        return d;
    }

    /** Notifies one CEDevData to the phone, chunk by chunk, on the UART TX characteristic. */
    public void push(CEDevData data) {
        for (byte[] chunk : data.toChunks()) {
            tx.setValue(chunk);
            phone.onCharacteristicChanged(gatt, tx, chunk);
        }
    }
}
