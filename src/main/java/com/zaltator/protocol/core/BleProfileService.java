/*
 * Runs one Bluetooth LE link as an Android service and relays its state to the rest of the app as
 * local broadcasts. onCreate builds a BleManager, which reports link events back through the
 * BleManagerCallbacks methods here, and a BHCommandManager, which queues outgoing commands and
 * receives every incoming characteristic value. Each callback is turned into an Intent carrying
 * the device name and address. The command queue is cleared on disconnect, link loss and
 * notification enable. The public methods use both managers without null checks, so they must only
 * be called between onCreate and onDestroy.
 */
package com.zaltator.protocol.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.interfaces.BleManagerCallbacks;
import com.zaltator.protocol.core.interfaces.IBHNotifyIndication;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.scanner.BluetoothScanner;
import com.zaltator.protocol.scanner.IBluetoothScannerDelegate;
import com.zaltator.protocolz5.R;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class BleProfileService extends Service implements BleManagerCallbacks {

	private static final String CHANNEL_ID_LOCATION = "message_notification";
	private BluetoothScanner bluetoothScanner;
	/**
	 * Used only after onBluetoothEnabled creates a scanner, which happens only when
	 * mBluetoothDevice is non-null, so the address comparison below has a device to compare
	 * against.
	 */
	private IBluetoothScannerDelegate scannerDelegate = new IBluetoothScannerDelegate() {
		@Override
		public void onScanStateChanged(BluetoothScanner bluetoothScanner, int state) {

		}

		@Override
		public void onScanResult(BluetoothScanner bluetoothScanner, ScanResult result) {
			if (result == null) {
				return;
			}
			// Scanning stops before connecting, on the first result whose address matches the
			// remembered device.
			if (mBluetoothDevice.getAddress().equals(result.getDevice().getAddress())) {
				bluetoothScanner.stopScan();
				BleProfileService.this.connect(mBluetoothDevice.getAddress());
			}
		}
	};

	/**
	 * Joins the package and simple name, e.g. BleProfileService gives
	 * "com.zaltator.protocol.core.BleProfileService".
	 */
	public static String getServiceName(Class<? extends BleProfileService> clazz) {
		return String.format("%s.%s", clazz.getPackage().getName(), clazz.getSimpleName());
	}

	public final static String ACTION_GATT_CONNECTING = "com.zaltator.uart.ACTION_GATT_CONNECTING";
	public final static String ACTION_GATT_CONNECTED = "com.zaltator.uart.ACTION_GATT_CONNECTED";

	public final static String ACTION_GATT_DISCONNECTING = "com.zaltator.uart.ACTION_GATT_DISCONNECTING";
	public final static String ACTION_GATT_DISCONNECTED = "com.zaltator.uart.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_DEVICE_READY = "com.zaltator.uart.ACTION_GATT_DEVICE_READY";

	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.zaltator.uart.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.zaltator.uart.ACTION_DATA_AVAILABLE";

	public final static String ACTION_TXNOTIFICATION_ENABLED = "com.zaltator.uart.ACTION_TXNOTIFICATION_ENABLED";

	public final static String ACTION_DEVICE_NOT_SUPPORTED = "com.zaltator.uart.ACTION_DEVICE_NOT_SUPPORTED";

	public final static String EXTRA_DEVICE_NAME = "com.zaltator.uart.EXTRA_DEVICE_NAME";
	public final static String EXTRA_DEVICE_ADDRESS = "com.zaltator.uart.EXTRA_DEVICE_ADDRESS";

	public final static String ACTION_GATT_CONN_ERROR = "com.zaltator.ACTION_GATT_CONN_ERROR";
	public final static String ACTION_GATT_CONN_TIMEOUT = "com.zaltator.ACTION_GATT_CONN_TIMEOUT";

	/**
	 * ACTION_GATT_DISCONNECTING and ACTION_TXNOTIFICATION_ENABLED are not added, so a receiver
	 * registered with this filter never sees those two broadcasts.
	 */
	public static IntentFilter getUartIntentFilter() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_GATT_CONNECTING);
		filter.addAction(ACTION_GATT_CONNECTED);
		filter.addAction(ACTION_GATT_DISCONNECTED);
		filter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(ACTION_GATT_DEVICE_READY);
		filter.addAction(ACTION_DATA_AVAILABLE);
		filter.addAction(ACTION_DEVICE_NOT_SUPPORTED);
		filter.addAction(ACTION_GATT_CONN_TIMEOUT);
		filter.addAction(ACTION_GATT_CONN_ERROR);
		return filter;
	}

	public class LocalBinder extends Binder {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	protected BHCommandManager mCommandManager;
	protected BluetoothAdapter mBluetoothAdapter;
	protected BleManager mBleManager;

	protected BluetoothDevice mBluetoothDevice;
	protected final Object mLock = new Object();

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.d("BleProfileService    注册监听");

		// From Android O onward, a low-importance channel is created and the service is promoted
		// to foreground with notification id 1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String id = CHANNEL_ID_LOCATION;
			String name = "Running";
			NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);

			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager != null)
				manager.createNotificationChannel(channel);

			NotificationCompat.Builder notification = new NotificationCompat.Builder(this, id);
			notification.setDefaults(Notification.DEFAULT_ALL);
			//在顶部状态栏中的图标
			notification.setSmallIcon(R.mipmap.app_icon);
			notification.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
			notification.setOngoing(false).setOnlyAlertOnce(true).setAutoCancel(true)
					.setContentText("running");
			startForeground(1, notification.build());
		}

		// The BleManager gets this service as its callbacks, so every link event lands in the
		// overridden methods below.
		BluetoothManager bluetoothmanager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothmanager.getAdapter();
		mBleManager = new BleManager(this);
		mBleManager.setCallbacks(this);
		mCommandManager = new BHCommandManager(this);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to recreate the service after it is killed.
		return Service.START_STICKY;

	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		Logger.d("停止服务");
		// The service stops itself when the user removes the app's task.
		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d("BleProfileService  onDestroy");
		// The link is closed before the manager's own teardown, and both managers are set to null
		// so later calls fail fast instead of reusing released resources.
		if (mBleManager != null) {
			mBleManager.close();
			mBleManager.onDestroy();
			mBleManager = null;
		}

		if (mCommandManager != null) {
			mCommandManager.close();
			mCommandManager = null;
		}
	}

	/**
	 * Both state queries pass straight through to the BleManager.
	 */
	public boolean isConnecting() {
		return mBleManager.isConnecting();
	}

	public boolean isConnected() {
		return mBleManager.isConnected();
	}

	public void setDisconnected() {
		mBleManager.setConnected(false);
	}

	public boolean isSyncingData() {
		return mCommandManager.isBusy();
	}

	public void setAutoConnect(boolean isAutoConnect) {
		mBleManager.setAutoConnect(isAutoConnect);
	}

	public void setOnNotifyIndication(IBHNotifyIndication indication) {
		mCommandManager.setNotifyIndication(indication);
	}

	/**
	 * This overload and the next do nothing when already connected, but they do not check
	 * isConnecting, so a second call during a connect reaches BleManager.connect again.
	 */
	public void connect(@NonNull String address) {
		if (isConnected())
			return;

		// getRemoteDevice rejects a malformed address with an exception; the exception is logged
		// and the call returns without connecting.
		try {
			mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		connect(mBluetoothDevice);
	}

	public void connect(@NonNull BluetoothDevice device) {
		if (isConnected())
			return;

		mBluetoothDevice = device;
		mBleManager.connect(mBluetoothDevice);
	}

	public void disconnect() {
		// When the link is already down or going down, close releases the GATT resources instead
		// of asking for another disconnect.
		int state = mBleManager.getConnectionState();
		if (state == BluetoothGatt.STATE_DISCONNECTED || state == BluetoothGatt.STATE_DISCONNECTING)
			mBleManager.close();
		else
			mBleManager.disconnect();
	}

	public void clearCommandQueue() {
		mCommandManager.clear();
	}

	/**
	 * Returns whatever BHCommandManager.addCommand returns for the given enqueue flag.
	 */
	public int addCommand(int enqueueFlag, @NonNull BHCommandHolder holder) {
		return mCommandManager.addCommand(enqueueFlag, holder);
	}

	public void onCommandSend(@NonNull BHCommandHolder holder) {
		mBleManager.onSendCommandHolder(holder);

	}

	@Override
	public void onBluetoothEnabled() {
		// Blocks the calling thread for up to 2 s, or until mLock is notified. The finally block
		// runs the reconnect even if the wait is interrupted.
		synchronized (mLock) {
			try {
				mLock.wait(2000);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			} finally {
				// With a remembered device and S_Tools.is_S_OR_Z set, the current link is dropped
				// and a scan starts 500 ms later; the scan delegate reconnects once the device is
				// seen. If is_S_OR_Z is set but no device is remembered, nothing happens.
				if (mBluetoothDevice != null && S_Tools.is_S_OR_Z) {
					//S系列设备断开后重新扫描连接
					if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
						bluetoothScanner = BluetoothScanner.create(scannerDelegate);
						mBleManager.disconnect();
						// A Handler built with no arguments uses the calling thread's Looper, so
						// that thread must have one.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								bluetoothScanner.startScan();
							}
						}, 500);
					}
				} else {
					if (!S_Tools.is_S_OR_Z) {
						// Without is_S_OR_Z, the stored MAC address is handed to
						// S_DataManager.connectDev. An empty or missing address skips the
						// reconnect.
						String mac = BHDeviceInfoExtension.newInstance(BHDataManager.getInstance().mContext).getMacAddress();
						if (!TextUtils.isEmpty(mac)) {
							S_DataManager.getInstance().connectDev(mac);
						}
					}
				}
			}
		}
	}

	@Override
	public void onBluetoothDisabled(BluetoothDevice device) {
		broadcastUpdate(ACTION_GATT_DISCONNECTED, device);
	}

	@Override
	public void onDeviceConnecting(BluetoothDevice device) {
		broadcastUpdate(ACTION_GATT_CONNECTING, device);
	}

	@Override
	public void onDeviceConnected(BluetoothDevice device) {
		broadcastUpdate(ACTION_GATT_CONNECTED, device);
	}

	@Override
	public void onServicesDiscovered(BluetoothDevice device) {
		broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, device);
	}

	@Override
	public void onNotificationEnabled(BluetoothDevice device) {
		broadcastUpdate(ACTION_TXNOTIFICATION_ENABLED, device);
		// Commands queued before notifications were enabled are dropped, so the queue starts empty
		// on the new link.
		mCommandManager.clear();
	}

	@Override
	public void onDeviceReady(BluetoothDevice device) {
		broadcastUpdate(ACTION_GATT_DEVICE_READY, device);
	}

	@Override
	public void onDeviceDisconnecting(BluetoothDevice device) {
		broadcastUpdate(ACTION_GATT_DISCONNECTING, device);
	}

	@Override
	public void onDeviceDisconnected(BluetoothDevice device) {
		broadcastUpdate(ACTION_GATT_DISCONNECTED, device);
		mCommandManager.clear();
	}

	@Override
	public void onLinklossOccur(BluetoothDevice device) {
		// Link loss is broadcast as an ordinary ACTION_GATT_DISCONNECTED, so receivers cannot tell
		// it apart from a requested disconnect.
		broadcastUpdate(ACTION_GATT_DISCONNECTED, device);
		mCommandManager.clear();
	}

	@Override
	public void onDataReceived(BluetoothDevice device, BluetoothGattCharacteristic characteristic) {
		final byte[] data = characteristic.getValue();
		// The raw characteristic bytes go to the command manager, which does all parsing.
		mCommandManager.onDataReceived(data);
	}

	@Override
	public void onError(BluetoothDevice device, String message, int errorCode) {
		// The remembered device is broadcast, not the callback's device parameter, and the message
		// and error code are not included.
		broadcastUpdate(ACTION_GATT_CONN_ERROR, mBluetoothDevice);
	}

	@Override
	public void onDeviceNotSupported(BluetoothDevice device) {

		// The link is torn down first, so receivers get the not-supported broadcast after the
		// disconnect has been requested.
		if (isConnected())
			disconnect();

		broadcastUpdate(ACTION_DEVICE_NOT_SUPPORTED, device);
	}

	/**
	 * Broadcast update
	 *
	 * @param action      The action
	 * @param bluetoothDevice The BluetoothDevice
	 */
	protected void broadcastUpdate(final String action, final BluetoothDevice bluetoothDevice) {
		final Intent broadcast = new Intent(action);
		// A null device still produces the broadcast, only without name and address extras.
		if (bluetoothDevice != null) {
			broadcast.putExtra(EXTRA_DEVICE_NAME, bluetoothDevice.getName());
			broadcast.putExtra(EXTRA_DEVICE_ADDRESS, bluetoothDevice.getAddress());
		}
		LocalBroadcastManager.getInstance(BleProfileService.this).sendBroadcast(broadcast);
	}
}
