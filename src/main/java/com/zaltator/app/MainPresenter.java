/*
 * Connects the main screen's lifecycle to the data and UART singletons and turns device GPS
 * requests into on-screen prompts. The hosting activity calls onCreate, onStart, onStop and
 * onDestroy, which register and unregister the GPS receiver and the observer for saving events.
 * GPS callbacks show an AGPS fragment while the activity is started and post a notification
 * otherwise. isSwatch, copied in onStart, picks which activity reference receives the calls.
 * Observer events and the delayed pending-action check run on mHandler, so toasts and fragments
 * appear on the thread that built the presenter.
 */
package com.zaltator.app;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.app.utils.AppUtils;
import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.BHGpsTypeData;
import com.zaltator.protocol.extension.BHWaitingAction;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.zaltator.protocol.receiver.BHGpsReceiver;
import com.umeng.R;

public class MainPresenter implements BHGpsReceiver.Callback {
    /**
     * The same string is the channel ID that initNotificationChannel creates and the ID that
     * postLocalNotification builds against, so the two must stay equal.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "CTFIT: GPS Request";
    private static final String NOTIFICATION_CHANNEL_NAME = "CTFIT: GPS Request";

    /**
     * Only the two activity constructors create this Handler, bound to the constructing thread's
     * looper; the Context constructor leaves it null.
     */
    private Handler mHandler;

    private Context mContext;
    private Activity mActivity;
    private MainActivity2 mainActivity2;
    private MainActivity mainActivity;
    /**
     * Refreshed from AppUtils.isSwatch in onStart: true routes calls to mainActivity2, false to
     * mainActivity, and only the field set by the constructor that was used is non-null.
     */
    private boolean isSwatch;
    private final BHGpsReceiver mGpsReceiver = new BHGpsReceiver(this);

    /**
     * True from onStart until onStop; the GPS callbacks use it to choose between showing a
     * fragment and posting a notification.
     */
    private boolean mActivityStarted = false;

    /**
     * Without an activity, steps both managers through created, started and stopped in one call
     * and keeps nothing running. mActivity and mHandler stay null and no channel is created, so
     * the other lifecycle methods are not used with this instance.
     */
    public MainPresenter(Context context) {
        this.mContext = context;
        BHDataManager.getInstance().onMainActivityCreated(ProductConfig.isAbyxFlavor());
        BHUartBinder.getInstance().onMainActivityCreated(mContext);
        BHDataManager.getInstance().onMainActivityStart(mContext.getString(R.string.app_name));
        BHUartBinder.getInstance().onMainActivityStart(mContext);
        BHDataManager.getInstance().onMainActivityStop();
        BHUartBinder.getInstance().onMainActivityStop(mContext);
    }


    /**
     * Builds a presenter for the MainActivity2 layout and ensures the notification channel exists
     * before any GPS notification can be posted.
     */
    public MainPresenter(MainActivity2 mainActivity2) {
        this.mActivity = mainActivity2;
        this.mainActivity2 = mainActivity2;
        this.mHandler = new Handler();
        initNotificationChannel();
    }

    /**
     * Same as the MainActivity2 constructor, but for the MainActivity layout.
     */
    public MainPresenter(MainActivity mainActivity) {
        this.mActivity = mainActivity;
        this.mainActivity = mainActivity;
        this.mHandler = new Handler();
        initNotificationChannel();
    }

    /**
     * endTime is stamped here so MyApplication's four-second check can tell that a real main
     * activity started after launch. The receiver is registered on the application context, the
     * same one onDestroy passes when unregistering.
     */
    public void onCreate() {
        AppUtils.endTime = System.currentTimeMillis(); //记录时间
        Logger.d("  时间onCreate   " + System.currentTimeMillis());
        final BHDataManager bhDataManager = BHDataManager.getInstance();
        bhDataManager.onMainActivityCreated(ProductConfig.isAbyxFlavor());

        {
            final BHUartBinder uartBinder = BHUartBinder.getInstance();
            uartBinder.onMainActivityCreated(getContext());
        }

        BHDataManager.registerGpsReceiver(mActivity.getApplicationContext(), mGpsReceiver);
    }

    public void onStart(final Context context) {
        // Set before anything else so GPS callbacks arriving during the rest of onStart already
        // show fragments instead of notifications.
        mActivityStarted = true;
        isSwatch = AppUtils.isSwatch;
        // Clears any GPS notification this presenter posted while the activity was stopped, since
        // the activity is now visible.
        requireNotificationManager().cancelAll();
        final BHDataManager bhDataManager = BHDataManager.getInstance();
        bhDataManager.onMainActivityStart(context.getString(R.string.app_name));
        {
            final BHUartBinder uartBinder = BHUartBinder.getInstance();
            uartBinder.onMainActivityStart(getContext());
        }

        // All three registrations use the single mObserver instance so onStop can unregister
        // exactly the same object.
        bhDataManager.registerNotificationForSavingAlarms(mObserver);
        bhDataManager.registerNotificationForSavingUserInfo(mObserver);
        bhDataManager.registerNotificationForSavingDrinkInfo(mObserver);

        // Waits one second before checking for a pending GPS action or an open-AGPS launch intent.
        mHandler.postDelayed(new GpsWaitingRunnable(), 1000);
    }

    public void onStop() {
        mActivityStarted = false;

        BHDataManager dataManager = BHDataManager.getInstance();
        dataManager.onMainActivityStop();

        {
            final BHUartBinder uartBinder = BHUartBinder.getInstance();
            uartBinder.onMainActivityStop(getContext());
        }

        // Unregistering here pairs with the registrations in onStart, so toasts appear only while
        // the activity is started.
        dataManager.unregisterNotificationForSavingAlarms(mObserver);
        dataManager.unregisterNotificationForSavingUserInfo(mObserver);
        dataManager.unregisterNotificationForSavingDrinkInfo(mObserver);
    }

    public void onDestroy() {
        // Done before the try block so the receiver is removed even if the later teardown throws.
        BHDataManager.unregisterGpsReceiver(mActivity.getApplicationContext(), mGpsReceiver);
        try{
            mHandler.removeCallbacks(null);
            BHDataManager dataManager = BHDataManager.getInstance();
            dataManager.onMainActivityDestroy();

            {
                final BHUartBinder uartBinder = BHUartBinder.getInstance();
                uartBinder.onMainActivityDestroy(getContext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onOpenGpsRequest(int sportType) {
        // When started, action 1 opens the AGPS fragment for this sport type; when stopped, the
        // user is told through a notification instead.
        if (mActivityStarted) {
            if (isSwatch) {
                mainActivity2.showAgpsFragment(1, sportType);
            } else {
                mainActivity.showAgpsFragment(1, sportType);

            }
        } else {
            postLocalNotification(mActivity.getString(com.shirajo.ctfit.R.string.agps_notification_open_gps));
        }
    }

    @Override
    public void onStopGpsRequest() {
        // In the foreground but with this activity stopped, a notification is posted. When the app
        // is in the background, the fragment is shown directly, using the sport type stored in
        // BHGpsTypeData.
        if (MyApplication.isForeground) {
            if (mActivityStarted) {
                if (isSwatch) {
                    mainActivity2.showAgpsFragment(2, BHGpsTypeData.mSportType);
                } else {
                    mainActivity.showAgpsFragment(2, BHGpsTypeData.mSportType);

                }
            } else {
                postLocalNotification(mActivity.getString(com.shirajo.ctfit.R.string.agps_notification_stop_gps));
            }
        } else {
            if (isSwatch) {
                mainActivity2.showAgpsFragment(2, BHGpsTypeData.mSportType);
            } else {
                mainActivity.showAgpsFragment(2, BHGpsTypeData.mSportType);

            }
        }
    }

    @Override
    public void onCancelGpsRequest() {
        // Action 3 with sport type 0 is sent regardless of whether the activity is started.
        if (isSwatch) {
            mainActivity2.showAgpsFragment(3, 0);
        } else {
            mainActivity.showAgpsFragment(3, 0);

        }
    }

    // Shows a GPS request as a notification that reopens the main activity.
    private void postLocalNotification(CharSequence content) {
        final NotificationManager nm = requireNotificationManager();
        final Intent clickIntent = new Intent();
        if (isSwatch) {
            clickIntent.setClass(getContext(), MainActivity2.class);
        } else {
            clickIntent.setClass(getContext(), MainActivity.class);
        }
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code 0x1001 matches the notification ID below, so each new GPS notification
        // replaces the previous one rather than stacking. SINGLE_TOP reuses the activity if it is
        // already on top.
        final PendingIntent piClickIntent = PendingIntent.getActivity(getContext(),
                0x1001, clickIntent, 0);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(mActivity.getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                .setShowWhen(true)
                .setContentIntent(piClickIntent)
                .setSmallIcon(com.shirajo.ctfit.R.drawable.agps_ic_sport_running)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentText(content)
                .setTicker(content);
        // From API 26 the channel supplies the importance and the app icon is used. Older versions
        // get an explicit title, a dedicated small icon and a tint color.
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setSmallIcon(com.shirajo.ctfit.R.mipmap.app_icon);
        } else {
            builder.setContentTitle(AppUtils.getAppName(mActivity))
                    .setSmallIcon(com.shirajo.ctfit.R.drawable.notification_icon_agps)
                    .setColor(getContext().getResources().getColor(com.shirajo.ctfit.R.color.color_agps_result_header_bg));
        }

        // getSystemService may return null, so posting is skipped rather than failing.
        if (nm != null) {
            nm.notify(0x1001, builder.build());
        }
    }

    private Context getContext() {
        // Prefers the activity's application context and falls back to the one passed to the
        // Context constructor.
        return mActivity == null ? mContext.getApplicationContext() : mActivity.getApplicationContext();
    }

    private NotificationManager requireNotificationManager() {
        if (mActivity == null) {
            return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void initNotificationChannel() {
        final NotificationManager nm = requireNotificationManager();
        if (nm != null) {
            // Channels exist only from API 26. Creating one with an existing ID does not add a
            // duplicate, so every activity constructor can call this.
            if (Build.VERSION.SDK_INT >= 26) {
                final NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                nm.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Runs once, one second after onStart, to replay a device action that arrived before the UI
     * was ready.
     */
    private class GpsWaitingRunnable implements Runnable {
        @Override
        public void run() {
            BHWaitingAction waitingAction = BHDataManager.getInstance().mWaitingAction;
            // With no valid, unhandled waiting action, the AGPS screen opens only if the activity
            // was launched with the open-AGPS-view intent action. Otherwise the waiting action's
            // ID is passed on with sport type 0.
            if (null == waitingAction || !waitingAction.isValid() || waitingAction.isHandled()) {
                final Intent intent = mActivity.getIntent();
                if (intent != null && "app.ralnovan.agps.INTENT_ACTION_OPEN_AGPS_VIEW".equals(intent.getAction())) {
                    if (isSwatch) {
                        mainActivity2.showAGpsFragment();
                    } else {
                        mainActivity.showAGpsFragment();
                    }
                }
            } else {
                if (isSwatch) {
                    mainActivity2.showAgpsFragment(waitingAction.getActionId(), 0);
                } else {
                    mainActivity.showAgpsFragment(waitingAction.getActionId(), 0);
                }
            }
        }
    }

    private class HandleNotificationRunnable implements Runnable {
        private final String notificationName;
        public HandleNotificationRunnable(final String notificationName) {
            this.notificationName = notificationName;
        }
        @Override
        public void run() {
            // Maps each observer event name to a toast. The user-info and drink-info events share
            // the same three messages, and unknown names are ignored.
            switch (notificationName) {
                case "READING_ALARMS":
                    ToastUtils.toast(mActivity, com.shirajo.ctfit.R.string.settings_alarms_syncing);
                    break;
                case "READING_ALARMS_SUCCESS":
                    ToastUtils.toast(mActivity, com.shirajo.ctfit.R.string.settings_alarms_syncing_success);
                    break;
                case "READING_ALARMS_FAILED":
                    ToastUtils.toast(mActivity, com.shirajo.ctfit.R.string.settings_alarms_syncing_failed);
                    break;
                case "SAVING_ALARMS":
                    ToastUtils.toast(mActivity, com.shirajo.ctfit.R.string.settings_alarms_saving);
                    break;
                case "SAVING_ALARMS_SUCCESS":
                    ToastUtils.toast(mActivity, com.shirajo.ctfit.R.string.settings_alarms_saving_success);
                    break;
                case "SAVING_ALARMS_FAILED":
                    ToastUtils.toast(mActivity, com.shirajo.ctfit.R.string.settings_alarms_saving_failed);
                    break;
                case "SAVING_USERINFO":
                    ToastUtils.toast(mActivity, com.shirajo.ctfit.R.string.settings_saving);
                    break;
                case "SAVING_USERINFO_SUCCESS":
                    ToastUtils.toast(mActivity, com.shirajo.ctfit.R.string.settings_saving_success);
                    break;
                case "SAVING_USERINFO_FAILED":
                    ToastUtils.toast(mActivity, com.shirajo.ctfit.R.string.settings_saving_failed);
                    break;
                case "SAVING_DRINKINFO":
                    ToastUtils.toast(mActivity, com.shirajo.ctfit.R.string.settings_saving);
                    break;
                case "SAVING_DRINKINFO_SUCCESS":
                    ToastUtils.toast(mActivity, com.shirajo.ctfit.R.string.settings_saving_success);
                    break;
                case "SAVING_DRINKINFO_FAILED":
                    ToastUtils.toast(mActivity, com.shirajo.ctfit.R.string.settings_saving_failed);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Observer callbacks are reposted to mHandler, so the toast runs on the presenter's thread
     * whichever thread delivered the event.
     */
    private final BaseJKVOObserver mObserver = new BaseJKVOObserver() {

        @Override
        public void receivedNotification(String notificationName, Object notifyObj) {
            mHandler.post(new HandleNotificationRunnable(notificationName));
        }
    };
}
