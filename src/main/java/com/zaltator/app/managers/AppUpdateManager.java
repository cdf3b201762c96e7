/*
 * Checks a remote version manifest shortly after start() is called and, when the listed build
 * number is higher than the installed versionCode, shows an update dialog. Accepting the dialog
 * starts a download whose progress is pushed into a single progress notification. When the
 * download finishes, a completion notification replaces the progress one and the saved APK is
 * handed to the system installer. The save path and file name recorded by download() are shared
 * state that install() reads later, so a download must have been started before completion is
 * reported.
 */
package com.zaltator.app.managers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.zaltator.app.service.DownloadService;
import com.zaltator.app.utils.UriUtils;
import com.zaltator.app.widgets.AppUpdateDialog;
import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.data.BHUpgrateInfo;
import com.zaltator.protocol.manager.DownloadManager;
import com.zaltator.protocol.manager.VersionCheckHelper;
import com.shirajo.ctfit.R;

import java.io.File;

public class AppUpdateManager {
    /**
     * Message code that the handler uses to tell progress updates apart.
     */
    private static final int WAHT_UPDATE_PROGRESS = 1;

    private Context mContext;
    /**
     * Installed versionCode, compared against the manifest's Build value; it stays 1 if the
     * package lookup fails.
     */
    private int mAppBuildCode = 1;
    private String toSavePath;
    private String toSaveName;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mNotificationBuilder;

    public AppUpdateManager(Context context) {
        this.mContext = context;
        init();
    }

    private void init(){
        try {
            mAppBuildCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            mAppBuildCode = 1;
        }

        // The channel must exist before notifications are posted on Android O and later, or they
        // are not shown.
        createAGpsNotificationChannel(mContext);
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Resources res = mContext.getResources();
        mNotificationBuilder = newAGpsNotificationBuilder();
        // Template reused for every progress update: 0 of 100 at first, and it does not cancel
        // itself when tapped.
        mNotificationBuilder.setContentTitle(res.getString(R.string.app_name))
                .setAutoCancel(false)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentText(mContext.getText(R.string.dfu_status_downloading))
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setPriority(NotificationCompat.PRIORITY_MAX).setProgress(100, 0, false);
    }

    private NotificationCompat.Builder newAGpsNotificationBuilder() {
        // This channel id must match the one registered in createAGpsNotificationChannel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "app.ralnovan.download.notification");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setSmallIcon(R.drawable.notification_icon_agps);
        } else {
            builder.setSmallIcon(R.mipmap.app_icon);
        }
        return builder;
    }

    private static void createAGpsNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager aNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (aNotificationManager != null) {
            NotificationChannel channel = new NotificationChannel("app.ralnovan.download.notification",
                    "Download", NotificationManager.IMPORTANCE_LOW);
            aNotificationManager.createNotificationChannel(channel);
        }
    }

    private void postStopNotification(String message) {
        NotificationCompat.Builder builder = newAGpsNotificationBuilder().setOngoing(false).setOnlyAlertOnce(true).setAutoCancel(true)
                .setContentText(message).setTicker(message);
        // Reuses notification id 1, so this completion notice replaces the progress notification
        // instead of adding a second one.
        mNotificationManager.notify(1, builder.build());
    }

    public void start() {
        // Handler() binds to the calling thread's Looper, so start() must run on a thread that has
        // one; the check begins after a one-second delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                VersionCheckHelper.getInstance().checkAppUpdate("http://vendor.example/cust/ctfit/test/ctfit.json",
                        ProductConfig.getAppTarget(), mAppVersionCheckDelegate);
            }
        }, 1000);
    }

    private VersionCheckHelper.IVersionCheckDelegate mAppVersionCheckDelegate = new VersionCheckHelper.IVersionCheckDelegate() {
        @Override
        public void onChecking() {

        }

        @Override
        public void onResult(int kind, Object result) {
            if (result == null) return;
            final BHUpgrateInfo.BHUpgradeItem upgradeItem = (BHUpgrateInfo.BHUpgradeItem)result;

            // Build is parsed from a string, so a value such as "12" compared with an installed 11
            // opens the dialog, while 11 or lower does nothing; a non-numeric Build throws
            // NumberFormatException.
            if (Integer.valueOf(upgradeItem.Build) > mAppBuildCode) {
                final AppUpdateDialog appUpdateDialog = new AppUpdateDialog(mContext, R.style.DialogUpdate);
                appUpdateDialog.setUpdateContent(upgradeItem.UpdateContent);
                appUpdateDialog.setUpdateBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        appUpdateDialog.dismiss();
                        // download() records toSavePath and toSaveName and registers
                        // mIDownloadDelegate, which later drives the notification and install().
                        download(upgradeItem);
                        DownloadService.startDownload(mContext, upgradeItem.FileURL, upgradeItem.FileName);
                    }
                });
                appUpdateDialog.show();
            }
        }

        @Override
        public void onResultNotFound() {

        }

        @Override
        public void onFailed(int errorCode) {

        }
    };

    private DownloadManager.IDownloadDelegate mIDownloadDelegate = new DownloadManager.IDownloadDelegate() {
        @Override
        public void onDownloadStateChanged(int state, Object result) {
            switch (state){
                // Other states only fall through; just state 2 has an effect.
                case 0:
                    break;

                // download finished
                case 2:
                    postStopNotification(mContext.getString(R.string.dfu_status_download_complete));
                    // Relies on the path and name set by download(); if no download was started
                    // through this instance, both are null.
                    install(mContext);
                    break;

                default:
                    break;

            }
        }

        @Override
        public void onDownloadProgressChanged(int progress, long totalDownloaded, long totalSize) {
            Message msg = Message.obtain();
            msg.what = WAHT_UPDATE_PROGRESS;
            msg.arg1 = progress;
            // Sent through mHandler so the notification is updated on the handler's thread rather
            // than the downloader's callback thread.
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Created during construction, so it is bound to the Looper of the thread that built this
     * manager.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            switch (message.what){
                case WAHT_UPDATE_PROGRESS:
                    mNotificationBuilder.setProgress(100, message.arg1, false);
                    // Same id as the completion notice, so each update overwrites the one before
                    // it.
                    mNotificationManager.notify(1, mNotificationBuilder.build());
                    break;
            }

            return false;
        }
    });

    private void download(BHUpgrateInfo.BHUpgradeItem item) {
        DownloadManager _DownloadManager = DownloadManager.create(mIDownloadDelegate);
        // Files go into an "app" subfolder under the app-specific external Downloads directory.
        this.toSavePath = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "app";
        this.toSaveName = item.FileName;
        _DownloadManager.downloadFile(item.FileURL, this.toSavePath, item.FileName);
    }

    public void install(Context context){
        File apk = new File(this.toSavePath, this.toSaveName);
        // If the downloaded APK is not signed by the same signer, install() returns without any
        // notice to the user.
        if (!DownloadService.hasSameSigner(context, apk)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the context may not be an Activity; the read grant lets the
        // installer open the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(UriUtils.fromFile(context, apk), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
