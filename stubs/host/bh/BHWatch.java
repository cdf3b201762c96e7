/*
 * Stand-in for a BH-family watch (advertised name "Z12", the app's own UART protocol), not the real device: it plays
 * the watch through Robolectric's Bluetooth shadows. It advertises a scan result, takes the GATT connection, offers
 * the Nordic UART service, reassembles each command the phone writes ([cmd][ext][flag][len][payload ≤16]) and
 * answers from its own data: clock, user, drink and alarm settings, device info, today's and earlier days' steps,
 * heart rate, sleep and exercise records (an exercise also while the phone's GPS sport runs), instant measurements.
 * It keeps what the phone writes, answers invalid settings with the protocol's error codes, leaves unanswered what the
 * app sends without waiting for a reply, and can push (GPS request, music keys, find phone, shutter, hang up, a measurement).
 * It answers on its side, a connection interval later and after the phone's main thread has had its turn, as over the air.
 */
package bh;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import ble.GattPeer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class BHWatch extends GattPeer {

    public static final String NAME = "Z12";
    private static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** result codes of the protocol */
    public static final int OK = 0, NOT_SUPPORTED = 2, INVALID_PARAM = 3, INVALID_LENGTH = 4;

    /** one day's records */
    public static class Day {
        public final LocalDate date;
        public final int[] steps = new int[1440];          // per minute
        public final int[] heart = new int[144];           // resting heart rate per 10 minutes
        public final int[] sleep = new int[960];           // per minute from 20:00 the evening before: 0 none, 1 deep, 2 light, 3 awake
        public final List<int[]> exercises = new ArrayList<>(); // {mode, start minute of the day, heart rate per minute...}

        public Day(LocalDate date) {
            this.date = date;
        }
    }

    public final BluetoothDevice device;
    /** the watch's clock runs this far ahead of the phone's */
    public volatile long clockOffsetMillis = -90_000L;
    public byte weather = 0, temperature = 100;
    public byte[] user, drink, alarms;
    public final byte[] deviceInfo = {3, 0x07, 1, 1, 1, 1, 1, 1, 0, 0, 0, 'Z', '1', '2', 'C', '5'};
    public final TreeMap<LocalDate, Day> days = new TreeMap<>();
    /** instant measurements, newest last: {kind 1 heart / 2 blood pressure, y, m, d, h, min, v1, v2} */
    public final List<int[]> measurements = new ArrayList<>();
    /** the last payload the phone wrote, by cmd << 8 | ext */
    public final Map<Integer, byte[]> written = new ConcurrentHashMap<>();
    /** how many times the phone wrote each cmd << 8 | ext */
    public final Map<Integer, Integer> writes = new ConcurrentHashMap<>();
    public volatile boolean bound, cameraMode;
    public volatile int findCount;
    /** a stalled firmware still takes the writes but answers nothing */
    public volatile boolean stalled;

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(WRITE,
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();

    public BHWatch(String mac) {
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(NAME);
        tx.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        serve(device, service, tx);
        factorySettings();
        LocalDate today = now().toLocalDate();
        for (int n = 0; n < 3; n++) {
            days.put(today.minusDays(n), sampleDay(today.minusDays(n), n));
        }
    }

    private void factorySettings() {
        // units 24 h/metric/°C, weight 65, strides 70/90, goals 8000 steps, 300 kcal, 5 km; reminders; age 30
        user = new byte[]{0, 65, 70, 90, 0x40, 0x1F, 0x2C, 0x01, 50, 0x21, 0x21, 0x21, 1, 8, 22, 0x21, 1, 8, 22, 0x21,
                1, 0, 6, 0, (byte) 160, 45, 0x21, 0, 9, 18, 0x21, 1, 7, 23, 0, 80, 30, 0, 0, 0};
        // drink off 8-20 every 60 min, sitting 60 min, month/day, 175 cm, male, 120/80
        drink = new byte[]{0, 8, 20, 60, 0x21, 60, 0, (byte) 175, 0, 120, 80, 0, 0, 0, 0, 0};
        alarms = new byte[240];
        alarms[0] = (byte) (0x80 | 0x3E); // on, Monday to Friday
        alarms[1] = 7;
        alarms[2] = 30;
        alarms[3] = 0x21;
        byte[] text = "Wake".getBytes(StandardCharsets.UTF_8);
        alarms[4] = (byte) text.length;
        System.arraycopy(text, 0, alarms, 5, text.length);
    }

    /** a walk in the morning, a run with heart rate in the evening, a night's sleep; n = days ago */
    private static Day sampleDay(LocalDate date, int n) {
        Day day = new Day(date);
        for (int m = 8 * 60; m < 8 * 60 + 40 + 10 * n; m++) day.steps[m] = 95;
        for (int m = 18 * 60; m < 18 * 60 + 30; m++) day.steps[m] = 150;
        for (int i = 0; i < 144; i++) day.heart[i] = 60 + (i % 6) + n;
        for (int m = 180 + 10 * n; m < 600; m++) day.sleep[m] = (m / 90) % 2 == 0 ? 2 : 1;
        day.sleep[300] = 3;
        int[] run = new int[2 + 30];
        run[0] = 7; // running
        run[1] = 18 * 60;
        for (int i = 0; i < 30; i++) run[2 + i] = 120 + i;
        day.exercises.add(run);
        return day;
    }

    private LocalDateTime now() {
        return LocalDateTime.now().plusNanos(clockOffsetMillis * 1_000_000L);
    }

    /** Advertises flags and the name. */
    public void advertise() {
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.write(2);
        adv.write(0x01);
        adv.write(0x06);
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        adv.write(1 + name.length);
        adv.write(0x09);
        adv.write(name, 0, name.length);
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, adv.toByteArray()));
        shadowOf(adapter.getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, record, -55, SystemClock.elapsedRealtimeNanos()));
    }

    /** The watch goes out of range. */
    public void leave() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    /** The watch in DFU mode: its bootloader, at the next address, advertising "DFU_" name "_" the address's last 4 digits. */
    public volatile BluetoothDevice dfuTarget;
    public volatile DfuTarget bootloader;

    /** After the DFU command the watch restarts into its bootloader: the link drops and the DFU target advertises. */
    private void enterDfu() {
        String mac = device.getAddress();
        dfuTarget = adapter.getRemoteDevice(mac.substring(0, 15) + String.format("%02X", (Integer.parseInt(mac.substring(15), 16) + 1) & 0xFF));
        String name = "DFU_" + NAME + "_" + mac.substring(12).replace(":", "");
        shadowOf(dfuTarget).setName(name);
        // its bootloader takes the new firmware; the watch then starts it and advertises under its name again
        bootloader = new DfuTarget(dfuTarget, version -> {
            deviceInfo[0] = (byte) version;
            advertise();
        });
        new Thread(() -> {
            try {
                Thread.sleep(1500); // the command's reply time passes first: it has no reply
            } catch (InterruptedException e) {
                return;
            }
            leave();
            ByteArrayOutputStream adv = new ByteArrayOutputStream();
            adv.write(1 + name.length());
            adv.write(0x09);
            adv.write(name.getBytes(StandardCharsets.US_ASCII), 0, name.length());
            ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                    ClassParameter.from(byte[].class, adv.toByteArray()));
            ScanResult result = new ScanResult(dfuTarget, record, -50, SystemClock.elapsedRealtimeNanos());
            ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
            scanner.addScanResult(result);
            for (ScanCallback scan : scanner.getScanCallbacks()) { // scans already running see it too
                scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }, "BHWatch-dfu").start();
    }

    @Override
    protected void written(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        byte[] packet = shadowOf(g).getLatestWrittenBytes();
        phone.onCharacteristicWrite(g, c, status);
        if (c.getUuid().equals(WRITE)) {
            receive(packet);
        }
    }

    private void receive(byte[] packet) {
        int flag = packet[2] & 0xFF, len = packet[3] & 0xFF;
        if ((flag & 0x7F) == 1) incoming.reset();
        incoming.write(packet, 4, Math.min(len, packet.length - 4));
        if ((flag & 0x80) != 0 && !stalled) {
            byte[] payload = incoming.toByteArray();
            later(() -> {
                // and after the phone's main thread has done what it had at hand (under Robolectric far slower than on a phone)
                CountDownLatch phoneTurn = new CountDownLatch(1);
                new Handler(Looper.getMainLooper()).post(phoneTurn::countDown);
                try {
                    phoneTurn.await();
                } catch (InterruptedException e) {
                    return;
                }
                handle(packet[0], packet[1], payload);
            });
        }
    }

    private void handle(byte cmd, byte ext, byte[] payload) {
        if ((cmd & 0x80) != 0) {
            Object answer = read(cmd & 0xFF, ext & 0xFF);
            if (answer instanceof byte[]) {
                send(cmd, ext, (byte[]) answer);
            } else {
                notifyPhone(new byte[]{cmd, ext, (byte) 0x81, 2, 1, (byte) (int) (Integer) answer});
            }
            return;
        }
        written.put((cmd & 0xFF) << 8 | ext & 0xFF, payload);
        writes.merge((cmd & 0xFF) << 8 | ext & 0xFF, 1, Integer::sum);
        Integer result = write(cmd & 0xFF, ext & 0xFF, payload);
        if (result != null) {
            notifyPhone(new byte[]{cmd, ext, (byte) 0x81, 1, (byte) (int) result});
        }
    }

    /** the data read, or an error code */
    private Object read(int cmd, int ext) {
        switch (cmd) {
            case 0x82: {
                LocalDateTime t = now();
                return le(10).putShort((short) t.getYear()).put((byte) t.getMonthValue()).put((byte) t.getDayOfMonth())
                        .put((byte) t.getHour()).put((byte) t.getMinute()).put((byte) t.getSecond())
                        .put((byte) (t.getDayOfWeek().getValue() % 7)).put(weather).put(temperature).array();
            }
            case 0x84: return alarms;
            case 0x85: return user;
            case 0x86: return deviceInfo;
            case 0x8D: return drink;
            case 0x88: {
                List<LocalDate> dates = recordDates();
                ByteBuffer b = le(8 + 4 * dates.size()).put((byte) dates.size());
                for (int i = 1; i <= 7; i++) b.put((byte) (i <= dates.size() ? i : 0));
                for (LocalDate d : dates) b.putShort((short) d.getYear()).put((byte) d.getMonthValue()).put((byte) d.getDayOfMonth());
                return b.array();
            }
            case 0x89: {
                if (sport != null) recordSport();
                int n = ext >> 4;
                List<LocalDate> dates = recordDates();
                if (n > dates.size()) return INVALID_PARAM;
                LocalDate date = n == 0 ? now().toLocalDate() : dates.get(n - 1);
                Day day = days.containsKey(date) ? days.get(date) : new Day(date);
                switch (ext & 0x0F) {
                    case 0: return total(day);
                    case 1: return stepsRecord(day);
                    case 2: return heartRecord(day);
                    case 3: return sleepRecord(day);
                    case 4: return exerciseRecord(day);
                    default: return INVALID_PARAM;
                }
            }
            case 0x91: {
                ByteBuffer b = le(112);
                for (int kind = 1; kind <= 2; kind++) {
                    List<int[]> last = new ArrayList<>();
                    for (int[] m : measurements) if (m[0] == kind) last.add(m);
                    for (int[] m : last.subList(Math.max(0, last.size() - 7), last.size())) {
                        b.putShort((short) m[1]);
                        for (int i = 2; i < 8; i++) b.put((byte) m[i]);
                    }
                    b.position(kind * 56);
                }
                return b.array();
            }
            default: return NOT_SUPPORTED;
        }
    }

    /** the result code of a write, or null for what the app sends without waiting for an answer */
    private Integer write(int cmd, int ext, byte[] p) {
        switch (cmd) {
            case 0x01:
                if (p.length != 8) return INVALID_LENGTH;
                bound = true;
                return OK;
            case 0x02: {
                if (p.length != 10) return INVALID_LENGTH;
                ByteBuffer b = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
                try {
                    LocalDateTime t = LocalDateTime.of(b.getShort(), b.get(), b.get(), b.get(), b.get(), b.get());
                    clockOffsetMillis = java.time.Duration.between(LocalDateTime.now(), t).toMillis();
                } catch (java.time.DateTimeException e) {
                    return INVALID_PARAM;
                }
                weather = p[8];
                temperature = p[9];
                return OK;
            }
            case 0x04:
                if (p.length != 240) return INVALID_LENGTH;
                alarms = p;
                return OK;
            case 0x05:
                if (p.length < 40) return INVALID_LENGTH;
                if (p[1] == 0 || (p[4] == 0 && p[5] == 0)) return INVALID_PARAM; // no weight or no steps goal
                user = Arrays.copyOf(p, 40);
                return OK;
            case 0x0D:
                if (p.length != 16) return INVALID_LENGTH;
                if ((p[1] & 0xFF) > 23 || (p[2] & 0xFF) > 23) return INVALID_PARAM;
                drink = p;
                return OK;
            case 0x06: // control codes: 1 unbind, 2 DFU, 3 test screen, 4 test heart rate, 5 close
                if (p.length != 1) return INVALID_LENGTH;
                if (p[0] == 1) bound = false;
                if (p[0] == 2) enterDfu();
                return p[0] == 3 || p[0] == 5 ? OK : null;
            case 0x10: // the phone's GPS sport: its mode starts the watch's exercise, 1 ends it
                if (p.length == 1 && p[0] == 1 && sport != null) {
                    recordSport();
                    sport = null;
                    // its answer comes when the watch has ended the sport on its screen (as over the air, not at once): the
                    // phone's result screen, opened meanwhile, then hears the exercise record that the phone reads next
                    new Thread(() -> {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            return;
                        }
                        notifyPhone(new byte[]{0x10, 0, (byte) 0x81, 1, OK});
                    }, "BHWatch-sport").start();
                    return null;
                } else if (p.length == 1 && p[0] != 1) {
                    sportStart = now();
                    sport = new int[]{p[0] & 0xFF, sportStart.getHour() * 60 + sportStart.getMinute()};
                    days.computeIfAbsent(sportStart.toLocalDate(), Day::new).exercises.add(sport);
                }
                return OK;
            case 0x07: // message (A5) or caller (0A) text, kept in written
            case 0x12: // weather
                return OK;
            case 0x0B: // restore factory settings
                factorySettings();
                return null;
            case 0x0C: // GPS replies (00), find the band (04), camera on (02) / off (03)
                if (ext == 4) findCount++;
                if (ext == 2 || ext == 3) cameraMode = ext == 2;
                return null;
            case 0x11: // measure heart rate (01) or blood pressure (02): results come as pushes
                return null;
            default:
                return NOT_SUPPORTED;
        }
    }

    /** the exercise recorded while the phone's GPS sport runs ({mode, start minute, heart rate per minute...}) and its start */
    private int[] sport;
    private LocalDateTime sportStart;

    /** the running sport's minutes so far, the one begun included: heart rate and steps per minute, as the watch counts them */
    private void recordSport() {
        Day day = days.get(sportStart.toLocalDate());
        int minutes = (int) java.time.Duration.between(sportStart, now()).toMinutes() + 1;
        int[] e = Arrays.copyOf(sport, 2 + Math.min(minutes, 1440 - sport[1]));
        for (int i = 2; i < e.length; i++) {
            e[i] = 120 + (i - 2) % 30;
            day.steps[sport[1] + i - 2] = 150;
        }
        day.exercises.set(day.exercises.indexOf(sport), e);
        sport = e;
    }

    /** earlier days with records, newest first, at most 7 */
    private List<LocalDate> recordDates() {
        List<LocalDate> dates = new ArrayList<>(days.headMap(now().toLocalDate(), false).descendingKeySet());
        return dates.subList(0, Math.min(7, dates.size()));
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static ByteBuffer dated(int size, LocalDate d) {
        return le(size).putShort((short) d.getYear()).put((byte) d.getMonthValue()).put((byte) d.getDayOfMonth());
    }

    private static int sum(int[] values, int from, int to) {
        int s = 0;
        for (int i = from; i < to; i++) s += values[i];
        return s;
    }

    private static int count(int[] values, int value) {
        int c = 0;
        for (int v : values) if (v == value) c++;
        return c;
    }

    public static byte[] total(Day day) {
        int steps = sum(day.steps, 0, 1440);
        int exercise = 0;
        for (int[] e : day.exercises) exercise += e.length - 2;
        int lastHeart = 0;
        for (int h : day.heart) if (h != 0) lastHeart = h;
        return dated(16, day.date).putShort((short) steps).putShort((short) (steps / 25)).putShort((short) (steps * 7 / 100))
                .putShort((short) exercise).putShort((short) (count(day.sleep, 1) + count(day.sleep, 2)))
                .put((byte) (steps >> 16)).put((byte) lastHeart).array();
    }

    private static byte[] stepsRecord(Day day) {
        ByteBuffer b = dated(4 + 1440, day.date);
        for (int s : day.steps) b.put((byte) s);
        return b.array();
    }

    private static byte[] heartRecord(Day day) {
        int max = 0, min = 0, total = 0, n = 0;
        for (int h : day.heart) {
            if (h == 0) continue;
            max = Math.max(max, h);
            min = n == 0 ? h : Math.min(min, h);
            total += h;
            n++;
        }
        ByteBuffer b = dated(152, day.date).put((byte) 0).put((byte) max).put((byte) min).put((byte) (n == 0 ? 0 : total / n));
        for (int h : day.heart) b.put((byte) h);
        return b.array();
    }

    private static byte[] sleepRecord(Day day) {
        int first = -1, last = -1;
        for (int m = 0; m < 960; m++) {
            if (day.sleep[m] != 0) {
                if (first < 0) first = m;
                last = m + 1;
            }
        }
        int deep = count(day.sleep, 1), light = count(day.sleep, 2);
        ByteBuffer b = dated(256, day.date).putShort((short) (deep + light)).putShort((short) deep).putShort((short) light)
                .putShort((short) count(day.sleep, 3));
        for (int m : new int[]{first, last}) {
            int clock = m < 0 ? 0 : (20 * 60 + m) % 1440;
            b.put((byte) (clock / 60)).put((byte) (clock % 60));
        }
        for (int i = 0; i < 240; i++) {
            int packed = 0;
            for (int j = 0; j < 4; j++) packed |= (day.sleep[i * 4 + j] & 3) << (2 * j);
            b.put((byte) packed);
        }
        return b.array();
    }

    private static byte[] exerciseRecord(Day day) {
        int minutes = 0;
        for (int[] e : day.exercises) minutes += e.length - 2;
        ByteBuffer b = dated(8 + 200 + minutes, day.date).putInt(day.exercises.size());
        for (int[] e : day.exercises) {
            int start = e[1], length = e.length - 2, end = start + length;
            int steps = sum(day.steps, start, end), maxSpm = 0, maxHr = 0;
            for (int m = start; m < end; m++) maxSpm = Math.max(maxSpm, day.steps[m]);
            for (int i = 2; i < e.length; i++) maxHr = Math.max(maxHr, e[i]);
            b.putShort((short) e[0]).putShort((short) length).put((byte) (start / 60)).put((byte) (start % 60))
                    .put((byte) (end / 60)).put((byte) (end % 60)).putInt(steps).putShort((short) (steps * 9 / 100))
                    .putShort((short) (steps / 20)).put((byte) maxSpm).put((byte) (steps / length)).put((byte) maxHr)
                    .put((byte) ((sum(e, 2, e.length)) / length));
        }
        b.position(8 + 200);
        for (int[] e : day.exercises) for (int i = 2; i < e.length; i++) b.put((byte) e[i]);
        return b.array();
    }

    /** Sends a message in 16-byte packets, numbered from 1, the last one flagged. */
    private void send(byte cmd, byte ext, byte[] data) {
        int count = Math.max(1, (data.length + 15) / 16);
        byte[][] packets = new byte[count][];
        for (int i = 0; i < count; i++) {
            int len = Math.min(16, data.length - i * 16);
            packets[i] = new byte[4 + len];
            packets[i][0] = cmd;
            packets[i][1] = ext;
            packets[i][2] = (byte) ((i + 1) | (i == count - 1 ? 0x80 : 0));
            packets[i][3] = (byte) len;
            System.arraycopy(data, i * 16, packets[i], 4, len);
        }
        notifyPhone(packets);
    }

    private synchronized void notifyPhone(byte[]... packets) {
        for (byte[] packet : packets) {
            tx.setValue(packet);
            phone.onCharacteristicChanged(gatt, tx, packet);
        }
    }

    // Pushes

    /** the watch starts a GPS sport: its sport type, then the open request */
    public void requestGps(int sportType) {
        send((byte) 0x8C, (byte) 0x02, new byte[]{(byte) sportType});
        send((byte) 0x8C, (byte) 0x00, new byte[]{0, (byte) sportType});
    }

    /** 1 stop, 2 cancel the GPS sport */
    public void endGps(int how) {
        send((byte) 0x8C, (byte) 0x00, new byte[]{(byte) how});
    }

    /** music keys 1 play, 2 pause, 3 previous, 4 next, 5 volume up, 6 volume down, 12 find the phone, 13 stop finding */
    public void pressKey(int key) {
        send((byte) 0x8C, (byte) 0x5A, new byte[]{(byte) key});
    }

    /** the watch's camera screen on or off */
    public void camera(boolean on) {
        cameraMode = on;
        send((byte) 0x8C, (byte) (on ? 0x02 : 0x03), new byte[]{0});
    }

    /** the shutter key of the camera screen */
    public void shutter() {
        pressKey(1);
    }

    public void hangUp() {
        send((byte) 0x87, (byte) 0x0A, new byte[]{0});
    }

    /** a measurement taken on the watch (1 heart rate and SpO2, 2 blood pressure), then its end */
    public void measure(int kind, int v1, int v2) {
        LocalDateTime t = now();
        int[] m = {kind, t.getYear(), t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), v1, v2};
        measurements.add(m);
        ByteBuffer result = le(8).putShort((short) m[1]);
        for (int i = 2; i < 8; i++) result.put((byte) m[i]);
        send((byte) 0x91, (byte) kind, result.array());
        send((byte) 0x91, (byte) kind, "end".getBytes(StandardCharsets.US_ASCII));
    }

    /** today's totals, as the watch pushes them when they change */
    public void pushTodayTotal() {
        LocalDate today = now().toLocalDate();
        send((byte) 0x89, (byte) 0x00, total(days.containsKey(today) ? days.get(today) : new Day(today)));
    }
}
