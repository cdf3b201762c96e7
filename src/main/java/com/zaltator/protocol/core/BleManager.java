/*
 * Drives one BLE link as a chain of asynchronous GATT steps: connect, then service discovery, then
 * turning on notifications through the descriptor write, after which isConnected turns true.
 * Connection steps and the write queue run on the private HandlerThread, because public calls and
 * GATT callbacks are reposted there. Each callback first drops events from a GATT that is no
 * longer mGatt, so a replaced or closed connection cannot touch current state. Outgoing packets
 * wait in mPackets and are written one at a time, with each write's completion starting the next.
 */
package com.zaltator.protocol.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.interfaces.BleManagerCallbacks;
import com.zaltator.protocol.util.CommandName;
import com.zaltator.protocol.util.StringUtils;

import java.util.ArrayDeque;
import java.util.UUID;

/**
 * 手环 UART 服务（Nordic UART Service）的 GATT 客户端：连接、发现服务、打开通知特征的通知，
 * 按顺序把每条指令的数据包写入写特征（写完一包再写下一包），每个通知都交给 BleManagerCallbacks。
 * 通知打开后即可发指令（isConnected），手环是否可用由绑定指令（0x01/0x5A）的应答决定。
 * GATT 操作都在自己的线程里进行。
 */
public class BleManager {

    private static final UUID UART_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID UART_WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID UART_NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Disconnect status that onDisconnected counts in ble133Count and broadcasts; it does not
     * change which branch runs.
     */
    private static final int GATT_ERROR_133 = 133;

    /** 出现 GATT 133 错误的次数，每次都发出 ACTION_BLE_133_SERVICE 广播 */
    public static int ble133Count = 0;

    private final Context mContext;
    /**
     * Its looper backs mHandler; mPackets, mWriting and mWriteCharacteristic are only touched in
     * runnables posted there.
     */
    private final HandlerThread mThread = new HandlerThread("BleManager");
    private final Handler mHandler;
    private BleManagerCallbacks mCallbacks;

    /**
     * Volatile because callers and the notification path read it from other threads.
     */
    private volatile BluetoothGatt mGatt;
    private BluetoothDevice mDevice;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    /**
     * Packets in send order; cleared on a write failure, on close and on disconnect.
     */
    private final ArrayDeque<byte[]> mPackets = new ArrayDeque<>();
    /**
     * True while a write awaits onCharacteristicWrite, so at most one write is outstanding.
     */
    private boolean mWriting;
    /**
     * Set when the app or the service check asks for the disconnect, so onDisconnected closes and
     * reports a plain disconnect, not a link loss.
     */
    private boolean mDisconnectRequested;
    private volatile int mConnectionState = BluetoothGatt.STATE_DISCONNECTED;
    /**
     * True only after the notification descriptor write succeeds or through setConnected; every
     * disconnect path sets it false.
     */
    private volatile boolean mConnected;
    private volatile boolean mAutoConnect = true;

    private final BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as STATE_OFF; the work is posted so that closeGatt runs on the
            // handler thread.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (state == BluetoothAdapter.STATE_ON) {
                        if (mCallbacks != null) mCallbacks.onBluetoothEnabled();
                    } else if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
                        // Only a live GATT is closed and reported, and this already happens at
                        // TURNING_OFF.
                        if (mGatt != null) {
                            BluetoothDevice device = mDevice;
                            closeGatt();
                            if (mCallbacks != null) mCallbacks.onBluetoothDisabled(device);
                        }
                    }
                }
            });
        }
    };

    public BleManager(Context context) {
        mContext = context;
        mThread.start();
        // getLooper needs the thread started, so start comes first.
        mHandler = new Handler(mThread.getLooper());
        // Unregistered in onDestroy.
        context.registerReceiver(mBluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void setCallbacks(BleManagerCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    /** 连接手环（先关闭原有连接） */
    public void connect(@NonNull final BluetoothDevice device) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Closing first empties the queue and replaces mGatt, so late callbacks from the
                // old GATT fail the gatt != mGatt checks.
                closeGatt();
                mDevice = device;
                mDisconnectRequested = false;
                mConnectionState = BluetoothGatt.STATE_CONNECTING;
                // mCallbacks is called without a null check here and in the GATT callbacks, so
                // setCallbacks must come first.
                mCallbacks.onDeviceConnecting(device);
                Logger.d("BleManager connect %s autoConnect=%b", device.getAddress(), mAutoConnect);
                // With autoConnect true the stack waits for the device to come in range instead of
                // timing out.
                mGatt = device.connectGatt(mContext, mAutoConnect, mGattCallback, BluetoothDevice.TRANSPORT_LE);
                if (mGatt == null) {
                    mConnectionState = BluetoothGatt.STATE_DISCONNECTED;
                    mCallbacks.onError(device, "connectGatt failed", 0);
                }
            }
        });
    }

    public void disconnect() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mGatt == null) {
                    return;
                }
                BluetoothDevice device = mDevice;
                // Not yet connected, so no state-change callback is awaited: the GATT is closed
                // and the disconnect reported at once.
                if (mConnectionState == BluetoothGatt.STATE_CONNECTING
                        || mConnectionState == BluetoothGatt.STATE_DISCONNECTED) {
                    // 还没连上：直接关闭
                    closeGatt();
                    mCallbacks.onDeviceDisconnected(device);
                    return;
                }
                // Makes the coming STATE_DISCONNECTED callback take the closing branch of
                // onDisconnected.
                mDisconnectRequested = true;
                mConnected = false;
                mConnectionState = BluetoothGatt.STATE_DISCONNECTING;
                mCallbacks.onDeviceDisconnecting(device);
                mGatt.disconnect();
            }
        });
    }

    public void close() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                closeGatt();
            }
        });
    }

    public void onDestroy() {
        try {
            // unregisterReceiver throws this when the receiver is not registered, as on a second
            // onDestroy; it is ignored.
            mContext.unregisterReceiver(mBluetoothStateReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        // quitSafely still runs messages already due, so a close() posted just before still runs;
        // anything posted afterwards is dropped.
        mThread.quitSafely();
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnectionState == BluetoothGatt.STATE_CONNECTING;
    }

    public void setConnected(boolean connected) {
        mConnected = connected;
    }

    /** 连接断开（非主动断开）后是否由系统自动重连 */
    public void setAutoConnect(boolean autoConnect) {
        mAutoConnect = autoConnect;
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    /** 按顺序写出一条指令的全部数据包 */
    public void onSendCommandHolder(@NonNull final BHCommandHolder holder) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The command is dropped, not kept, if the write characteristic is unknown; that
                // field is set when services are found, which can be before notifications are on.
                if (mGatt == null || mWriteCharacteristic == null) {
                    Logger.e("onSendCommandHolder: not connected, %s dropped", CommandName.parseCMDName(holder));
                    return;
                }
                // A holder's packets go in together behind earlier ones, so commands never
                // interleave.
                mPackets.addAll(holder.packets);
                writeNext();
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void writeNext() {
        if (mWriting || mPackets.isEmpty() || mGatt == null) {
            return;
        }
        byte[] packet = mPackets.poll();
        Logger.logObject("BleManager write ", StringUtils.bytesToHexString(packet));
        mWriteCharacteristic.setValue(packet);
        // Write with response, so each packet's onCharacteristicWrite drives the next one.
        mWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        mWriting = mGatt.writeCharacteristic(mWriteCharacteristic);
        if (!mWriting) {
            // The polled packet counts too: with 3 queued and the first write refused, 2 remain,
            // plus 1 gives 3.
            Logger.e("BleManager: write failed, %d packets dropped", mPackets.size() + 1);
            mPackets.clear();
        }
    }

    private void closeGatt() {
        // A second call only resets the fields again; mDevice and mDisconnectRequested are kept.
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
        mWriteCharacteristic = null;
        mPackets.clear();
        mWriting = false;
        mConnected = false;
        mConnectionState = BluetoothGatt.STATE_DISCONNECTED;
    }

    @SuppressWarnings("deprecation")
    private void enableNotifications(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(UART_SERVICE);
        // A missing service, characteristic or descriptor leaves null down the chain and ends in
        // the not-supported branch.
        BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(UART_NOTIFY);
        BluetoothGattDescriptor cccd = notify == null ? null : notify.getDescriptor(CCCD);
        // Set before the descriptor write, so writes can be queued from here on.
        mWriteCharacteristic = service == null ? null : service.getCharacteristic(UART_WRITE);
        if (mWriteCharacteristic == null || cccd == null || !gatt.setCharacteristicNotification(notify, true)) {
            BluetoothDevice device = mDevice;
            mCallbacks.onDeviceNotSupported(device);
            // Makes the coming disconnect close the GATT and also report onDeviceDisconnected.
            mDisconnectRequested = true;
            gatt.disconnect();
            return;
        }
        mCallbacks.onServicesDiscovered(mDevice);
        // setCharacteristicNotification only enables delivery locally; this write asks the device
        // to notify, and the answer arrives in onDescriptorWrite.
        cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!gatt.writeDescriptor(cccd)) {
            // mDisconnectRequested stays false and mWriteCharacteristic stays set, so
            // onDisconnected treats this as a link loss.
            gatt.disconnect();
        }
    }

    private void onDisconnected(int status) {
        BluetoothDevice device = mDevice;
        // Read before clearing: a known write characteristic means services were found, which
        // separates a lost link from a failed connect.
        boolean wasLinked = mWriteCharacteristic != null;
        mConnected = false;
        mConnectionState = BluetoothGatt.STATE_DISCONNECTED;
        mWriteCharacteristic = null;
        mPackets.clear();
        mWriting = false;
        if (status == GATT_ERROR_133) {
            ble133Count++;
            mContext.sendBroadcast(new Intent(BHDataManager.ACTION_BLE_133_SERVICE));
        }
        // A requested disconnect wins even when the link had been up.
        if (mDisconnectRequested) {
            closeGatt();
            mCallbacks.onDeviceDisconnected(device);
        } else if (wasLinked) {
            // 连接丢失：自动重连时保留 GATT，由系统在手环回来后重连
            if (!mAutoConnect) closeGatt();
            mCallbacks.onLinklossOccur(device);
        } else {
            // The link never reached the services, so it is closed and reported as an error with
            // the status.
            closeGatt();
            mCallbacks.onError(device, "GATT error " + status, status);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Drops events from a GATT replaced by connect or cleared by closeGatt.
                    if (gatt != mGatt) {
                        return;
                    }
                    Logger.d("BleManager onConnectionStateChange status=%d state=%d", status, newState);
                    // Both conditions are needed: CONNECTED with a non-success status falls to the
                    // next branch and is handled as a disconnect.
                    if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                        mConnectionState = BluetoothGatt.STATE_CONNECTED;
                        mCallbacks.onDeviceConnected(mDevice);
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                        onDisconnected(status);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mGatt) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        enableNotifications(gatt);
                    } else {
                        mCallbacks.onError(mDevice, "service discovery failed", status);
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mGatt) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        mConnected = true;
                        mCallbacks.onNotificationEnabled(mDevice);
                    } else {
                        mCallbacks.onError(mDevice, "enabling notifications failed", status);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mGatt) {
                        return;
                    }
                    // Cleared before writeNext so its guard lets the next packet go.
                    mWriting = false;
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        // size() counts only waiting packets; the one just written already left
                        // the queue.
                        Logger.e("BleManager: write status %d, %d packets dropped", status, mPackets.size());
                        mPackets.clear();
                    }
                    writeNext();
                }
            });
        }

        // 通知按到达的顺序在回调线程里直接交出
        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic characteristic,
                                            @NonNull byte[] value) {
            // Copied into the characteristic because the two-argument overload, and
            // onDataReceived, read the value from there.
            characteristic.setValue(value);
            onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only the notify characteristic of the current GATT is passed on.
            if (gatt == mGatt && UART_NOTIFY.equals(characteristic.getUuid())) {
                mCallbacks.onDataReceived(mDevice, characteristic);
            }
        }
    };
}
