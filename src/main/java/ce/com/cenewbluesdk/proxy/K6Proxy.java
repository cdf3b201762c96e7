/*
 * Connects to one device over a GATT serial service and keeps all link state on the main thread.
 * Outgoing commands pass through send, which remembers the result key by data type, splits the
 * packet into chunks and writes them one at a time, each further write starting from
 * onCharacteristicWrite. Incoming notifications are fed to an assembler; each complete packet is
 * either an acknowledgment, routed to the waiting result key, or handed to the handler registered
 * for its data type. The link counts as connected only after service discovery and the
 * notification descriptor write both succeed, and closeGatt resets all link state.
 */
package ce.com.cenewbluesdk.proxy;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ce.com.cenewbluesdk.entity.CEDevData;
import ce.com.cenewbluesdk.entity.k6.K6_Action;
import ce.com.cenewbluesdk.entity.k6.K6_CESyncTime;
import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_DRINK_ALARM;
import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_FIND_PHONE_OR_DEVICE;
import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_HAND_RISE_SWITCH;
import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_HEART_AUTO_SWITCH;
import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_LANGUAGE_SETTING;
import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_TARGET_ALARM;
import ce.com.cenewbluesdk.entity.k6.K6_NoDisturb;
import ce.com.cenewbluesdk.entity.k6.K6_SEND_APP_SPORT_STRUCT;
import ce.com.cenewbluesdk.entity.k6.K6_SendAlarmInfoStruct;
import ce.com.cenewbluesdk.entity.k6.K6_SendGoal;
import ce.com.cenewbluesdk.entity.k6.K6_SendUserInfo;
import ce.com.cenewbluesdk.entity.k6.K6_SittingRemind;
import ce.com.cenewbluesdk.entity.k6.K6_Sleep;
import ce.com.cenewbluesdk.entity.k6.K6_Sport;
import ce.com.cenewbluesdk.entity.k6.K6_UnitSettingStruct;
import ce.com.cenewbluesdk.proxy.k6.*;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * K6 设备代理：经 Nordic UART 服务连接设备，发送命令（IK6SendDataManager），
 * 把收到的每包数据交给对应数据类型的接收处理器。链路上的事都在主线程处理。
 */
public class K6Proxy implements IK6SendDataManager {

    /**
     * The serial service; RX is the characteristic the phone writes chunks to and TX the one the
     * device notifies on.
     */
    public static final UUID UART_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UART_RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UART_TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Standard client characteristic configuration descriptor, written to switch on TX
     * notifications.
     */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** 设备对每包命令的应答：data = 命令的数据类型(1) 结果(1，1 成功 0 失败) */
    public static final int DATA_TYPE_ACK = 1;
    /** OTA：启动（字节数 u32 LE + 4个版本号），数据（偏移 u32 LE + 数据）；设备以201回报进度 */
    public static final int DATA_TYPE_START_OTA = 203;
    public static final int DATA_TYPE_OTA_DATA = 204;

    private final Context context;
    /**
     * Main-looper handler; public calls and GATT callbacks post here, so gatt, rx, queue, writing,
     * pending and assembler are touched from that one thread only.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MessageSender sender = new MessageSender();
    /**
     * Receive handlers keyed by data type; a later entry with the same cmd replaces an earlier
     * one.
     */
    private final Map<Integer, BaseProxy<?>> handlers = new HashMap<>();
    /** 发送结果的监听 key，按数据类型 */
    private final Map<Integer, String> pending = new HashMap<>();
    /**
     * Outgoing chunks; the head is removed only after writeCharacteristic accepts it, so a refused
     * write is retried with the same chunk.
     */
    private final ArrayDeque<byte[]> queue = new ArrayDeque<>();
    /**
     * Rebuilt on every close so a half-received packet from an old link is not merged with new
     * data.
     */
    private CEDevData.Assembler assembler = new CEDevData.Assembler();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic rx;
    /**
     * True while a characteristic write is outstanding; writeNext does nothing until
     * onCharacteristicWrite clears it.
     */
    private boolean writing;
    /**
     * Volatile because isConnectOK can be called from any thread while only the main thread writes
     * it.
     */
    private volatile boolean connected;

    K6Proxy(Context context) {
        this.context = context;
        // All handlers share the one MessageSender; the Stream entries cover data types 4, 5, 112,
        // 113 and 125, which have no dedicated handler class.
        BaseProxy<?>[] all = {new AppSportHandler(sender), new BatteryHandler(sender), new DailyHeartHandler(sender),
                new DevInfoHandler(sender), new DrinkAlarmHandler(sender), new FindPhoneHandler(sender),
                new GpsHistoryHandler(sender), new HandRaiseSwitchHandler(sender), new HeartAutoSwitchHandler(sender),
                new MixSportProxy(sender), new NoDisturbHandler(sender), new OtaInfoProxy(sender),
                new OtaStatusProxy(sender), new PhoneControlHandler(sender), new RealBloodPressureProxy(sender),
                new RealEcgProxy(sender), new RealO2Proxy(sender), new SittingRemindProxy(sender),
                new SportHeartHandler(sender), new SportHeartShowHandler(sender), new TakePhotoProxy(sender),
                new WatchFaceSetProxy(sender),
                new Stream<>(sender, 4, K6_Action.RCVD.RCVD_SPORT_DATA, d -> list(d, K6_Sport.getItemSize(), K6_Sport::new)),
                new Stream<>(sender, 5, K6_Action.RCVD.RCVD_SLEEP_DATA, d -> list(d, K6_Sleep.getItemSize(), K6_Sleep::new)),
                new Stream<>(sender, 112, K6_Action.RCVD.RCVD_ALARM,
                        d -> list(d, K6_SendAlarmInfoStruct.getItemSize(), K6_SendAlarmInfoStruct::new)),
                new Stream<>(sender, 113, K6_Action.RCVD.RCVD_DEV_UNITSET, K6_UnitSettingStruct::new),
                new Stream<>(sender, 125, K6_Action.RCVD.RCVD_TYPE_TARGET_ALARM, K6_DATA_TYPE_TARGET_ALARM::new)};
        for (BaseProxy<?> proxy : all) {
            // Registers each handler both for dispatch by data type and with the sender, which
            // links the cmd to its tag.
            handlers.put(proxy.getCmd(), proxy);
            sender.bind(proxy.getCmd(), proxy.getTag());
        }
    }

    public IK6SendDataManager getSendHelper() {
        return this;
    }

    public IK6AnalysiDevRcvDataManager getK6AnalysiDevManager() {
        // The sender through which the receive handlers report, exposed so callers can register
        // for received data.
        return sender;
    }

    public boolean isConnectOK() {
        return connected;
    }

    public void connectDev(final String mac) {
        // Posted so the connect runs on the main thread; any previous link is closed first, so at
        // most one gatt is open.
        handler.post(() -> {
            closeGatt();
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // With no adapter or a malformed address, listeners get BLUE_DISCONNECT and no
            // connection is attempted.
            if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
                state(K6_Action.RCVD.BLUE_DISCONNECT);
                return;
            }
            state(K6_Action.RCVD.BLUE_CONNECTING);
            // autoConnect false requests a direct connection now rather than waiting for the
            // device to appear.
            gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, callback);
            // A null gatt means no connection is in progress, so the disconnect is reported right
            // away.
            if (gatt == null) {
                state(K6_Action.RCVD.BLUE_DISCONNECT);
            }
        });
    }

    public void disConnect() {
        handler.post(() -> {
            // BLUE_DISCONNECT is reported only when a link existed, so repeated calls do not
            // repeat the event.
            boolean wasOpen = gatt != null;
            closeGatt();
            if (wasOpen) {
                state(K6_Action.RCVD.BLUE_DISCONNECT);
            }
        });
    }

    /**
     * Resets all link state; a send still waiting for its acknowledgment gets no result after this
     * because pending is emptied.
     */
    private void closeGatt() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        gatt = null;
        rx = null;
        connected = false;
        writing = false;
        queue.clear();
        pending.clear();
        assembler = new CEDevData.Assembler();
    }

    private void state(int state) {
        sender.sendMeg(sender.createMessage(K6_Action.RCVD.RCVD_BLUE_CONNECT_STATE_CHANGE, state));
    }

    /**
     * Each callback posts to the main handler and then drops the event unless g is still the
     * current gatt, which ignores events from a link already closed.
     */
    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (g != gatt) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Only the link is up here; connected stays false until the notification
                    // descriptor is written.
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // The state is reset before listeners hear about the drop, so a send made in
                    // response already sees connected as false.
                    closeGatt();
                    state(K6_Action.RCVD.BLUE_DISCONNECT);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                // Events for a stale gatt yield no service and are dropped without touching the
                // current link.
                BluetoothGattService service = g == gatt ? g.getService(UART_SERVICE) : null;
                if (service == null) {
                    if (g == gatt) {
                        closeGatt();
                        state(K6_Action.RCVD.BLUE_DISCONNECT);
                    }
                    return;
                }
                rx = service.getCharacteristic(UART_RX);
                BluetoothGattCharacteristic tx = service.getCharacteristic(UART_TX);
                BluetoothGattDescriptor cccd = tx.getDescriptor(CCCD);
                // Notifications must be enabled locally and the descriptor must exist; otherwise
                // the link is abandoned.
                if (!g.setCharacteristicNotification(tx, true) || cccd == null) {
                    MessageSender.log("UART 通知无法打开");
                    closeGatt();
                    state(K6_Action.RCVD.BLUE_DISCONNECT);
                    return;
                }
                cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // A refused descriptor write produces no onDescriptorWrite, so the link is closed
                // here instead of waiting.
                if (!g.writeDescriptor(cccd)) {
                    closeGatt();
                    state(K6_Action.RCVD.BLUE_DISCONNECT);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> {
                // Last connection step: only a successful descriptor write marks the proxy
                // connected and announces BLUE_CONNECTED.
                if (g == gatt && status == BluetoothGatt.GATT_SUCCESS) {
                    connected = true;
                    state(K6_Action.RCVD.BLUE_CONNECTED);
                } else if (g == gatt) {
                    closeGatt();
                    state(K6_Action.RCVD.BLUE_DISCONNECT);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            handler.post(() -> {
                if (g == gatt) {
                    // Whatever the status, the write slot is freed and the next queued chunk goes
                    // out.
                    writing = false;
                    writeNext();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            // Copied before posting because the array may be overwritten by the next notification
            // before the main thread runs.
            final byte[] chunk = value.clone();
            handler.post(() -> {
                if (g == gatt) {
                    // feed returns null until a full packet has been assembled from the chunks.
                    CEDevData data = assembler.feed(chunk);
                    if (data != null) {
                        receive(data);
                    }
                }
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // Older platform callback; delegates with the characteristic's current value, which
            // the overload above copies.
            onCharacteristicChanged(g, c, c.getValue());
        }
    };

    private void receive(CEDevData data) {
        MessageSender.log("收到 " + data);
        // An acknowledgment carries the acknowledged data type and the result; e.g. data {113, 1}
        // finds the key stored by sendUnitSetting and sends 1 to it.
        if (data.getDataType() == DATA_TYPE_ACK && data.getData().length >= 2) {
            String key = pending.get(data.getData()[0] & 0xFF);
            if (key != null) {
                sender.sendMeg(sender.createMessage(key, data.getData()[1] & 0xFF));
            }
            // Acknowledgments never reach the handler map, and the key stays in pending after use.
            return;
        }
        // Types with no registered handler are logged and dropped.
        BaseProxy<?> proxy = handlers.get(data.getDataType());
        if (proxy != null) {
            proxy.process(data);
        }
    }

    @SuppressWarnings("deprecation")
    private void writeNext() {
        // Does nothing while a write is in flight, when nothing is queued, or after the link was
        // closed.
        if (writing || queue.isEmpty() || gatt == null) {
            return;
        }
        // peek, not poll: the chunk stays queued until the write is accepted.
        rx.setValue(queue.peek());
        rx.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        writing = gatt.writeCharacteristic(rx);
        if (writing) {
            queue.poll();
        } else {
            // A refused write is retried after 20 ms with the same chunk.
            handler.postDelayed(this::writeNext, 20);
        }
    }

    /** 发出一包数据；key 是发送结果的监听 key，未连接时立即回调失败 */
    private void send(final CEDevData data, final String key) {
        handler.post(() -> {
            // Checked on the main thread, where connected changes, so the decision matches the
            // current link state.
            if (!connected) {
                sender.sendMeg(sender.createMessage(key, K6_Action.SEND_R.DATA_SEND_FAIL));
                return;
            }
            // Only the latest key per data type is kept, and it is stored before any chunk goes
            // out so an early acknowledgment can find it.
            pending.put(data.getDataType(), key);
            // Chunks of different sends queue in call order and never interleave.
            queue.addAll(data.toChunks());
            writeNext();
        });
    }

    private static CEDevData data(int dataType, byte... bytes) {
        // Device type 1 with the given payload; calling with no bytes, as sendGetMixInfo does,
        // sends an empty payload.
        CEDevData d = new CEDevData(1, dataType);
        d.setData(bytes);
        return d;
    }

    @Override
    public void addSendDataResultListner(String key, K6BleDataResult<Integer> listener) {
        sender.addBleDataResultListner(key, listener);
    }

    @Override
    public void sendDevicePairFinish(byte state) {
        send(data(100, state), K6_Action.SEND_R.SEND_PAIR_FINISH);
    }

    @Override
    public void sendGetMixInfo() {
        send(data(108), K6_Action.SEND_R.SEND_MIX_INFO);
    }

    @Override
    public void setEnableGsDataTrans(boolean enable) {
        send(data(107, (byte) (enable ? 1 : 0)), K6_Action.SEND_R.SEND_SET_DATA_SWITCH);
    }

    @Override
    public void sendTime(K6_CESyncTime time) {
        send(time.toCEDevData(), K6_Action.SEND_R.SEND_TIME);
    }

    @Override
    public void sendUserInfo(K6_SendUserInfo userInfo) {
        send(userInfo.toCEDevData(), K6_Action.SEND_R.SEND_USER_INFO);
    }

    @Override
    public void sendLanguageSetting() {
        send(new K6_DATA_TYPE_LANGUAGE_SETTING().toCEDevData(), K6_Action.SEND_R.SEND_K6_DATA_TYPE_LANGUAGE_SETTING);
    }

    /** 类型(1) 时间秒(4) 标题长度(1) 标题 内容长度(1) 内容，文字为 UTF-8，各不超过 60 字节 */
    @Override
    public void sendMessage_notice(long time, String title, String content, byte type) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits.
        out.write(type);
        // Milliseconds become seconds, written low byte first: 1500 ms gives 1 s, bytes 01 00 00
        // 00.
        int seconds = (int) (time / 1000);
        for (int i = 0; i < 4; i++) {
            out.write(seconds >> (8 * i));
        }
        for (String text : new String[]{title, content}) {
            // A null text is sent as an empty string with length 0; e.g. title "Hi" becomes 02 48
            // 69.
            byte[] b = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
            // Texts over 60 bytes are cut at 60, so the length byte never exceeds 60.
            int len = Math.min(b.length, 60);
            out.write(len);
            out.write(b, 0, len);
        }
        send(data(104, out.toByteArray()), K6_Action.SEND_R.SEND_MESSAGE_NOTICE);
    }

    @Override
    public void sendDeviceRestart() {
        send(data(106), K6_Action.SEND_R.SEND_RESTART_SET);
    }

    @Override
    public void sendGoal(K6_SendGoal goal) {
        send(goal.toCEDevData(), K6_Action.SEND_R.SEND_DEV_GOAL);
    }

    @Override
    public void sendAlarmInfo(ArrayList<K6_SendAlarmInfoStruct> alarms) {
        List<byte[]> items = new ArrayList<>();
        // Each alarm contributes its fixed 20-byte record; an empty list still calls send.
        for (K6_SendAlarmInfoStruct alarm : alarms) {
            items.add(alarm.getBytes());
        }
        send(CEDevData.ofItems(112, items), K6_Action.SEND_R.SEND_ALARM);
    }

    @Override
    public void sendUnitSetting(K6_UnitSettingStruct unit) {
        send(unit.toCEDevData(), K6_Action.SEND_R.SEND_DEV_UNITSET);
    }

    @Override
    public void sendSittingRemind(K6_SittingRemind sittingRemind) {
        send(sittingRemind.toCEDevData(), K6_Action.SEND_R.SEND_SITTING_REMIND);
    }

    /** 开关(1) 条数(1) 时段(各 4 字节)，与设备回传的格式相同 */
    @Override
    public void sendNoDisturb(ArrayList<K6_NoDisturb> list, int onOff) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Both values are written as single bytes.
        out.write(onOff);
        out.write(list.size());
        for (K6_NoDisturb noDisturb : list) {
            // Each period adds four bytes; e.g. two periods make a 10-byte payload including the
            // two leading bytes.
            out.write(noDisturb.getBytes(), 0, K6_NoDisturb.getItemSize());
        }
        send(data(115, out.toByteArray()), K6_Action.SEND_R.SEND_FORGET_DISTURB);
    }

    @Override
    public void sendPhotoSwitch(boolean onOff) {
        send(data(116, (byte) (onOff ? 1 : 0)), K6_Action.SEND_R.SEND_SET_PHOTO_SWITCH);
    }

    @Override
    public void sendK6_DATA_TYPE_DRINK_ALARM(K6_DATA_TYPE_DRINK_ALARM alarm) {
        send(alarm.toCEDevData(), K6_Action.SEND_R.SEND_K6_DATA_TYPE_DRINK_ALARM);
    }

    @Override
    public void sendK6_DATA_TYPE_HAND_RISE_SWITCH(K6_DATA_TYPE_HAND_RISE_SWITCH handRise) {
        send(handRise.toCEDevData(), K6_Action.SEND_R.SEND_DATA_TYPE_HAND_RISE_SWITCH);
    }

    @Override
    public void sendK6_DATA_TYPE_HEART_AUTO_SWITCH(K6_DATA_TYPE_HEART_AUTO_SWITCH heartAuto) {
        send(heartAuto.toCEDevData(), K6_Action.SEND_R.SEND_K6_DATA_TYPE_HEART_AUTO_SWITCH);
    }

    @Override
    public void sendK6_SEND_DATA_TYPE_FIND_PHONE(K6_DATA_TYPE_FIND_PHONE_OR_DEVICE find) {
        send(find.toCEDevData(), K6_Action.SEND_R.SEND_DATA_TYPE_FIND_PHONE);
    }

    @Override
    public void sendAppSport(K6_SEND_APP_SPORT_STRUCT appSport) {
        send(appSport.toCEDevData(), K6_Action.SEND_R.SEND_APP_SPORT_STRUCT);
    }

    @Override
    public void sendStartOta(int fileSize, int codeId, int customerId, int hardwareId, int pictureId) {
        // Eight bytes: the size as a 32-bit little-endian value, then one byte per version number,
        // of which only the low 8 bits are sent; e.g. fileSize 70000 = 0x00011170 gives 70 11 01
        // 00.
        ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(fileSize).put((byte) codeId).put((byte) customerId).put((byte) hardwareId).put((byte) pictureId);
        send(data(DATA_TYPE_START_OTA, buffer.array()), K6_Action.SEND_R.SEND_START_OTA);
    }

    @Override
    public void sendOtaData(int offset, byte[] chunk) {
        // The payload is the 4-byte little-endian offset followed by the chunk, so its length is 4
        // + chunk.length.
        ByteBuffer buffer = ByteBuffer.allocate(4 + chunk.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(offset).put(chunk);
        send(data(DATA_TYPE_OTA_DATA, buffer.array()), K6_Action.SEND_R.SEND_OTA_DATA);
    }

    @Override
    public void sendCall() {
        sendCall(0);
    }

    /** 与设备的电话控制（数据类型 15）同一通道 */
    @Override
    public void sendCall(int state) {
        // A null key is stored for type 15, so acknowledgments for this command produce no result
        // message.
        send(data(15, (byte) state), null);
    }

    private interface Parser<T> {
        T parse(byte[] data);
    }

    /**
     * Parses each piece that CEDevData.items returns for the given size, in order, into one list.
     */
    private static <T> ArrayList<T> list(byte[] data, int itemSize, Parser<T> parser) {
        ArrayList<T> list = new ArrayList<>();
        for (byte[] item : CEDevData.items(data, itemSize)) {
            list.add(parser.parse(item));
        }
        return list;
    }

    /** 没有专门处理器的数据类型：解析后原样送往监听 */
    private static final class Stream<T> extends BaseProxy<T> {
        private final Parser<T> parser;

        Stream(MessageSender sender, int cmd, String tag, Parser<T> parser) {
            super(sender);
            this.parser = parser;
            // cmd and tag are set here because the constructor table registers handlers by getCmd
            // and getTag.
            setCmd(cmd);
            setTag(tag);
        }

        @Override
        protected T parse(byte[] data) {
            return parser.parse(data);
        }

        @Override
        protected boolean forward(T message) {
            // The parsed object is sent under the data type; ArrayList and every parsed class used
            // here implement Serializable, so the cast holds for all five entries.
            sender.sendMeg(sender.createMessage(getCmd(), (Serializable) message));
            return false;
        }
    }
}
