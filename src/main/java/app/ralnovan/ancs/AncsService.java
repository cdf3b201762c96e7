/*
 * Turns posted notifications and incoming calls into broadcasts that are sent only to this app's
 * own package. A notification must pass several checks before it is forwarded: a quiet window
 * after a ringing call, a package exclusion, AncsFilter, a per-package state stored in LitePal, an
 * ongoing-event rule and the showWhen flag. It is then formatted in one of two ways chosen by
 * S_Tools.is_S_OR_Z. The PhoneStateListener registered in onCreate handles the call side of the
 * service. It reports ringing calls, and end-of-call states only when is_S_OR_Z is false.
 * mLastIncomingCallTime is shared between that listener and onNotificationPosted, so a call
 * suppresses notifications for ten seconds.
 */
package app.ralnovan.ancs;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract.PhoneLookup;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.zaltator.protocol.data.NoticePersonalInfo;
import com.zaltator.protocol.s.S_Tools;

import java.util.List;

import org.litepal.LitePal;
import org.litepal.exceptions.LitePalSupportException;

public class AncsService extends NotificationListenerService {
    private static final String TAG = "AncsService";

    public static final String ACTION_NOTIFY_MESSAGE = "app.ralnovan.ancs.action.message";
    public static final String ACTION_NOTIFY_CALLING = "app.ralnovan.ancs.action.calling";
    public static final String ACTION_NOTIFY_END_CALL = "app.ralnovan.ancs.action.end.call";

    public static final String EXTRA_NOTIFICATION_TEXT = "app.ralnovan.ancs.EXTRA_NOTIFICATION_TEXT";
    public static final String EXTRA_NOTIFICATION_S_TITLE = "app.ralnovan.ancs.EXTRA_NOTIFICATION_S_TITLE";
    public static final String EXTRA_NOTIFICATION_S_TEXT = "app.ralnovan.ancs.EXTRA_NOTIFICATION_S_TEXT";
    public static final String EXTRA_NOTIFICATION_S_TYPE = "app.ralnovan.ancs.EXTRA_NOTIFICATION_S_TYPE";

    private AncsFilter mAncsFilter;

    /**
     * Receivers should register with this filter to get all three actions that the broadcast
     * helpers send.
     */
    public static IntentFilter getNotifyIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AncsService.ACTION_NOTIFY_CALLING);
        intentFilter.addAction(AncsService.ACTION_NOTIFY_MESSAGE);
        intentFilter.addAction(AncsService.ACTION_NOTIFY_END_CALL);
        return intentFilter;
    }

    private void dLog(String msg) {
        if (AncsHelper.sDebug) {
            Log.d(TAG, msg);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The filter is created and registered here, before any notification arrives, and
        // onDestroy unregisters it.
        mAncsFilter = new AncsFilter(getApplicationContext());
        mAncsFilter.register(this);
        Context context = getApplicationContext();
        TelephonyManager telephonyManager= (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service, call events are never reported, but notifications are still
        // forwarded because the filter is already registered.
        if (telephonyManager == null) return;
        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAncsFilter.unregister(this);
    }

    @Override
    public StatusBarNotification[] getActiveNotifications() {
        return super.getActiveNotifications();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }

    /**
     * Written by onIncomingCall; while it is 0 the window check always passes, since the current
     * time minus 0 is far beyond ten seconds.
     */
    private long mLastIncomingCallTime = 0;
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Ignore notifications shortly after an incoming call
        if (System.currentTimeMillis() - mLastIncomingCallTime < 10 * 1000) {
            return;
        }
        String packageName = sbn.getPackageName();
        if (packageName.equals("com.findtheway")) {
            return;
        }
        if (!mAncsFilter.isAllowed(packageName)) return;
        try {
            // Reads the rows whose flag is "0". If a row matches this package, state 1 lets the
            // notification continue and any other state drops it. A package with no row continues,
            // and a LitePal failure is only printed, so the notification still goes on.
            List<NoticePersonalInfo> notifyApps = LitePal.select("packagename","state").where("flag = ?","0").find(NoticePersonalInfo.class);
            for (int i=0;i<notifyApps.size();i++){
                if (notifyApps.get(i).packageName.equals(packageName)){
                    if (notifyApps.get(i).state==1)
                        break;
                    else
                        return ;
                }
            }
        }catch (LitePalSupportException e){
            e.printStackTrace();
        }

        // type stays 0 when is_S_OR_Z is true; it is only sent in the else branch below.
        int type = 0;
        if(!S_Tools.is_S_OR_Z){
             type = AncsAppPlatform.getAppType(packageName);
        }

        Notification notification = sbn.getNotification();
        if (notification == null) {
            Log.d(TAG, "onNotificationPosted: notification == null");
            return;
        }
        if (notification.extras == null) {
            Log.d(TAG, "onNotificationPosted: notification == null");
            return;
        }

        // Skip ongoing notifications
        if ((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0 && (!packageName.equals(AncsAppPlatform.Line.getPackageName()) && !packageName.equals(AncsAppPlatform.Skype.getPackageName()) && !packageName.equals(AncsAppPlatform.WhatsApp.getPackageName()))) {
            return;
        }

        Bundle extras = notification.extras;
        dLog("onNotificationPosted: notification.extras = " + extras.toString());
        dLog("onNotificationPosted: notification.tickerText = " + notification.tickerText);
        // A missing EXTRA_SHOW_WHEN key defaults to false, so such notifications are dropped too.
        if (!extras.getBoolean(Notification.EXTRA_SHOW_WHEN, false)) {
            Log.d(TAG, "onNotificationPosted: showWhen = false");
            return;
        }

        if (S_Tools.is_S_OR_Z) {
            String value;
            // Ticker text is preferred unless it is empty or the sender is WhatsApp, Line or
            // Skype. Otherwise title and text are joined: "Ann" and "Hi" give "Ann:Hi", title only
            // gives "Ann:", and text only gives "Hi".
            if (!TextUtils.isEmpty(notification.tickerText) && (!packageName.equals(AncsAppPlatform.WhatsApp.getPackageName()) && !packageName.equals(AncsAppPlatform.Line.getPackageName()) && !packageName.equals(AncsAppPlatform.Skype.getPackageName()))) {
                value = notification.tickerText.toString();
            } else {
                String title = extras.getString(Notification.EXTRA_TITLE);
                String content = extras.getString(Notification.EXTRA_TEXT);
                StringBuilder stringBuilder = new StringBuilder();

                if (!TextUtils.isEmpty(title)) {
                    stringBuilder.append(title);
                    stringBuilder.append(":");
                }

                if (!TextUtils.isEmpty(content)) {
                    stringBuilder.append(content);
                }

                value = stringBuilder.toString();
            }

            // This is empty only when the ticker was skipped and both title and text are empty.
            if (TextUtils.isEmpty(value)) {
                Log.d(TAG, "onNotificationPosted: sending message is empty");
                return;
            }

            broadcast(ACTION_NOTIFY_MESSAGE, value);
        } else {
            // Title, text and app type are sent as separate extras, and the title may be null.
            String title = extras.getString(Notification.EXTRA_TITLE);
            String content = extras.getString(Notification.EXTRA_TEXT);

            // A notification with a title but no text is not sent.
            if (TextUtils.isEmpty(content))
                return;

            S_broadcast(title, content, type);
        }
    }

    private void onIncomingCall(String incomingNumber) {
        // The number is replaced by a contact name only when READ_CONTACTS is granted and the
        // lookup finds a match; otherwise the raw number is broadcast.
        if (AncsHelper.hasPermissions(getBaseContext(), Manifest.permission.READ_CONTACTS)) {
            String contactName = getContactName(incomingNumber);
            if (contactName != null) {
                incomingNumber = contactName;
            }
        }

        // The timestamp is set before the broadcast and opens the ten-second window checked in
        // onNotificationPosted.
        mLastIncomingCallTime = System.currentTimeMillis();
        broadcast(ACTION_NOTIFY_CALLING, incomingNumber);
    }

    /**
     * The end-call broadcast carries no extras; receivers only need the action.
     */
    private void S_endCall() {
        Intent intent = new Intent();
        intent.setAction(ACTION_NOTIFY_END_CALL);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void S_broadcast(String title, String value, int type) {
        Intent intent = new Intent();
        intent.setAction(ACTION_NOTIFY_MESSAGE);
        intent.putExtra(EXTRA_NOTIFICATION_S_TITLE, title);
        intent.putExtra(EXTRA_NOTIFICATION_S_TEXT, value);
        intent.putExtra(EXTRA_NOTIFICATION_S_TYPE, type);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Used for both calling and message actions when is_S_OR_Z is true, with the single text extra
     * holding the number, name or formatted message.
     */
    private void broadcast(String action, String value) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(EXTRA_NOTIFICATION_TEXT, value);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Looks up the encoded number through PhoneLookup's filter URI and returns DISPLAY_NAME from
     * the first row. It returns null when there is no cursor, no row, or any exception.
     */
    private String getContactName(String incomingNumber) {
        String result = null;
        String str[] = {
                PhoneLookup._ID,
                PhoneLookup.NUMBER,
                PhoneLookup.DISPLAY_NAME,
                PhoneLookup.TYPE,
                PhoneLookup.LABEL};

        try {
            Cursor cursor = getApplicationContext().getContentResolver().query(
                    Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(incomingNumber)), str, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * A ringing state with an empty number is ignored. Off-hook and idle both send the end-call
     * broadcast, and only when is_S_OR_Z is false.
     */
    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            Log.d("AncsService",""+state);
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                dLog("onCallStateChanged: incomingNumber = " + incomingNumber);
                if (!TextUtils.isEmpty(incomingNumber)) {
                    onIncomingCall(incomingNumber);
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_IDLE) {
                if(!S_Tools.is_S_OR_Z){
                    S_endCall();
                }
            }
        }
    };
    private long lastTime;
    private String messageValue = "";

}
