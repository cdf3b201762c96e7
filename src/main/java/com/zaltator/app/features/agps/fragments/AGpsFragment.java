/*
 * Drives a phone-side GPS workout screen that shows a map, elapsed time, distance, speed and
 * weather, and hands start, stop, save and discard decisions to AGpsPresenterNew, which reports
 * back through the AGpsView callbacks such as setStarted, updateTrackingDistance and
 * showTrackingResult. A workout starts either locally, by tapping the record button, passing a
 * location permission request and choosing a sport in a dialog, or remotely, when a request action
 * id given to create or setRequestAction is handled after the view appears. Stopping takes a long
 * press held through a three-step countdown, or a remote stop request. The static trackingState is
 * the shared flag that blocks leaving the screen while a workout runs, and the lifecycle callbacks
 * are forwarded to the current MapViewCompat.
 */
package com.zaltator.app.features.agps.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ralnovan.assistant.actionsheet.ActionHandler;
import app.ralnovan.assistant.actionsheet.ActionSheet;
import app.ralnovan.assistant.actionsheet.AlertAction;
import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.app.UserDefaults;
import com.zaltator.app.annotations.SportTypeExtension;
import com.zaltator.app.assets.Units;
import com.zaltator.app.features.agps.contracts.AGpsContract;
import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.data.AgpsTrackPoint;
import com.zaltator.app.features.agps.presenters.AGpsPresenterNew;
import com.zaltator.app.features.agps.views.AGpsCountdownView;
import com.zaltator.app.features.agps.views.AGpsMapView;
import com.zaltator.app.features.agps.views.MapViewCompat;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.util.DeviceFunctionSupport;
import com.google.android.material.tabs.TabLayout;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallbackWithBeforeParam;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.permissionx.guolindev.request.PermissionBuilder;
import com.shirajo.ctfit.R;

import java.util.List;

public class AGpsFragment extends BaseFragment implements AGpsContract.AGpsView, View.OnClickListener {
    /**
     * Bundle keys for the pending request; the sport type is only stored and read when the action
     * id is 1.
     */
    private static final String ARGUMENT_ACTION_ID  = "ARGUMENT_ACTION_ID";
    private static final String ARGUMENT_SPORT_TYPE = "ARGUMENT_SPORT_TYPE";

    private TextView              mSportTypeTv;
    private Chronometer           mChronometer;
    private ImageButton           mImgBack;
    private TextView              mDistanceUnitTv;
    private TextView              mDistanceValueTv;
    private TextView              mUnitHourTv;
    private TextView              mSpeedTv;
    private ImageButton           mRecordingButton;
    private AGpsCountdownView     mCountdownView;
    private View                  mBottomView;
    private MapViewCompat         mMapViewCompat;
    private TextView              mMessageTv;
    private ImageView             mWeatherIconIv;
    private TextView              mWeatherTempTv;
    private AGpsMapView           mGpsMapView;
    private AGpsPresenterNew     mAGpsPresenterNew;
    /**
     * Localized sport names shown in the sport-type dialog, in the fixed order running, walking,
     * biking, climbing; RadioOnClick matches these strings against sport names to pick a code, so
     * their text and order must agree with the code tables.
     */
    private String[]              areas;
    private ListView              areaRadioListView;
    private DeviceFunctionSupport deviceFunctionSupport;
    private String                deviceName;
    /**
     * Holds the pending start confirmation so that a later action id 3 can cancel it.
     */
    private ActionSheet           actionSheet;


    /**
     * Placeholder until onCreate picks the default for the device family; setStarted and the sport
     * dialog overwrite it later.
     */
    private int mSportType = sSportTypes[0];
    /**
     * Pending remote request: 0 none, 1 confirm and start, 2 stop, 3 cancel the start
     * confirmation; handleGpsRequest consumes it and resets it to 0.
     */
    private int mRequestActionId = 0;
    /**
     * Remembers the last chosen sport row, starting at row 0, so the dialog reopens with that row
     * preselected.
     */
    private RadioOnClick radioOnClick = new RadioOnClick(0);
    /**
     * Device firmware descriptor, refreshed in onViewAppeared and tested by updateWeather through
     * AppUtils.isFunction.
     */
    private String deviceVersionHigh = "00000000";
    private ImageButton settingImgBt;

    /**
     * Builds the fragment with its pending action; the sport type only matters to action 1, so
     * other actions store none.
     */
    public static AGpsFragment create(int requestActionId, int sportType) {
        AGpsFragment fragment = new AGpsFragment();
        fragment.Arguments().putInt(ARGUMENT_ACTION_ID, requestActionId);
        if (requestActionId == 1) {
            fragment.Arguments().putInt(ARGUMENT_SPORT_TYPE, sportType);
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default sport is the first code of the table for the device family, 7 when
        // S_Tools.is_S_OR_Z is true and 5 otherwise; a remote start request then overrides it with
        // the stored type.
        mRequestActionId = Arguments().getInt(ARGUMENT_ACTION_ID);
        if (S_Tools.is_S_OR_Z) {
            mSportType = sSportTypes[0];
        } else {
            mSportType = S_sSportTypes[0];
        }
        if (mRequestActionId == 1)  {
            mSportType = Arguments().getInt(ARGUMENT_SPORT_TYPE);
        }

        areas = new String[]{String.valueOf(getContext().getText(R.string.exercise_running)), String.valueOf(getContext().getText(R.string.exercise_walking)), String.valueOf(getContext().getText(R.string.exercise_biking)), String.valueOf(getContext().getText(R.string.exercise_climbing))};
        deviceFunctionSupport = new DeviceFunctionSupport(getContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBottomView = findViewById(R.id.agps_relayout_recording);

        TextView tvUnit = findViewById(R.id.agps_tv_time_unit);
        tvUnit.setText(Units.Time.h_m_s(getContext()));

        mChronometer = findViewById(R.id.agps_tv_time_value);
        mChronometer.setOnChronometerTickListener(new MyChronometerTickListener());

        mDistanceValueTv = findViewById(R.id.agps_tv_distance_value);
        mDistanceUnitTv = findViewById(R.id.agps_tv_distance_unit);

        mSpeedTv = findViewById(R.id.agps_tv_speed_value);
        mUnitHourTv = findViewById(R.id.agps_tv_speed_unit);

        mSportTypeTv = findViewById(R.id.sport_type);
        TextView mHistoryBtn = findViewById(R.id.agps_btn_history);
        mHistoryBtn.setOnClickListener(this);
        mHistoryBtn.setVisibility(View.VISIBLE);

        settingImgBt = findViewById(R.id.agps_btn_settings);
        settingImgBt.setOnClickListener(this);
        mRecordingButton = findViewById(R.id.agps_btn_recording);
        mRecordingButton.setOnClickListener(this);
        mRecordingButton.setOnTouchListener(new RecordingTouchListener(getContext()));
        // The tag carries the button's mode: START until setStarted switches it to STOP, and
        // onClick reads it to choose the action.
        mRecordingButton.setTag(RECORDING_FLAG_START);
        // On this flavor and device family the button stays hidden while idle; setStarted makes it
        // visible once a workout runs.
        if (ProductConfig.isAbyxFlavor()) {
            if (S_Tools.is_S_OR_Z) {
                mRecordingButton.setVisibility(View.INVISIBLE);
            }
        }
        ImageButton mBtnVoice = findViewById(R.id.agps_btn_voice);
        mBtnVoice.setOnClickListener(this);
        // Voice prompts start enabled; each tap flips the selection and passes the new state to
        // the presenter.
        mBtnVoice.setSelected(true);

        mImgBack = findViewById(R.id.agps_btn_back);
        mImgBack.setOnClickListener(this);
        // The back button only exists when AppUtils.isSwatch is set; otherwise it takes no space.
        if (!AppUtils.isSwatch) {
            mImgBack.setVisibility(View.GONE);
        }

        mMessageTv = findViewById(R.id.agps_tv_message);

        mWeatherIconIv = findViewById(R.id.agps_iv_weatherIcon);
        mWeatherTempTv = findViewById(R.id.agps_tv_weatherTemp);

        mGpsMapView = findViewById(R.id.agps_mapView);
        mGpsMapView.getScaleButton().setOnClickListener(this);
        mMapViewCompat = mGpsMapView.getMapViewCompat();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The shared imperial flag is set before the presenter is built, since the presenter
        // receives the same value.
        Units.Distance.isImperial = getDataManager().userInfoExtension.isImperial();

        // The presenter is created only once, so a second call reuses the existing instance.
        if (mAGpsPresenterNew == null) {
            mAGpsPresenterNew = new AGpsPresenterNew(requireContext(), this, Units.Distance.isImperial);
        }

        if (mMapViewCompat != null) mMapViewCompat.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Each lifecycle callback is forwarded to the map wrapper so the map follows the
        // fragment's state.
        mMapViewCompat.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapViewCompat.onResume();
    }

    public void refreshView() {
        // Posted to the UI thread so it can be called from any thread; picks mile or kilometre
        // labels from the user's unit setting.
        runOnUiThread(() -> {
            if (getDataManager().userInfoExtension.isImperial()) {
                mDistanceUnitTv.setText(R.string.unit_mile);
                mUnitHourTv.setText(R.string.unit_mile_h);
            } else {
                mDistanceUnitTv.setText(R.string.unit_km);
                mUnitHourTv.setText(R.string.unit_km_h);
            }
        });
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        refreshView();

        // When the map source has changed, the old wrapper is torn down and the new one is driven
        // through create, start and resume so it matches a fragment that is already resumed.
        if (mGpsMapView.updateMapSource()) {
            if (mMapViewCompat != null) {
                mMapViewCompat.onPause();
                mMapViewCompat.onStop();
                mMapViewCompat.onDestroy();
                mMapViewCompat = null;
            }
            mMapViewCompat = mGpsMapView.getMapViewCompat();
            mMapViewCompat.onCreate(null);
            mMapViewCompat.onStart();
            mMapViewCompat.onResume();
        }

        // Waits one second before initializing the map, notifying the presenter and running any
        // pending remote request, so a request stored earlier by create or setRequestAction runs
        // only after the screen is up.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                mMapViewCompat.initialize();
                mAGpsPresenterNew.onViewAppeared();
                handleGpsRequest();
            }
        }, 1000);
        // The device data read here is what updateWeather tests later.
        deviceVersionHigh = getDataManager().deviceInfoExtension.getDeviceVersionHigh();
        deviceName = getDataManager().deviceInfoExtension.getDeviceName();
        // On this product the presenter is notified right away as well as a second time after the
        // delay.
        if (ProductConfig.isZaltaTor()) {
            mAGpsPresenterNew.onViewAppeared();
        }
    }

    @Override
    protected void onViewDisappeared() {
        super.onViewDisappeared();
        if (mAGpsPresenterNew != null) mAGpsPresenterNew.onViewDisappeared();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Shared across instances: 1 while a workout started from the sport dialog or a remote
     * request, 0 after stopAGps; back navigation is refused while it is 1.
     */
    public static int trackingState = 0;

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press so the screen cannot be left mid-session.
        if (trackingState == 1) {

            Toast.makeText(getContext(), R.string.end_exercise_back, Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapViewCompat.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapViewCompat.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAGpsPresenterNew != null) mAGpsPresenterNew.onDestroy();
        mMapViewCompat.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapViewCompat.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapViewCompat.onSaveInstanceState(outState);
    }

    /**
     * Lets the host deliver a remote request to an existing fragment; with atOnce false the
     * request waits for the delayed run in onViewAppeared.
     */
    public void setRequestAction(int requestAction, int sportType, boolean atOnce ) {
        mRequestActionId = requestAction;
        if (mRequestActionId == 1)  {
            mSportType = sportType;
        }
        if (atOnce) {
            handleGpsRequest();
        }
    }

    /**
     * Sport codes used when S_Tools.is_S_OR_Z is true, in the same row order as areas.
     */
    private static final int[] sSportTypes   = {7, 119, 136, 9};

    /**
     * Sport codes used when S_Tools.is_S_OR_Z is false, in the same row order as areas.
     */
    private static final int[] S_sSportTypes = {5, 7, 2, 15};

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.agps_btn_back: {
                // Same guard as onBackPressed, so the on-screen back button cannot leave a running
                // workout either.
                if (trackingState == 1) {
                    Toast.makeText(getContext(), R.string.end_exercise_back, Toast.LENGTH_SHORT).show();
                    return;
                }
                fragmentManager.popBackStack();
            }
            break;
            case R.id.agps_btn_history: {
                onHistoryAction();
            }
            break;
            case R.id.agps_btn_settings: {
                requireNavigationFragment().pushFragment(new AGpsSettingsFragment(), true);
            }
            break;
            case R.id.agps_btn_recording: {
                // The tag set in onViewCreated, setStarted or setFinish decides between starting
                // and showing the stop hint.
                int tag = (int) view.getTag();
                onRecordingAction(tag);
            }
            break;
            case R.id.agps_btn_voice: {
                view.setSelected(!view.isSelected());
                mAGpsPresenterNew.setVoiceEnable(view.isSelected());
            }
            break;
            case R.id.agps_btn_scale: {
                // The scale button toggles the stats panel, sliding it down out of view or back up
                // into place.
                if (mBottomView.getVisibility() == View.VISIBLE) {
                    hideBottomView();
                } else {
                    showBottomView();
                }
            }
            break;
        }
    }

    private void onHistoryAction() {
        requireNavigationFragment().pushFragment(new AGpsRecordsFragment(), true);
    }

    private static final int RECORDING_FLAG_START = 1;
    private static final int RECORDING_FLAG_STOP  = 2;

    /**
     * A plain tap only starts; stopping needs the long press handled by RecordingTouchListener, so
     * in STOP mode the tap just shows that hint.
     */
    private void onRecordingAction(int tag) {
        if (tag == RECORDING_FLAG_START) {
            startAGps(false);
        } else if (tag == RECORDING_FLAG_STOP) {
            ToastUtils.toast(getContext(), R.string.agps_message_long_click_to_stop);
        }
    }

    /**
     * Maps a tab position onto sSportTypes, wrapping with modulo so extra tabs reuse codes; for
     * example position 5 gives 5 % 4 = 1 and sport code 119.
     */
    private class MyTabSelectListener implements TabLayout.OnTabSelectedListener {//选择获取GPS跑步类型

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int index = tab.getPosition();
            mSportType = sSportTypes[index % sSportTypes.length];
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    /**
     * Pads the chronometer text to a fixed hours field: Chronometer prints minutes and seconds
     * below an hour and adds hours above, so 25 minutes shows as 00:25:00, 2 hours 5 minutes as
     * 02:05:00, and from ten hours the text is left as is. Each format is set only when it
     * differs, to avoid resetting it on every tick.
     */
    private class MyChronometerTickListener implements Chronometer.OnChronometerTickListener {

        private final String FORMAT_1 = "00:%s";
        private final String FORMAT_2 = "0:%s";
        private final String FORMAT_DEFAULT  = "%s";

        @Override
        public void onChronometerTick(Chronometer chronometer) {
            long base = chronometer.getBase();
            long nowTime = SystemClock.elapsedRealtime();
            long duration = nowTime - base;
            if (duration < 3600 * 1000) {
                if (!FORMAT_1.equals(chronometer.getFormat())) chronometer.setFormat(FORMAT_1);
            } else if (duration < 3600 * 1000 * 10) {
                if (!FORMAT_2.equals(chronometer.getFormat())) chronometer.setFormat(FORMAT_2);
            } else {
                if (!FORMAT_DEFAULT.equals(chronometer.getFormat())) chronometer.setFormat(FORMAT_DEFAULT);
            }
        }
    }

    /**
     * Turns a long press on the record button into the stop countdown, but only while the
     * presenter reports that it is tracking.
     */
    private class RecordingTouchListener implements View.OnTouchListener {
        private GestureDetector mGestureDetector;

        RecordingTouchListener(Context context) {
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    if (mAGpsPresenterNew.isTracking()) {
                        popupCountDownView();
                    }
                }
            });
            mGestureDetector.setIsLongpressEnabled(true);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Lifting or cancelling the touch cancels any running countdown, so releasing before
            // it finishes keeps the workout going. Returning false here and on ACTION_DOWN lets
            // the button's normal click handling still see the press.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                dismissCountDownView();
                mGestureDetector.onTouchEvent(event);
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mGestureDetector.onTouchEvent(event);
                return false;
            }
            return mGestureDetector.onTouchEvent(event);
        }

    }

    /**
     * The local start (isRemote false) asks for background location through PermissionX and then
     * shows the sport dialog whatever the result, and RadioOnClick starts tracking after a choice.
     * The remote start skips both and starts tracking with the sport type already set, passing
     * true to the presenter.
     */
    private void startAGps(boolean isRemote) {
        if (!isRemote) {
            ProductConfig.isPermissionx = true;
            PermissionBuilder permissionBuilder;
                permissionBuilder = PermissionX.init(getActivity())
                        .permissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            // The stored flag, set after an earlier denial, adds the reason and go-to-settings
            // dialogs to this request; the explain step clears it again.
            if (UserDefaults.isGpsPermission(getContext())) {
                permissionBuilder.onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList, boolean beforeRequest) {
                        scope.showRequestReasonDialog(deniedList, getString(R.string.again_obtain_location_hint), getString(R.string.authority_allow), getString(R.string.authority_refuse));
                        UserDefaults.setGpsPermission(mActivity, false);
                    }
                })                //被拒绝跳转系统设置
                        .onForwardToSettings(new ForwardToSettingsCallback() {
                            @Override
                            public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                                scope.showForwardToSettingsDialog(deniedList, getString(R.string.again_obtain_location_hint), getString(R.string.authority_allow), getString(R.string.authority_refuse));

                            }
                        });
            }
            permissionBuilder.request(new RequestCallback() {
                @Override
                public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                    // Any denial sets the flag so the next request explains why location is
                    // needed.
                    if (deniedList.size() > 0 ) {
                        UserDefaults.setGpsPermission(mActivity,true);
                    }
                    // The dialog preselects the last chosen row and routes taps to radioOnClick.
                    AlertDialog areasDialog =  new AlertDialog.Builder(getActivity())
                            .setTitle(getContext().getText(R.string.motion_type))
                            .setSingleChoiceItems(areas, radioOnClick.getIndex(), radioOnClick)
                            .create();
                    areaRadioListView = areasDialog.getListView();
                    areasDialog.show();
                }
            });
        } else {
            // The label shows the localized name of the sport set by create or setRequestAction.
            mSportTypeTv.setText(SportTypeExtension.getAgpsSportName(mSportType,getContext()));
            mAGpsPresenterNew.startTracking(mSportType,true);
        }
    }

    /**
     * Shared by the countdown finish and the remote stop request: it resets the shared flag, the
     * settings button and the sport label, then asks the presenter to stop tracking.
     */
    private void stopAGps() {
        trackingState = 0;
        settingImgBt.setVisibility(View.VISIBLE);
        mSportTypeTv.setText("");
        mAGpsPresenterNew.stopTracking();
    }

    /**
     * Counts down from 3 over the view; if the press is held until it finishes, tracking stops
     * locally and the device is told to close its session.
     */
    private void popupCountDownView() {
        mCountdownView = new AGpsCountdownView(getContext());
        mCountdownView.startCountdown(
                3,
                new AGpsCountdownView.OnCountingListener() {
                    @Override
                    public void onCountingFinish() {
                        stopAGps();
                        BHDataManager.getInstance().writeAgpsClose();
                    }
                },
                getView()
        );
    }

    /**
     * The reference is cleared in every case, so the next long press builds a fresh countdown.
     */
    private void dismissCountDownView() {
        if (mCountdownView != null && mCountdownView.isShowing()) {
            mCountdownView.cancel();
        }
        mCountdownView = null;
    }

    /**
     * Hiding uses moveToViewBottom and showing uses moveToViewTop, so the panel slides rather than
     * vanishing.
     */
    private void hideBottomView() {
        mBottomView.setVisibility(View.GONE);
        mBottomView.setAnimation(moveToViewBottom());
    }

    private void showBottomView() {
        mBottomView.setVisibility(View.VISIBLE);
        mBottomView.setAnimation(moveToViewTop());
    }

    /**
     * Slides a view from its place down by one of its own heights over 300 ms, which moves it out
     * of sight below.
     */
    public static TranslateAnimation moveToViewBottom() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, +1.0f);
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    /**
     * The reverse slide: starts one of its own heights below and moves up to its place over 300
     * ms.
     */
    public static TranslateAnimation moveToViewTop() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0);
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    /**
     * Shows weather only when the device is reported to support it and, for the is_S_OR_Z family,
     * only when connected or on the Abyx flavor; otherwise the views are left as they are.
     */
    @Override
    public void updateWeather(int weatherId, int temp) {
        // A missing name is replaced with a placeholder so the string comparisons below cannot
        // fail on null.
        if (deviceName == null) {
            deviceName = "deviceName";
        }
        if (AppUtils.isFunction(deviceVersionHigh, 6) || deviceFunctionSupport.setDeviceType(deviceName) || deviceName.equals("WELTBILD FIT") || deviceName.equals("OmniWatch") || ProductConfig.isAbyxFlavor()) {
            if (S_Tools.is_S_OR_Z) {
                if (BHUartBinder.getInstance().isConnected() || ProductConfig.isAbyxFlavor()) {
                    getWeatherImage(weatherId);
                    // Temperatures beyond 50 degrees either way hide the value; for example -60
                    // hides it, while 23 shows 23 with the Celsius unit, or its converted value
                    // with the Fahrenheit unit when the user prefers Fahrenheit.
                    if (Math.abs(temp) > 50) {
                        mWeatherTempTv.setVisibility(View.GONE);
                    } else {
                        mWeatherTempTv.setVisibility(View.VISIBLE);
                        if (getDataManager().userInfoExtension.isFahrenheit()) {
                            mWeatherTempTv.setText(TextUtils.concat(Units.tempturnFahren(temp), Units.fahrenheit()));
                        } else {
                            mWeatherTempTv.setText(TextUtils.concat(Integer.toString(temp), Units.temperature()));
                        }

                    }
                }
            }
        }

    }

    /**
     * Maps a weather condition code to an icon by testing exact codes and ranges in order, the
     * first match winning; for example 310 lands in 300 to 321 and shows light rain, 615 shows
     * snow, and a code not listed, such as 900, shows the unknown icon.
     */
    private void getWeatherImage(int iconResId) {
        if (iconResId == 800) {
            mWeatherIconIv.setImageResource(R.drawable.weather_fine_day);
        } else if (iconResId == 801 || iconResId == 802) {
            mWeatherIconIv.setImageResource(R.drawable.weather_cloudy_fine);
        } else if (iconResId == 804 || iconResId == 803) {
            mWeatherIconIv.setImageResource(R.drawable.weather_over_cast);
        } else if (iconResId == 500 || iconResId == 520 || (iconResId >= 300 && iconResId <= 321)) {
            mWeatherIconIv.setImageResource(R.drawable.weather_light_rain);
        } else if (iconResId == 501) {
            mWeatherIconIv.setImageResource(R.drawable.weather_moderate_rain);
        } else if (iconResId == 502 || iconResId == 503 || iconResId == 504 || iconResId == 511) {
            mWeatherIconIv.setImageResource(R.drawable.weather_heavy_rain);
        } else if (iconResId == 521 || iconResId == 531 || iconResId == 522) {
            mWeatherIconIv.setImageResource(R.drawable.weather_shower);
        } else if ((iconResId >= 600 && iconResId <= 623)) {
            mWeatherIconIv.setImageResource(R.drawable.weather_snow);
        } else if (iconResId == 731 || iconResId == 751 || iconResId == 761 || iconResId == 771 || iconResId == 781) {
            mWeatherIconIv.setImageResource(R.drawable.weather_sand_storm);
        } else if (iconResId == 700 || iconResId == 701 || iconResId == 711 || iconResId == 721 || iconResId == 741 || iconResId == 762) {
            mWeatherIconIv.setImageResource(R.drawable.weather_haze);
        } else if (iconResId >= 200 && iconResId <= 233) {
            mWeatherIconIv.setImageResource(R.drawable.weather_thunder_storm);
        } else {
            mWeatherIconIv.setImageResource(R.drawable.weather_unknown);
        }
    }

    /**
     * Backdating the base by duration makes the chronometer resume from that elapsed time, so a
     * duration of 90,000 shows 00:01:30 at once. Disabling sets the base to now, which shows zero,
     * and stops the count.
     */
    public void setChronometerState(boolean enable, long duration) {
        if (enable) {
            mChronometer.setBase(SystemClock.elapsedRealtime() - duration);//从已用时长继续计时
            mChronometer.start();//开始计时
        } else {
            mChronometer.setBase(SystemClock.elapsedRealtime());//计时器清零
            mChronometer.stop();
        }
    }

    /* AGpsView */

    @Override
    public void setStarted(long startTargetTimestamp, int sportType, boolean isGpsConnected) {
        // Switches the screen into running mode: the record button goes to stop mode and is shown
        // even where it starts hidden. The elapsed time is now minus startTargetTimestamp, so a
        // start 5 minutes ago shows 00:05:00.
        mSportType = sportType;

        mRecordingButton.setSelected(true);
        mRecordingButton.setTag(RECORDING_FLAG_STOP);
        mRecordingButton.setVisibility(View.VISIBLE);
        if (isGpsConnected) {
            // A null message clears any earlier no-connection notice.
            showBottomMessage(null);
        } else {
            showBottomMessage(getText(R.string.agps_message_no_connection));
        }

        long startTimeStamp = System.currentTimeMillis() - startTargetTimestamp;
        setChronometerState(true, startTimeStamp);
    }

    @Override
    public void setFinish() {

        // Returns the button and timer to the idle state set in onViewCreated, including hiding
        // the button again on the same flavor and device family.
        setChronometerState(false, 0);
        mRecordingButton.setSelected(false);
        mRecordingButton.setTag(RECORDING_FLAG_START);
        if (ProductConfig.isAbyxFlavor()) {
            if (S_Tools.is_S_OR_Z) {
                mRecordingButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void showUserPosition(Location location) {
        mMapViewCompat.setCenter(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void updateGpsSignal(int GpsSignal) {
        mGpsMapView.setGpsSignalDrawable(GpsSignal);
    }

    @Override
    public void updateTrackingSpeed(String number, CharSequence unit) {
        mSpeedTv.setText(number);
        mUnitHourTv.setText(unit);
    }

    @Override
    public void updateTrackingDistance(String number, CharSequence unit, int distance) {
        mDistanceValueTv.setText(number);
        mDistanceUnitTv.setText(unit);
    }

    @Override
    public void updateTrackOverlay(List<AgpsTrackPoint> trackPoints) {
        mMapViewCompat.updateTrackOverlay(trackPoints, false);
    }

    @Override
    public void showTrackingResult(@NonNull AgpsResultData resultData) {

        // The result screen is pushed without the bottom bar.
        AGpsResultFragment fragment = AGpsResultFragment.create(resultData);
        fragment.setHidesBottomBarWhenPushed(true);
        requireNavigationFragment().pushFragment(fragment, true);
    }

    @Override
    public void showBottomMessage(CharSequence message) {
        mMessageTv.setText(message);
    }

    @Override
    public void showToast(CharSequence message) {
        ToastUtils.toast(getContext(), message);
    }

    @Override
    public void showAlertToSaveTracking(CharSequence message) {
        // Cancel discards the finished track through clear, while Save keeps it through saveTrack.
        ActionSheet actionSheet = new ActionSheet(requireContext());
        actionSheet.setMessage(message);
        actionSheet.addAlertAction(new AlertAction(2, R.string.btn_cancel, new ActionHandler() {
            @Override
            public void onActionClicked(@NonNull ActionSheet actionSheet, @NonNull AlertAction action) {
                mAGpsPresenterNew.clear();
            }
        }));
        actionSheet.addAlertAction(new AlertAction(0, R.string.btn_save, new ActionHandler() {
            @Override
            public void onActionClicked(@NonNull ActionSheet actionSheet, @NonNull AlertAction action) {
                mAGpsPresenterNew.saveTrack();
            }
        }));
        actionSheet.show(true);
    }

    /**
     * Runs the pending remote request once; an id outside 1 to 3 does nothing but is still
     * cleared.
     */
    public void handleGpsRequest() {
        if (mRequestActionId == 0) return;

        if (mRequestActionId == 1) {
            alertToStartGpx();
        } else if (mRequestActionId == 2) {
            // The device is acknowledged before local tracking stops.
            BHDataManager.getInstance().replyToStopGps();
            stopAGps();
        } else if (mRequestActionId == 3) {
            // Dismisses the start confirmation if one was shown for an earlier action 1.
            if (actionSheet != null)
                actionSheet.cancel();
        }
        mRequestActionId = 0;//防止下次进入再被执行
    }


    /**
     * Asks the user to confirm a start requested by the device, keeping the sheet in the field so
     * action 3 can cancel it. Confirming marks tracking, hides settings, acknowledges the device
     * and takes the remote start path, while Cancel has no handler.
     */
    private void alertToStartGpx() {
        actionSheet = new ActionSheet(requireContext());
        actionSheet.setMessage(R.string.agps_message_confirm_to_start_gps);
        actionSheet.addAlertAction(new AlertAction(1, R.string.btn_cancel, null));
        actionSheet.addAlertAction(new AlertAction(0, R.string.btn_sure, new ActionHandler() {
            @Override
            public void onActionClicked(@NonNull ActionSheet actionSheet, @NonNull AlertAction action) {
                trackingState = 1;
                settingImgBt.setVisibility(View.GONE);
                BHDataManager.getInstance().replyToOpenGps();
                startAGps(true);
            }
        }));
        actionSheet.show(true);
    }

    /**
     * Starts tracking for the row chosen in the sport dialog. The row index picks a name from
     * areas, and the code table for the device family is searched for the code whose localized
     * name equals it; only a match starts tracking. If no name matches, nothing starts, but the
     * dialog still closes.
     */
    class RadioOnClick implements DialogInterface.OnClickListener {
        private int index;
        // 构造函数，用于指定第几项被选中
        public RadioOnClick(int i) {
            index = i;
        }
        public void setIndex(int i) {
            index = i;
        }
        public int getIndex() {
            return index;
        }
        // 当用户单击AlertDialog的选项时，更新index的值
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            setIndex(whichButton);
            if(S_Tools.is_S_OR_Z) {
                // For this family the choice is also written to the device; the cast keeps the low
                // 8 bits, so code 136 is sent as the byte -120.
                for (int aSportTypes : sSportTypes) {
                    if (String.valueOf(SportTypeExtension.getAgpsSportName(aSportTypes,getContext())).equals(areas[index])) {
                        trackingState = 1;
                        settingImgBt.setVisibility(View.GONE);
                        mSportType = aSportTypes;
                        mAGpsPresenterNew.startTracking(mSportType,false);
                        BHDataManager.getInstance().writeAgpsOpen((byte) mSportType);
                        mSportTypeTv.setText(areas[index]);
                    }
                }
            } else {
                // The other family uses its own table and name lookup and sends nothing to the
                // device here.
                for (int aSportTypes : S_sSportTypes) {
                    if (String.valueOf(SportTypeExtension.S_getAgpsSportName(aSportTypes,getContext())).equals(areas[index])) {
                        trackingState = 1;
                        settingImgBt.setVisibility(View.GONE);
                        mSportType = aSportTypes;
                        mAGpsPresenterNew.startTracking(mSportType,false);
                        mSportTypeTv.setText(areas[index]);
                    }
                }
            }
            dialog.dismiss(); // 关闭Dialog
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_agps;
    }

    /**
     * No navigation bar is created and the supporting one is hidden, since the screen carries its
     * own back and settings buttons.
     */
    @Override
    protected boolean shouldCreateNavigationBar() {
        return false;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }
}
