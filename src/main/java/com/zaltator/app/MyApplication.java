/*
 * Starts the app process: it enables logging for loggable flavors, initializes the crash handler
 * and data singletons, and chooses the home layout flag AppUtils.isSwatch. It also records the
 * screen size and sets up sharing. Activity lifecycle callbacks count started activities to keep
 * the static isForeground flag, which MainPresenter reads. When the guide flag is not set, a
 * four-second check constructs a Context-based MainPresenter if no main activity has stamped
 * AppUtils.endTime since launch.
 */
package com.zaltator.app;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import app.ralnovan.ancs.AncsHelper;
import app.ralnovan.openshare.OpenShareHelper;

import com.zaltator.app.camera.util.BitmapUtils;
import com.zaltator.app.features.agps.uitls.Tools;
import com.zaltator.app.managers.BHFilterManager;
import com.zaltator.app.utils.ASCrashHandler;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.app.utils.LogCatHelper;
import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.BHUserInfo;
import com.zaltator.protocol.features.update.UpdateApi;
import com.zaltator.protocol.googlefit.GoogleFitSync;
import com.zaltator.protocol.manager.BHLanguageHelper;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;

import org.litepal.LitePalApplication;

public class MyApplication extends LitePalApplication {

    private static MyApplication application;
    /**
     * True while at least one activity is between onActivityStarted and onActivityStopped.
     */
    public static boolean isForeground;


    public static MyApplication getInstance() {
        return application;
    }

    private Tools tools;

    @Override
    public void onCreate() {
        super.onCreate();

        if (ProductConfig.isLoggableFlavor()) {
            Logger.getLoggerOptions().setLoggable(true);
            AncsHelper.setDebug(false);
            LogCatHelper.getInstance(this, null).start();
        }

        Logger.d("#### MyApplication");

        // Assigned after the flavor logging setup, so getInstance returns null until this point of
        // onCreate.
        application = this;

        BHUserInfo.isAbyx = ProductConfig.isAbyxFlavor();

        ASCrashHandler.getInstance().init(this);
        BHDataManager.getInstance().init(this);
        S_DataManager.getInstance().init(this);
        BHFilterManager.getInstance().init(this);
        GoogleFitSync.getInstance().init(this);

        tools = Tools.getInstance(getApplicationContext());

        // This flavor always uses the layout where isSwatch is false; other flavors read the
        // stored SWITCH_HOME_PAGE_INTERFACE choice.
        if (ProductConfig.isZaltaTor()) {
            AppUtils.isSwatch = false;
        } else {
            AppUtils.isSwatch = tools.getBooleanSwatch("SWITCH_HOME_PAGE_INTERFACE");
        }

        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        BitmapUtils.mScreenWidth = dm.widthPixels;
        BitmapUtils.mScreenHeight = dm.heightPixels;

        OpenShareHelper.setAppIdForWeChat(ProductConfig.getAppIdForWeChat());
        OpenShareHelper.getInstance().init(this);
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        // Compared with AppUtils.endTime, which MainPresenter.onCreate stamps when a main activity
        // is created.
        AppUtils.startTime = System.currentTimeMillis();
        if (!UserDefaults.isGuideFirst(getContext())) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // For example, with startTime at T and a main activity created at T+1500 ms,
                    // endTime is greater and nothing happens. If no activity stamped endTime after
                    // T, a presenter built on the application context runs the managers' created,
                    // start and stop steps.
                    if (AppUtils.startTime > AppUtils.endTime) {
                        new MainPresenter(getApplicationContext());
                        Logger.d("Appliaction  onActivityCreated   mMainPresenter  " + AppUtils.mMainPresenter);
                    }
                }
            }, 4000);
        }

    }

    /**
     * Incremented per started activity and decremented per stopped one. For example, A starts (1)
     * and B starts (2), then A stops (1) and isForeground stays true; B stops (0) and it becomes
     * false.
     */
    private int activityAount = 0;

    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    Logger.d("Appliaction  onActivityStarted");
                    activityAount++;
                    if (activityAount > 0) {
                        isForeground = true;
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    Logger.d("Appliaction  onActivityResumed");
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    Logger.d("Appliaction  onActivityPaused");
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    Logger.d("Appliaction  onActivityStopped");
                    activityAount--;
                    if (activityAount == 0) {
                        isForeground = false;
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    Logger.d("Appliaction  onActivitySaveInstanceState");
                    // AppUtils.isFirst is set to true whenever state is saved, except while
                    // AppUtils.isShare is true.
                    if (!AppUtils.isShare) {
                        Logger.d("Appliaction  onActivitySaveInstanceState    AppUtils.isShare");
                        AppUtils.isFirst = true;
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    Logger.d("Appliaction  onActivityDestroyed");
                }
            };

    private void update() {
        // The last successful query time is stored under the same key used as the query's name. An
        // empty value becomes 0, which asks without a previous timestamp.
        final String strTime = tools.getString("tinwoo");
        // The query runs on a new thread, and AppUtils.updateData is written from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long currentTime = !TextUtils.isEmpty(strTime) ? Long.parseLong(strTime) : 0;
                AppUtils.updateData = UpdateApi.queryUpdate("tinwoo",
                        "30", currentTime, BHLanguageHelper.getSystemLanguage());
                // The timestamp advances only when the query returned data, so a failed or empty
                // query keeps the old time for the next attempt.
                if (AppUtils.updateData != null) {
                    tools.putString("tinwoo", String.valueOf(System.currentTimeMillis()));
                }
            }
        }).start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.d("Appliaction   onConfigurationChanged");
        // Sends the new system language to the device through BHDataManager when S_Tools.is_S_OR_Z
        // is true, and through S_DataManager otherwise.
        if (S_Tools.is_S_OR_Z) {
            BHDataManager.getInstance().syncingLanguage();
        } else {
            S_DataManager.getInstance().sendLanguageSetting();
        }
        super.onConfigurationChanged(newConfig);
    }
}
