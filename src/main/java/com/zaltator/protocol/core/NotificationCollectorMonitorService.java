/*
 * Keeps the AncsService component alive. On every start command, this foreground service checks
 * whether AncsService is running in the app's own process. If it is not, AncsService is disabled
 * and then re-enabled through the PackageManager. The service cannot be bound; it works only
 * through being started. It uses the same notification channel id and foreground id 1 as
 * BleProfileService.
 */
package com.zaltator.protocol.core;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.ralnovan.ancs.AncsService;

import com.zaltator.protocolz5.R;

import java.util.List;

public class NotificationCollectorMonitorService extends Service {


	private static final String CHANNEL_ID_LOCATION = "message_notification";

	@Override
	public void onCreate() {
		super.onCreate();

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
			// The ongoing notification lets the service keep running in the foreground from
			// Android O onward.
			startForeground(1, notification.build());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The check runs on each start, including when the system recreates the service after
		// START_STICKY.
		ensureCollectorRunning();
		return Service.START_STICKY;
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 确保监听器在运行中
	 */
	private void ensureCollectorRunning() {
		ComponentName collectorComponent = new ComponentName(this,AncsService.class);
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		boolean collectorRunning = false;

		// From Android O onward, getRunningServices returns only the caller's own services, which
		// is enough here because only this app's component is looked for.
		List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
		if (runningServices == null) {
			return;
		}
		for (ActivityManager.RunningServiceInfo service : runningServices) {
			// A running instance counts only if it lives in this process.
			if (service.service.equals(collectorComponent) && service.pid == android.os.Process.myPid()) {
				collectorRunning = true;
			}
		}
		if (collectorRunning) {
			return;
		}
		toggleNotificationListenerService();
	}

	/**
	 * 重新切换监听服务状态
	 */
	private void toggleNotificationListenerService() {
		ComponentName thisComponent = new ComponentName(this, AncsService.class);

		PackageManager pm = getPackageManager();
		// Switching the component off and back on is a state change the system reacts to.
		// DONT_KILL_APP keeps the app process, and this service, running during the change.
		pm.setComponentEnabledSetting(thisComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

		pm.setComponentEnabledSetting(thisComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}
}
