/*
 * A started service that writes user.csv and one CSV per database key into the CSV folder on a
 * background thread, while a foreground notification is shown. onStartCommand posts an ongoing
 * notification and enters the foreground. ExportRunnable then writes the user file and each
 * EXPORT_TABLES key in order, and calls stopExport. stopExport goes back to the Handler's thread
 * to post the finished notification, broadcast ACTION_EXPORT_FINISH, and stop the service 1.5
 * seconds later. Listeners register through the static helpers, which use LocalBroadcastManager,
 * so the finish broadcast stays inside the app process.
 */
package com.zaltator.app.fragments.settings.csv;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.data.BHHeartInfo;
import com.zaltator.protocol.data.BHSleepInfo;
import com.zaltator.protocol.data.BHStepsInfo;
import com.zaltator.protocol.data.BHTotalSportInfo;
import com.zaltator.protocol.s.S_Tools;
import com.shirajo.ctfit.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class CsvService extends Service {

    private static final String CSV_NOTIFICATION_CHANNEL_ID = "app.ralnovan.csv.notification";
    private static final String CSV_NOTIFICATION_CHANNEL_NAME = "CSV";
    private static final int PENDING_REQUEST_CODE = 37121;
    private static final int NOTIFICATION_ID = 233;

    /**
     * CRLF is written after the header and after every data row.
     */
    private static final String NEW_LINE = "\r\n";

    public static final String ACTION_EXPORT_FINISH = "com.zaltator.app.features.csv.ACTION_EXPORT_FINISH";
    /**
     * Set as the action on the activity intent that the notification opens.
     */
    public static final String ACTION_OPEN_CSV = "com.zaltator.app.features.csv.ACTION_OPEN_CSV";


    private Handler mHandler;

    /**
     * The order in which tables are exported. Each key must also be handled by nameForSportKey and
     * by the dispatch in exportSportTotalInfo.
     */
    private static final String[] EXPORT_TABLES = {"SportTotal", "SportWalk", "SportHeart", "SportSleep"};

    public static void start(Context context) {
        context.startService(new Intent(context, CsvService.class));
    }

    public static void registerExportReceiver(Context receiveContext, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(ACTION_EXPORT_FINISH);
        LocalBroadcastManager.getInstance(receiveContext).registerReceiver(receiver, filter);
    }

    public static void unregisterExportReceiver(Context receiveContext, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(receiveContext).unregisterReceiver(receiver);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The no-argument Handler binds to the looper of the thread running onCreate, which for a
        // service is the main thread. stopExport's posts therefore run there, not on the export
        // thread.
        mHandler = new Handler();
        // The channel is created before any notification is built against its id.
        createAGpsNotificationChannel(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        prepareExport();
        return super.onStartCommand(intent, flags, startId);
    }

    private void prepareExport() {
        // The service goes to the foreground before the export thread starts. Each start command
        // launches its own thread.
        postStartNotification(getString(R.string.csv_notification_export_started), 0);
        new Thread(new ExportRunnable()).start();
    }

    private void stopExport() {
        // The finished notification is posted before the broadcast, on the main thread, so
        // receivers run after the notification has changed.
        mHandler.post(() -> {
            postStopNotification(getString(R.string.csv_notification_export_finish));
            LocalBroadcastManager.getInstance(CsvService.this).sendBroadcast(new Intent(ACTION_EXPORT_FINISH));
        });
        // stopSelf runs 1500 ms after the finish work has been queued on the same Handler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        }, 1500);
    }

    private static void createAGpsNotificationChannel(Context context) {
        // Notification channels exist only from API 26, so older versions skip creating one.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        NotificationChannel channel = new NotificationChannel(CSV_NOTIFICATION_CHANNEL_ID, CSV_NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

        notificationManager.createNotificationChannel(channel);
    }

    private NotificationCompat.Builder newAGpsNotificationBuilder() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CSV_NOTIFICATION_CHANNEL_ID);
        // DEFAULT_ALL enables the default sound, vibration and lights. setOnlyAlertOnce then keeps
        // updates under the same id from alerting again.
        builder.setDefaults(Notification.DEFAULT_ALL);
        // Below API 26 a dedicated drawable is used as the small icon; from API 26 the app icon is
        // used.
        if (Build.VERSION.SDK_INT < 26) {
            builder.setSmallIcon(R.drawable.no_ic_csv_export);
        } else {
            builder.setSmallIcon(R.mipmap.app_icon);
        }
        return builder;
    }

    private void postAGpsNotification(Notification notification) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Start and stop both use NOTIFICATION_ID, so the finished notification replaces the
            // ongoing one.
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    private void postStartNotification(String content, int progress) {
        Intent intent = new Intent();
        // Tapping opens MainActivity2 or MainActivity, depending on AppUtils.isSwatch.
        if (AppUtils.isSwatch) {
            intent.setClass(this, MainActivity2.class);
        } else {
            intent.setClass(this, MainActivity.class);
        }
        intent.setAction(ACTION_OPEN_CSV);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, PENDING_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = newAGpsNotificationBuilder();
        builder
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentText(content)
                .setTicker(content)
                .setContentIntent(pendingIntent);
        Notification notification = builder.build();
        postAGpsNotification(notification);
        // startForeground uses the same id as the notify call above, so only one notification is
        // shown.
        startForeground(NOTIFICATION_ID, notification);
    }

    private void postStopNotification(String content) {
        NotificationCompat.Builder builder = newAGpsNotificationBuilder();
        builder
                .setOngoing(false)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setContentText(content)
                .setTicker(content);
        postAGpsNotification(builder.build());
        // stopForeground(false) leaves the finished notification visible; setAutoCancel removes it
        // when the user taps it.
        stopForeground(false);
    }

    /**
     * Deletes and recreates user.csv, then writes one of the two user CSV strings, chosen by
     * S_Tools.is_S_OR_Z, with no trailing newline. Errors are printed and swallowed, and the
     * writer is closed in finally.
     */
    private void exportUserInfo() {
        String csvFolderDir = CsvHelper.getCsvFolderDir(this, true);
        File csvFile = null;
        FileWriter fileWriter = null;
        try {
            csvFile = new File(csvFolderDir, "user.csv");
            if (csvFile.exists()) {
                csvFile.delete();
            }
            csvFile.createNewFile();
            fileWriter = new FileWriter(csvFile);
            if (S_Tools.is_S_OR_Z) {
                fileWriter.write(BHDataManager.getInstance().userInfoExtension.getCsvValues());
            } else {
                fileWriter.write(BHDataManager.getInstance().userInfoExtension.S_getCsvValues());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps each EXPORT_TABLES key to its output file name; any other key gives an empty string.
     */
    private String nameForSportKey(String key) {
        if (key.equals("SportTotal")) {
            return "sport_total.csv";
        }
        if (key.equals("SportHeart")) {
            return "sport_heartrate.csv";
        }
        if (key.equals("SportWalk")) {
            return "sport_steps.csv";
        }
        if (key.equals("SportSleep")) {
            return "sport_sleep.csv";
        }
        return "";
    }

    /**
     * The file is recreated before the query, so a key whose query returns null still leaves an
     * empty file. Exceptions are caught here, so a failing key does not stop the keys after it.
     */
    private void exportSportTotalInfo(String key) {
        String csvFolderDir = CsvHelper.getCsvFolderDir(this, true);
        File csvFile = null;
        FileWriter fileWriter = null;
        try {
            String csvName = nameForSportKey(key);
            csvFile = new File(csvFolderDir, csvName);
            if (csvFile.exists()) {
                csvFile.delete();
            }
            csvFile.createNewFile();
            fileWriter = new FileWriter(csvFile);

            BHSQLiteOpenHelper db = BHSQLiteOpenHelper.getInstance(CsvService.this);
            ArrayList<byte[]> byteArrayList = db.queryAllRowsForKey(key);
            if (byteArrayList != null) {
                if (key.equals("SportTotal")) {
                    writeForSportTotal(fileWriter, byteArrayList);
                } else if (key.equals("SportHeart")) {
                    writeForSportHr(fileWriter, byteArrayList);
                } else if (key.equals("SportWalk")) {
                    writeForSportSteps(fileWriter, byteArrayList);
                } else if (key.equals("SportSleep")) {
                    writeForSportSleep(fileWriter, byteArrayList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes a header line, then one line per stored row. A single BHTotalSportInfo object is
     * reused and re-parsed for each row, so three rows give four CRLF-terminated lines.
     */
    private void writeForSportTotal(FileWriter fileWriter, ArrayList<byte[]> byteArrayList) throws IOException {
        BHTotalSportInfo totalSportInfo = new BHTotalSportInfo();
        fileWriter.write(totalSportInfo.getCsvTitle());
        fileWriter.write(NEW_LINE);
        for (byte[] rowData : byteArrayList) {
            totalSportInfo.parseWithBytes(rowData);
            fileWriter.write(totalSportInfo.getCsvValues());
            fileWriter.write(NEW_LINE);
        }
    }

    /**
     * Same layout as writeForSportTotal: a header line, then one line per heart-rate row parsed
     * into a single reused BHHeartInfo.
     */
    private void writeForSportHr(FileWriter fileWriter, ArrayList<byte[]> byteArrayList) throws IOException {
        BHHeartInfo heartInfo = new BHHeartInfo();

        fileWriter.write(heartInfo.getCsvTitle());
        fileWriter.write(NEW_LINE);
        for (byte[] rowData : byteArrayList) {
            heartInfo.parseWithBytes(rowData);
            fileWriter.write(heartInfo.getCsvValues());
            fileWriter.write(NEW_LINE);
        }
    }

    /**
     * A header line, then one line per steps row, parsed into a single reused BHStepsInfo object.
     */
    private void writeForSportSteps(FileWriter fileWriter, ArrayList<byte[]> byteInfoList) throws IOException {
        BHStepsInfo stepsInfo = new BHStepsInfo();
        fileWriter.write(stepsInfo.getCsvTitle());
        fileWriter.write(NEW_LINE);
        for (byte[] rowData : byteInfoList) {
            stepsInfo.parseWithBytes(rowData);
            fileWriter.write(stepsInfo.getCsvValues());
            fileWriter.write(NEW_LINE);
        }
    }

    /**
     * A header line, then one line per sleep row, parsed into a single reused BHSleepInfo object.
     */
    private void writeForSportSleep(FileWriter fileWriter, ArrayList<byte[]> byteLInfoList) throws IOException {
        BHSleepInfo sleepInfo = new BHSleepInfo();
        fileWriter.write(sleepInfo.getCsvTitle());
        fileWriter.write(NEW_LINE);
        for (byte[] rowData : byteLInfoList) {
            sleepInfo.parseWithBytes(rowData);
            fileWriter.write(sleepInfo.getCsvValues());
            fileWriter.write(NEW_LINE);
        }
    }

    /**
     * Runs on the thread started by prepareExport: the user file first, then each key in order.
     * stopExport is reached whenever the export methods end by throwing an Exception, since both
     * of them catch it.
     */
    private class ExportRunnable implements Runnable {
        @Override
        public void run() {
            exportUserInfo();
            for (String table : EXPORT_TABLES) {
                exportSportTotalInfo(table);
            }
            stopExport();
        }
    }
}
