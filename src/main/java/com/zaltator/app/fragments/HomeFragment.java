/*
 * Runs the home screen: it fills four sport tiles and a step ring from InstantsDelegate updates,
 * shows the connection state from ConnectionDelegate as the title-bar icon, and sends circle-menu
 * picks and tile taps to other fragments through requireNavigationFragment(). S_Tools.is_S_OR_Z
 * splits the behaviour. When it is set, a Handler runnable polls BHDataManager for totals every 2
 * seconds while connected, and updates arrive as BHTotalSportInfo. When it is clear, updates
 * arrive as SportTotal, and a device-info listener may open a firmware upgrade screen. The isGuide
 * flag from UserDefaults blocks tile taps and sharing until the right title button clears it.
 */
package com.zaltator.app.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.ralnovan.assistant.utils.ToastUtils;

import ce.com.cenewbluesdk.entity.k6.K6_DevInfoStruct;

import com.zaltator.app.MainActivity2;
import com.zaltator.app.UserDefaults;
import com.zaltator.app.camera.CameraFragment;
import com.zaltator.app.features.agps.fragments.AGpsFragment;
import com.zaltator.app.features.agps.uitls.AGpsPermissionHelper;
import com.zaltator.app.fragments.device.DeviceFragment;
import com.zaltator.app.fragments.device.S_FirmwareUpgradeFragment;
import com.zaltator.app.fragments.device.SearchFragment;
import com.zaltator.app.fragments.heartrate.HeartRateFragment;
import com.zaltator.app.fragments.settings.SettingsFragment;
import com.zaltator.app.fragments.sleep.SleepFragment;
import com.zaltator.app.fragments.sport.SportFragment;
import com.zaltator.app.fragments.supper.SupperCenterFragment;
import com.zaltator.app.managers.ConnectionDelegate;
import com.zaltator.app.managers.InstantsDelegate;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.app.views.SportInfoItem;
import com.zaltator.app.widgets.CircleMenu;
import com.zaltator.app.widgets.StepProgressView;
import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.BHTotalSportInfo;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.datamodel.SportTotal;
import com.zaltator.protocol.util.ImperialUtils;
import com.shirajo.ctfit.R;

import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends BaseFragment implements InstantsDelegate.OnInstantsUpdateListener,
        View.OnClickListener, ConnectionDelegate.OnConnectionChangedListener
{
    private static String TAG = HomeFragment.class.getSimpleName();

    private InstantsDelegate mInstantsDelegate;
    private StepProgressView mStepProgressView;
    private SportInfoItem mDistanceItem;
    private SportInfoItem mStepsItem;
    private SportInfoItem mHeartRateItem;
    private SportInfoItem mCaloriesItem;
    private CircleMenu mCircleMenu;
    private AnimationDrawable mConnectingDrawable;
    private boolean isGuide;
    private TextView mTvLoad;
    private RelativeLayout relativeLayout;

    /**
     * Built with this fragment as its listener; onStart and onStop start and stop it, and it
     * reports back through onConnected, onDisconnected and onConnecting.
     */
    private final ConnectionDelegate mConnectionDelegate = new ConnectionDelegate(this);

    private boolean isUpdate=true;

    /**
     * Holds the distance last shown, in km or converted to miles, depending on the user's unit
     * setting.
     */
    private float destence;

    private Handler TimerHandler = new Handler();
    /**
     * Polling loop: each run asks BHDataManager for sport totals, then posts itself again after 2
     * seconds, so it repeats until removeCallbacks is called. It is started from onViewAppeared
     * (after 2 s) and onConnected (after 30 s), and removed in onViewDisappeared, onStop and
     * onDisconnected.
     */
    private Runnable myTimerRun = new Runnable() {//定义接口内容
        @SuppressLint("WrongThread")
        @Override
        public void run()
        {
            BHDataManager.getInstance().SportTotalInfo();
            Logger.d("HomeFragment_start  %s", System.currentTimeMillis());
            TimerHandler.postDelayed(this, 2000);//设置循环时间，此处是2秒
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view exists; its start and stop follow the view appearing and
        // disappearing, not the fragment lifecycle.
        this.mInstantsDelegate = new InstantsDelegate(getContext(), this);
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        if(ProductConfig.isWrangler())
        {
            LinearLayout rootLayout = findViewById(R.id.home_linearLayout);
            rootLayout.setBackground(getDrawable(R.drawable.ic_wrangler));
        }

        mConnectingDrawable = (AnimationDrawable) getDrawable(R.drawable.animation_connecting);

        isGuide = UserDefaults.isGuideFirst(getContext());
        mTvLoad = findViewById(R.id.text_upload);
        relativeLayout =findViewById(R.id.guide_relative_layout);
        // The guide layout only becomes visible here; onRightTitleClicked hides it again and
        // clears the stored flag.
        if (isGuide) {
            relativeLayout.setVisibility(View.VISIBLE);//设置布局1改变可见性为可见的
        }
        mDistanceItem = findViewById(R.id.homeFragment_distanceItem);
        mDistanceItem.setSportValue(0); // dafault
        // Tags 0 to 3 identify the tiles for onClick, where only tag 2 (heart rate) differs from
        // the rest.
        mDistanceItem.setTag(0);
        mDistanceItem.setOnClickListener(this);

        mStepsItem = findViewById(R.id.homeFragment_stepsItem);
        mStepsItem.setSportValue(0);
        mStepsItem.setTag(1);
        mStepsItem.setOnClickListener(this);
        mHeartRateItem = findViewById(R.id.homeFragment_heartrateItem);
        mHeartRateItem.setSportValue(0);
        mHeartRateItem.setTag(2);
        mHeartRateItem.setOnClickListener(this);
        mCaloriesItem = findViewById(R.id.homeFragment_calorieItem);
        mCaloriesItem.setSportValue(0);
        mCaloriesItem.setTag(3);
        mCaloriesItem.setOnClickListener(this);

        mCircleMenu = findViewById(R.id.homeFragment_circleMenuView);
        // Menu positions follow this add order: 0 instants, 1 GPS, 2 sleep, 3 heart rate, 4
        // settings, 5 sports, 6 photo and, only when is_S_OR_Z is set, 7. dealSelectedIndex relies
        // on these positions, so reordering these calls changes where each pick leads.
        mCircleMenu.addMenuWithIcon(R.drawable.ic_menu_instants);
        mCircleMenu.addMenuWithIcon(R.drawable.circle_menu_gps);
        mCircleMenu.addMenuWithIcon(R.drawable.ic_menu_sleep);
        mCircleMenu.addMenuWithIcon(R.drawable.ic_menu_heartrate);
        mCircleMenu.addMenuWithIcon(R.drawable.ic_menu_settings);
        mCircleMenu.addMenuWithIcon(R.drawable.ic_menu_sports);
        mCircleMenu.addMenuWithIcon(R.drawable.ic_menu_photo);
        if(S_Tools.is_S_OR_Z)
            mCircleMenu.addMenuWithIcon(R.drawable.ic_menu_supper);

        mCircleMenu.addGuide(isGuide);

        mCircleMenu.setOnMenuSelectionChangeListener(new CircleMenu.OnMenuSelectionChangeListener() {
            @Override
            public void onMenuItemSelected(int currentItem, int prevItem, int reason) {
                // A new selection acts only when the reason is STATE_NORMAL; a reselection of the
                // current item always acts.
                if (reason == CircleMenu.STATE_NORMAL) {
                    dealSelectedIndex(currentItem);
                }
            }

            @Override
            public void onMenuItemReselected(int selectedPosition) {
                HomeFragment.this.dealSelectedIndex(selectedPosition);
            }
        });

        mStepProgressView = findViewById(R.id.homeFragment_stepProgressView);
        mStepProgressView.setValue(Integer.toString(0));
        mStepProgressView.setProgress(0.0f);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.mConnectionDelegate.onStart();
    }


    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Units are set again on every resume, so a unit change made in another screen shows up
        // when the user returns.
        if (getDataManager().userInfoExtension.isImperial()) {
            mDistanceItem.setSportUnit(R.string.unit_mile);
        } else {
            mDistanceItem.setSportUnit(R.string.unit_km);
        }
        mStepsItem.setSportUnit(R.string.unit_steps);
        mHeartRateItem.setSportUnit(R.string.unit_bpm);
        mCaloriesItem.setSportUnit(R.string.unit_calorie);

        mTvLoad.setText(R.string.home_loading);

        // Registers the device-info listener that can lead to the firmware upgrade screen; it does
        // nothing when is_S_OR_Z is set.
        SFirmwareUpgrade();//获取设备的软件版本号

    }

    private void SFirmwareUpgrade() {
        if(!S_Tools.is_S_OR_Z) {
            // The callback runs when a device-info struct arrives under the "RCVD_devInfo_k6" key.
            // It first stores the code id as the device version, then waits 1 second on a Timer
            // thread before checking the reported ids.
            S_DataManager.getInstance().getAnalysiDevRcvDataManager().addBleDataResultListner("RCVD_devInfo_k6", (K6_DevInfoStruct struct) -> {

                BHDeviceInfoExtension.newInstance(mActivity.getApplicationContext()).saveS_version(mActivity.getApplicationContext(),struct.getCode_id());//获取软件版本号和版本编号

                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {

                        //1秒后执行这里面的代码
                        String firmwarePath;
                        int code_id = struct.getCode_id();//版本编号
                        int customer_id = struct.getCustomer_id();//获取 客户编号
                        int hardware_id = struct.getHardware_id();//获取 硬件版本号
                        int picture_id = struct.getPicture_id();//获取 界面版本号
                        String img_name = "";

                        // The image file name depends only on the customer id; for ids other than
                        // 3 or 4 it stays empty, but the check below then fails anyway.
                        if (customer_id == 3) {
                            img_name = "RT729_device(V3.3.6.6.0).img";
                        } else if (customer_id == 4) {
                            img_name = "RT822_device(V4.3.6.6.0).img";
                        }

                        // The upgrade path is taken only for this exact combination of code,
                        // customer, hardware and picture ids; any other device just gets its
                        // version saved.
                        if (code_id == 6 && (customer_id == 3 || customer_id == 4)&& hardware_id == 3 && picture_id == 2) {//固件版本号判断



                            String firmwarePathOnSDCard = AppUtils.getAppFoler() + "/";

                            AppUtils.initFolder();
                            firmwarePath = firmwarePathOnSDCard + img_name;

                            // The result of this second initFolder call decides whether to go on.
                            // The image is copied from the app assets into the app folder only if
                            // it is not already there, and then the upgrade fragment gets the ids
                            // and the full file path.
                            if (AppUtils.initFolder()) {
                                if (!AppUtils.fileIsExists(firmwarePath)) {
                                    AppUtils.copyFileFromAssets(mActivity, img_name, firmwarePathOnSDCard);
                                }

                                // Navigation must happen on the UI thread, because this code runs
                                // on the Timer's background thread.
                                runOnUiThread(() -> requireNavigationFragment().pushFragment(S_FirmwareUpgradeFragment.create(code_id, customer_id, hardware_id, picture_id, firmwarePath), true));
                            }
                        }

                    }
                }, 1000);
                Logger.d("Home获取软件版本号：%s  版本号：%d", struct.getSoftwareVer(), struct.getCode_id());
                return false;
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        this.mConnectionDelegate.onStop();
        // Stopping the poll here uses the same connected-and-flag check that onViewAppeared uses
        // to start it.
        if(BHUartBinder.getInstance().isConnected()&&S_Tools.is_S_OR_Z) {
            TimerHandler.removeCallbacks(myTimerRun);
        }
    }

    @Override
    protected void onRightTitleClicked() {
        // Counts as disconnected only when neither ConnectionDelegate nor S_DataManager reports a
        // connection; in that case the user goes to device search, otherwise to the device page.
        if (!mConnectionDelegate.isConnected() && !S_DataManager.getInstance().connectOk()) {//判断是否连接手表
            gotoSearch();
        } else {
            requireNavigationFragment().pushFragment(new DeviceFragment(), true);
        }

        // Pressing the right title button ends the guide for good, because the cleared flag is
        // saved and is read again in onViewAppeared.
        if(isGuide){
            UserDefaults.setGuideFirst(false,getContext());
            relativeLayout.setVisibility(View.GONE);
        }
    }

    private void gotoSearch() {
        // Scanning needs location services on. If they are off, a non-cancellable dialog sends the
        // user to the system location settings, and nothing more happens here.
        if (!AGpsPermissionHelper.isLocationEnabled(mActivity)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setCancelable(false);
            builder.setMessage(R.string.agps_message_location_off);
            builder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return;
        }

        // SearchFragment opens only when requestScanPermission returns true; otherwise nothing
        // happens on this tap.
        if (AGpsPermissionHelper.requestScanPermission(fragmentActivity)) {
            requireNavigationFragment().pushFragment(new SearchFragment(), true);
        }
    }

    @Override
    protected void onLeftTitleClicked() {
        // Sharing is blocked while the guide is showing; it runs only when the hosting activity is
        // a MainActivity2.
        if(!isGuide)
        {
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity2) {
                ((MainActivity2) activity).onShareAction();
            }
        }
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        //校正为首页索引
        mCircleMenu.setSelectedItem(0);
        this.mInstantsDelegate.onStart();
        this.mInstantsDelegate.requireUpdate();

        // The flag is read again because onRightTitleClicked may have cleared it while another
        // screen was on top; the menu guide is then turned off.
        isGuide = UserDefaults.isGuideFirst(getContext());
        if(!isGuide)
            mCircleMenu.addGuide(isGuide);
        if(!S_Tools.is_S_OR_Z) {
            // With is_S_OR_Z clear, the loading text is hidden here, and dealSelectedIndex shows
            // it again when the user opens sleep, heart rate or sport.
            mTvLoad.setVisibility(View.GONE);
            saveVersion();
        }
        if(BHUartBinder.getInstance().isConnected()&&S_Tools.is_S_OR_Z)
        TimerHandler.postDelayed(myTimerRun, 2000);//每两秒执行一次runnable.
    }

    /**
     * Same version-saving listener as in SFirmwareUpgrade, but without the delayed upgrade check.
     */
    private void saveVersion() {
        S_DataManager.getInstance().getAnalysiDevRcvDataManager().addBleDataResultListner("RCVD_devInfo_k6", (K6_DevInfoStruct struct) -> {
            BHDeviceInfoExtension.newInstance(mActivity.getApplicationContext()).saveS_version(mActivity.getApplicationContext(),struct.getCode_id());//获取软件版本号和版本编号
            return false;
        });
    }

    @Override
    protected void onViewDisappeared() {
        super.onViewDisappeared();
        this.mInstantsDelegate.onStop();
        if(BHUartBinder.getInstance().isConnected()&&S_Tools.is_S_OR_Z) {
            TimerHandler.removeCallbacks(myTimerRun);
        }
    }

    @Override
    public void onClick(View v) {
        // While the guide is showing, tile taps are ignored. Otherwise the heart-rate tile (tag 2)
        // opens HeartRateFragment and the other tiles open SportFragment.
        if(isGuide) return;
        Object tag = v.getTag();
        if(((int)tag)==2)
            requireNavigationFragment().pushFragment(new HeartRateFragment(), true);
        else
            requireNavigationFragment().pushFragment(new SportFragment(), true);

    }

    /**
     * Maps menu positions to screens using the add order from onViewCreated. Position 0 is this
     * home screen and does nothing. For 1, the selection falls back to 0 when gotoAGps fails, and
     * 6 needs camera permission first.
     */
    private void dealSelectedIndex(int selectedPosition) {

        if (selectedPosition == 1) {
            if (!gotoAGps()) {
                mCircleMenu.setSelectedItem(0);
            }
        } else if (selectedPosition == 2) {
            requireNavigationFragment().pushFragment(new SleepFragment(), true);
            if(!S_Tools.is_S_OR_Z) mTvLoad.setVisibility(View.VISIBLE);
        } else if (selectedPosition == 3) {
            requireNavigationFragment().pushFragment(new HeartRateFragment(), true);
            if(!S_Tools.is_S_OR_Z) mTvLoad.setVisibility(View.VISIBLE);
        } else if (selectedPosition == 4) {
            gotoSettings();
        } else if (selectedPosition == 5) {
            requireNavigationFragment().pushFragment(new SportFragment(), true);
            if(!S_Tools.is_S_OR_Z) mTvLoad.setVisibility(View.VISIBLE);
        } else if (selectedPosition == 6) {
            if (AGpsPermissionHelper.requestCamaresPermission(mActivity)){
                requireNavigationFragment().pushFragment(new CameraFragment(), true);
            }

        } else if (selectedPosition == 7) {
            requireNavigationFragment().pushFragment(new SupperCenterFragment(), true);
        }
    }

    /**
     * Returns false only when location is off, which makes the menu go back to item 0. If location
     * is on but requestAGpsPermission returns false, it still returns true and no screen opens.
     */
    private boolean gotoAGps() {
        if (!AGpsPermissionHelper.isLocationEnabled(mActivity)) {
            ToastUtils.toast(getContext(), R.string.agps_message_location_off);
            return false;
        }

        if (AGpsPermissionHelper.requestAGpsPermission(mActivity)) {
            requireNavigationFragment().pushFragment(new AGpsFragment(), true);
        }
        return true;
    }

    private void gotoSettings() {
        SettingsFragment settingsFragment = new SettingsFragment();
        requireNavigationFragment().pushFragment(settingsFragment, true);
    }

    @Override
    public void onSportInstantsUpdate(@NonNull Object info, float progressValue) {
        // Runs on the UI thread, and the is_S_OR_Z flag decides which concrete type info is cast
        // to, so the flag and the delegate's data source must agree.
        runOnUiThread(() -> {
            if(S_Tools.is_S_OR_Z)//s系列
            {
                BHTotalSportInfo totalSportInfo = (BHTotalSportInfo)info;
                mStepProgressView.setSteps(totalSportInfo.todaySteps);
                mStepProgressView.setProgress(progressValue);
                destence = totalSportInfo.getDistanceInKm();
                if(getDataManager().userInfoExtension.isImperial())
                {
                    mDistanceItem.setSportUnit(R.string.unit_mile);
                    // Converts the km value to miles for imperial users. String.format then rounds
                    // to two decimals, using the default locale's decimal separator.
                    destence = (float) ImperialUtils.kilometer_to_mile(destence);
                }
                else
                {
                    mDistanceItem.setSportUnit(R.string.unit_km);
                }
                mDistanceItem.setSportValue(String.format("%.2f", destence));
                mStepsItem.setSportValue(Integer.toString(totalSportInfo.todaySteps));
                mHeartRateItem.setSportValue(Integer.toString(totalSportInfo.latesHeart));
                mCaloriesItem.setSportValue(Integer.toString(totalSportInfo.todayCalories));
            }
            else
            {
                SportTotal sportTotal = (SportTotal) info;
                mStepProgressView.setSteps(sportTotal.getWalkSteps());//总步数
                mStepProgressView.setProgress(progressValue);
                // The raw distance is divided by 1000 to get the value shown against the km unit;
                // for example, 2500 becomes 2.5 and is displayed as "2.50".
                destence = (float) sportTotal.getDistance()/1000;
                if(getDataManager().userInfoExtension.isImperial())
                {
                    mDistanceItem.setSportUnit(R.string.unit_mile);
                    destence = (float) ImperialUtils.kilometer_to_mile(destence);
                }
                else
                {
                    mDistanceItem.setSportUnit(R.string.unit_km);
                }
                mDistanceItem.setSportValue(String.format("%.2f", destence));
                mStepsItem.setSportValue(Integer.toString(sportTotal.getWalkSteps()));//总步数
                // On this path the heart rate comes from S_DataManager, not from the update
                // object.
                mHeartRateItem.setSportValue(Integer.toString(S_DataManager.getInstance().lastHeart()));//心率
                // Integer division by 1000 drops the remainder, so 45678 is shown as 45.
                mCaloriesItem.setSportValue(Integer.toString(sportTotal.getCalories()/1000));//卡路里
            }

        });

    }


    @Override
    public void onConnected() {
        // The polling loop starts 30 seconds after a connection and only when is_S_OR_Z is set;
        // onDisconnected removes it under the same flag.
        runOnUiThread(() -> {
            if (mConnectingDrawable.isRunning()) {
                mConnectingDrawable.stop();
            }
            titleBar.setRightTitleDrawable(getDrawable(R.drawable.ic_watch_white_24dp));
            if(S_Tools.is_S_OR_Z)
                TimerHandler.postDelayed(myTimerRun, 30000);//30秒后开始执行runnable.
        });
    }

    @Override
    public void onDisconnected() {
        runOnUiThread(() -> {
            if (mConnectingDrawable.isRunning()) {
                mConnectingDrawable.stop();
            }
            titleBar.setRightTitleDrawable(getDrawable(R.drawable.ic_connection_none));
            if(S_Tools.is_S_OR_Z)
                TimerHandler.removeCallbacks(myTimerRun);
        });
    }

    @Override
    public void onConnecting() {
        runOnUiThread(() -> {
            // The animated drawable stays in the title bar and keeps running until onConnected or
            // onDisconnected stops it and swaps the icon.
            titleBar.setRightTitleDrawable(mConnectingDrawable);
            mConnectingDrawable.start();
        });
    }

}
