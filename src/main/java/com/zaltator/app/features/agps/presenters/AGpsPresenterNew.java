/*
 * Drives the GPS tracking screen by connecting to a tracking service and turning its callbacks
 * into view updates. The constructor binds only when the service is already running. startTracking
 * starts and binds the service when none is connected, parks the request, and runs it two seconds
 * after the connection arrives. Location callbacks turn speed and distance into metric or imperial
 * text and pick a signal icon from accuracy. The stop callback either asks the user about a short
 * track or saves it. onDestroy unbinds and drops pending posts.
 */
package com.zaltator.app.features.agps.presenters;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.zaltator.app.MyApplication;
import com.zaltator.app.assets.Units;
import com.zaltator.app.features.agps.contracts.AGpsContract;
import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.data.AgpsTrack;
import com.zaltator.app.features.agps.models.AGpsSqlHelper;
import com.zaltator.app.features.agps.models.AGpsUserDefaults;
import com.zaltator.app.features.agps.models.LocationRecorder;
import com.zaltator.app.features.agps.services.AGpsService;
import com.zaltator.app.features.agps.services.AGpsServiceBinder;
import com.zaltator.protocol.ProtocolUtils;
import com.zaltator.protocol.UserDefaults;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.features.weather.WeatherData;
import com.zaltator.protocol.features.weather.WeatherDefaults;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.util.ImperialUtils;
import com.zaltator.protocol.util.StringUtils;
import com.shirajo.ctfit.R;

public class AGpsPresenterNew implements AGpsContract.AGpsPresenter {
    /**
     * Holds a start request made before the service connected. It reads mGpsService when it
     * finally runs, so it does nothing if the service disconnected during the delay.
     */
    private class WaitingRequest implements Runnable {
        final int sportType;
        final boolean isSyncWithBand;
        WaitingRequest(int sportType, boolean isSyncWithBand) {
            this.sportType = sportType;
            this.isSyncWithBand = isSyncWithBand;
        }

        @Override
        public void run() {
            if (mGpsService != null) {
                mGpsService.startAGps(sportType, isSyncWithBand);
            }
        }
    }
    /**
     * Accuracy bounds in meters, tested from smallest to largest in signalImageRes, each an
     * exclusive upper limit for one signal level.
     */
    private static final float kSignalAccuracy1 = 201;
    private static final float kSignalAccuracy2 = 101;
    private static final float kSignalAccuracy3 = 51;
    private static final float kSignalAccuracy4 = 31;
    private static final float kSignalAccuracy5 = 11;
    private static final float kSignalAccuracy6 = 6;

    /**
     * Being static, this lock is shared by every presenter instance, so start and stop calls from
     * any of them are serialized.
     */
    private static final Object mLock = new Object();
    private Context mContext;
    private boolean isImperial;
    private AGpsContract.AGpsView mAGpsView;
    private AGpsService mGpsService;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the presenter.
     */
    private Handler mHandler;
    /**
     * Set only while the service is being started and bound, and cleared once it is posted or the
     * connection is lost.
     */
    private WaitingRequest mWaitingRequest;

    public AGpsPresenterNew(Context context, AGpsContract.AGpsView aGpsView, boolean imperial) {
        mContext = context;
        mAGpsView = aGpsView;
        isImperial = imperial;
        mHandler = new Handler();
        // Binding without starting means reopening the screen during a recording reconnects to the
        // running service instead of creating one.
        bindAGpsService();
    }

    @Override
    public void onViewAppeared() {
        // When a recording is already underway, restore the started state and replay the last
        // known fix so speed, distance and track appear at once instead of waiting for the next
        // location.
        if (mGpsService != null && mGpsService.isTracking()) {
            LocationRecorder recorder = mGpsService.getLocationRecorder();
            AgpsTrack currentTrack = recorder.getCurrentTrack();
            mAGpsView.setStarted(currentTrack.startTime, currentTrack.sportType, true);

            Location preLocation = recorder.getPreLocation();
            if (preLocation != null) {
                mAGpsView.showUserPosition(preLocation);
                mLocationCallback.onLocationChanged(preLocation, recorder);
            }
        }

        //显示天气
        int weatherId = WeatherDefaults.weatherId(0, mContext);
        // These stored values are shown unless the cached hourly forecast below supplies a row.
        int weatherTemp = WeatherDefaults.weatherTemp(100, mContext);

        WeatherData weatherData = (WeatherData) UserDefaults.getBean(mContext, "SHP_KEY_NEW_DEVICE_WEATHER");
        // Seconds, the same scale as hourly_ts, so their difference can be compared with next
        // hours expressed in seconds.
        long now = System.currentTimeMillis() / 1000;
        if(weatherData != null) {
            int hour = 0;
            // Elapsed time since the forecast timestamp selects the hourly row: beyond next hours
            // it jumps to slot 23, otherwise it rounds to the nearest hour, e.g. 5400 s gives 1.5
            // which rounds to 2.
            long time = now - weatherData.hourly_ts;
            if( time >= weatherData.next*60*60) {
                hour = 23;
            } else {
                hour = Math.round((float) time / (float) (60 * 60));
            }

            // Clamps the index to 0..23, so a forecast timestamp in the future (negative elapsed
            // time) maps to row 0.
            if(hour >= 24) {
                hour = 23;
            }
            if(hour<0) {
                hour = 0;
            }
            if(weatherData.hourly != null) {
                // Also clamps to the real array length so a shorter forecast uses its last row.
                // Each row is read as weather id then temperature.
                if (hour >= weatherData.hourly.length) {
                    hour = weatherData.hourly.length - 1;
                }
                int[] hourData = weatherData.hourly[hour];
                weatherId = hourData[0];
                weatherTemp = hourData[1];
            }
        }
        mAGpsView.updateWeather(weatherId, weatherTemp);
    }

    @Override
    public void onViewDisappeared() {
    }

    @Override
    public void onDestroy() {
        if (mGpsService != null) {
            // mGpsService is only set inside onServiceConnected, so unbinding happens only after a
            // connection. Clearing it sends later calls into their null branches.
            mContext.unbindService(mConnection);
            mGpsService = null;
        }
        // Drops a still-pending delayed start request so it cannot run after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setVoiceEnable(boolean enable) {
        if (mGpsService != null) {
            mGpsService.setVoiceEnable(enable);
        }
        // Saved whether or not a service is connected, so the choice is kept even with nothing
        // bound.
        AGpsUserDefaults.setVoiceEnable(enable, mContext);
    }

    @Override
    public boolean isTracking() {
        return mGpsService != null && mGpsService.isTracking();
    }

    @Override
    public void startTracking(int sportType, boolean isWithBand) {
        synchronized (mLock) {
            // With no service connected, the request waits for onServiceConnected. A second call
            // before the connection replaces the earlier request.
            if (mGpsService == null) {
                mWaitingRequest = new WaitingRequest(sportType, isWithBand);
                mAGpsView.showBottomMessage("Starting AGps Service...");
                startAGpsService();
            } else {
                mGpsService.startAGps(sportType, isWithBand);
            }
        }
    }

    @Override
    public void stopTracking() {
        synchronized (mLock) {
            if (mGpsService != null) {
                mGpsService.stopAGps();
            }
        }
    }

    @Override
    public void saveTrack() {
        // Requires a connected service. The series tag is "Z" when S_Tools.is_S_OR_Z is set and
        // "S" otherwise, and AgpsRecordsPresenter filters its list by this tag.
        AgpsTrack track = mGpsService.getLocationRecorder().getCurrentTrack();
        if (S_Tools.is_S_OR_Z) {
            track.series = "Z";
        } else {
            track.series = "S";
        }
        AgpsResultData resultData = new AgpsResultData(track);
        // The track is stored and shown before clear() is called on the service.
        new AGpsSqlHelper(mContext).insertAGpsTrack(track);
        mAGpsView.showTrackingResult(resultData);

        this.clear();
    }

    @Override
    public void clear() {
        // Requires a connected service. The readouts reset to zero in the unit system fixed by the
        // imperial flag given to the constructor.
        mGpsService.clear();

        mAGpsView.updateTrackOverlay(null);     // clear overlay in map
        if (isImperial) {
            mAGpsView.updateTrackingSpeed("0.0", Units.Distance.mph(mContext));
            mAGpsView.updateTrackingDistance("0.0", Units.Distance.mile(mContext), 0);
        } else {
            mAGpsView.updateTrackingSpeed("0.0", Units.Distance.kph(mContext));
            mAGpsView.updateTrackingDistance("0.0", Units.Distance.km(mContext), 0);
        }
    }

    private final AGpsService.Callback mLocationCallback = new AGpsService.Callback() {
        @Override
        public void onAGpsStart(@NonNull LocationRecorder recorder) {
            mAGpsView.setStarted(recorder.getStartTime(), recorder.getCurrentSportType(), recorder.isSyncWithBand());
        }

        @Override
        public void onLocationChanged(@NonNull Location loc, @NonNull LocationRecorder recorder) {
            mAGpsView.updateGpsSignal(signalImageRes(loc.getAccuracy()));

            // Location speed is in m/s: multiplying by 3.6 gives km/h and by 0.62137 gives mph,
            // e.g. 5 m/s gives 18 km/h, shown as "11.18" mph.
            double kmPerHour = loc.getSpeed() * 3.6;
            if (isImperial) {
                mAGpsView.updateTrackingSpeed(StringUtils.format("%.2f", kmPerHour * 0.62137), Units.Distance.mph(mContext));
            } else {
                mAGpsView.updateTrackingSpeed(StringUtils.format("%.2f", kmPerHour), Units.Distance.kph(mContext));
            }

            double distanceInMeters = recorder.getCurrentDistance();
            // Below 1000 m the distance shows as whole meters in both unit systems. From 1000 m it
            // shows two decimals in miles or kilometers, e.g. 2500 m gives "2.50" km. Every branch
            // also passes the raw meter count as an int.
            if (distanceInMeters < 1000) {
                mAGpsView.updateTrackingDistance(StringUtils.format("%.0f", distanceInMeters), Units.Distance.m(mContext), (int)distanceInMeters);
            } else if (isImperial) {
                double kmValue = ImperialUtils.kilometer_to_mile(distanceInMeters / 1000.0);
                mAGpsView.updateTrackingDistance(StringUtils.format("%.2f", (float)kmValue), Units.Distance.mile(mContext), (int)distanceInMeters);
            } else {
                mAGpsView.updateTrackingDistance(StringUtils.format("%.2f", distanceInMeters / 1000.0), Units.Distance.km(mContext), (int)distanceInMeters);
            }

            // The full point list is handed over on every fix, so the overlay is redrawn from the
            // whole track each time.
            mAGpsView.updateTrackOverlay(recorder.getCurrentTrack().trackPoints);
        }

        @Override
        public void onAGpsStop(@NonNull LocationRecorder recorder) {
            mAGpsView.setFinish();

            long durationInSeconds = recorder.getCurrentTrackDuration();
            // In the foreground, tracks shorter than 300 s make the user decide whether to save.
            // Longer tracks, and every track while the app is in the background, are saved
            // directly, and today's exercise info is then read again.
            if(MyApplication.isForeground) {
                if (durationInSeconds < 5*60) {
                    mAGpsView.showAlertToSaveTracking(mContext.getString(R.string.agps_message_short_tracking));
                } else {
                    saveTrack();
                    BHDataManager.getInstance().readTodayExerciseInfo();
                }
            } else {
                saveTrack();
                BHDataManager.getInstance().readTodayExerciseInfo();
            }

        }
    };

    /**
     * Maps horizontal accuracy in meters (smaller is better) to one of seven icons. For example,
     * 40 fails the tests against 6, 11 and 31, passes the one against 51, and gives signal3.
     * Values of 201 or more give signal0.
     */
    private int signalImageRes(float accuracy) {
        if (accuracy < kSignalAccuracy6) {
            return R.drawable.agps_signal6;
        }
        if (accuracy < kSignalAccuracy5) {
            return R.drawable.agps_signal5;
        }
        if (accuracy < kSignalAccuracy4) {
            return R.drawable.agps_signal4;
        }
        if (accuracy < kSignalAccuracy3) {
            return R.drawable.agps_signal3;
        }
        if (accuracy < kSignalAccuracy2) {
            return R.drawable.agps_signal2;
        }
        if (accuracy < kSignalAccuracy1) {
            return R.drawable.agps_signal1;
        }
        return R.drawable.agps_signal0;
    }

    private void bindAGpsService() {
        boolean gpsServiceRunning = isAGpsServiceRunning();
        if (gpsServiceRunning) {
            Intent intent = new Intent(mContext, AGpsService.class);
            mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void startAGpsService() {
        Intent intent = new Intent(mContext, AGpsService.class);

        // From Android O a service started this way must go through startForegroundService.
        // Starting as well as binding keeps the service alive after this presenter unbinds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.startForegroundService(intent);
        } else {
            mContext.startService(intent);
        }
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void startAlarm() {
        AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mContext, AGpsService.class);
        PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent, 0);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 5 * 60 * 1000, pendingIntent);
    }

    private boolean isAGpsServiceRunning() {
        return ProtocolUtils.checkServiceRunning(mContext, AGpsService.getServiceName());
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast expects the binder of the in-process AGpsService. The callback is
            // registered before the queued request is posted, so its start event reaches this
            // presenter.
            AGpsServiceBinder serviceBinder = (AGpsServiceBinder)iBinder;
            mGpsService = serviceBinder.getGpsService();
            mGpsService.setCallback(mLocationCallback);

            if (mWaitingRequest != null) {
                WaitingRequest request = mWaitingRequest;
                // The queued start runs 2000 ms later on the handler. The field is cleared so the
                // request is posted only once.
                mHandler.postDelayed(request, 2000);
                mWaitingRequest = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mGpsService = null;

            // A disconnect while a start is still waiting clears the bottom message and reports
            // failure to the user.
            if (mWaitingRequest != null) {
                mWaitingRequest = null;
                mAGpsView.showBottomMessage(null);
                mAGpsView.showToast("Failed to start GPS.");
            }

        }
    };

}
