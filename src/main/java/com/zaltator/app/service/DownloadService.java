/*
 * Downloads an APK with the system DownloadManager and, once a download finishes, opens the
 * package installer for it. Callers use the static startDownload, which sends the URL and file
 * name as intent extras to onStartCommand. That call registers a completion receiver and queues
 * the request into the public Downloads folder. The file name is kept in mFileName so that install
 * can rebuild the same path when the broadcast arrives. Install then proceeds only if the
 * downloaded archive carries exactly this app's signatures.
 */
package com.zaltator.app.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.umeng.R;
import com.zaltator.app.utils.UriUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class DownloadService extends Service {
	private static final String EXTRA_DOWNLOAD_URL = "EXTRA_DOWNLOAD_URL";
	private static final String EXTRA_DOWNLOAD_FILENAME = "EXTRA_DOWNLOAD_FILENAME";
	private static final String MINETYPE_APK = "application/vnd.android.package-archive";
	/**
	 * Set by startDownload and read by install; it holds only the most recently requested name.
	 */
	private String mFileName;

	public static void startDownload(Context context, String downloadUrl, String fileName) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra(EXTRA_DOWNLOAD_URL, downloadUrl);
		intent.putExtra(EXTRA_DOWNLOAD_FILENAME, fileName);
		context.startService(intent);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The receiver registered here is released in onDestroy, which runs after onReceive calls
		// stopSelf.
		IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(receiver, intentFilter);
		if (intent != null) {
			startDownload(intent.getStringExtra(EXTRA_DOWNLOAD_URL), intent.getStringExtra(EXTRA_DOWNLOAD_FILENAME));
		} else {
			stopSelf(startId);
		}
		// START_STICKY lets the system recreate the service after a kill; a redelivered start with
		// a null intent just stops that start.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The APK is handed to the installer before the service stops itself.
			install(context);
			stopSelf();
		}
	};

	private void startDownload(String url, String fileName) {
		// If either value is null or empty, nothing is queued and mFileName keeps its previous
		// value.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) {
			return;
		}

		mFileName = fileName;
		DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setMimeType(MINETYPE_APK);
		File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
		// Removing an old copy keeps the download at exactly fileName, the path install reads.
		if (target.exists()) {
			target.delete();
		}
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setTitle(getString(R.string.app_name));
		downloadManager.enqueue(request);
	}

	public void install(Context context) {
		File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), mFileName);
		// A signer mismatch or an unreadable archive ends the install silently.
		if (!hasSameSigner(context, apk)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed to start an activity from a non-activity context, and the read grant
		// lets the installer open the content URI.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(UriUtils.fromFile(context, apk),
				MINETYPE_APK);
		context.startActivity(intent);
	}

	/**
	 * Compares the signatures as sets, so order and duplicates are ignored: own {A,B} and archive
	 * {B,A} gives true, while archive {A} gives false.
	 */
	public static boolean hasSameSigner(Context context, File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		// A missing or unparseable file gives a null PackageInfo, which yields false.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (own.signatures == null || own.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(own.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
