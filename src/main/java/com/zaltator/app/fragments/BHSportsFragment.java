/*
 * Shows one day's activity summary (steps, calories, distance and goal progress, then heart rate,
 * exercise minutes and sleep) as a four-row table, and opens a detail page when a row is tapped.
 * Data for the chosen day arrives through `onDateSelectionChanged`, from the data manager's
 * observer key, from the S data manager's change callback, or from a date-change broadcast. All of
 * these end in `setSportData`, which fills the cell models, and in `refreshView`, which applies
 * the unit setting and reloads the table. `S_Tools.is_S_OR_Z` chooses which device data model is
 * read. The title bar icon follows the connection state, and the right button opens either device
 * search or the device page.
 */
package com.zaltator.app.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.MainActivity;
import com.zaltator.app.UserDefaults;
import com.zaltator.app.cells.BHTotalSportCell;
import com.zaltator.app.cells.DefaultSportCell;
import com.zaltator.app.cells.DefaultSportCellModel;
import com.zaltator.app.cells.SleepSportCell;
import com.zaltator.app.cells.SleepSportCellModel;
import com.zaltator.app.cells.TotalSportCellModel;
import com.zaltator.app.features.agps.uitls.AGpsPermissionHelper;
import com.zaltator.app.fragments.device.DeviceFragment;
import com.zaltator.app.fragments.device.FmUpgradeManager;
import com.zaltator.app.fragments.device.SearchFragment;
import com.zaltator.app.fragments.heartrate.HeartRateFragment;
import com.zaltator.app.fragments.sleep.SleepFragment;
import com.zaltator.app.fragments.sport.SportFragment;
import com.zaltator.app.managers.ConnectionDelegate;
import com.zaltator.app.widgets.DateBar;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.BHTotalSportInfo;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.manager.BHAlarmTaskManager;
import com.zaltator.protocol.manager.BHCalculator;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.datamodel.SportTotal;
import com.zaltator.protocol.util.ImperialUtils;
import com.github.mikephil.charting.utils.Utils;
import com.shirajo.ctfit.R;

/**
 * Besides the date bar and connection listeners, the class registers itself as a key-value
 * observer of `BHDataManager` and as the S data manager's change listener, so today's figures
 * update live.
 */
public class BHSportsFragment extends BaseFragment implements JKVObserver, DateBar.OnDateSelectionChangedListener,ConnectionDelegate.OnConnectionChangedListener, S_DataManager.onDataChangeInterface {

    /**
     * Started and stopped from `onStart`/`onStop`; its `isConnected` decides where the right title
     * button leads.
     */
    private final ConnectionDelegate mConnectionDelegate = new ConnectionDelegate(this);

    /**
     * Holds one section whose four cell models are the fields below; they are mutated in place and
     * the table is reloaded, never rebuilt.
     */
    private UITableViewModel mTableViewModel;
    private TotalSportCellModel mTotalSportCellModel;
    private DefaultSportCellModel mHeartRateCellModel;
    private DefaultSportCellModel mExerciseCellModel;
    private SleepSportCellModel mSleepSportCellModel;

    private AnimationDrawable mConnectingDrawable;
    private UITableView mTableView;

    //手环固件升级管理类
    private FmUpgradeManager mUpgradeController;
    /**
     * Time of the last firmware check in epoch millis; it starts at 0 here, so the first
     * connected, non-syncing run of `myTimerRun` passes the one-week test.
     */
    private long firmwareUpgradeTime;

    private RelativeLayout relativeLayout;
    private DateBar dateSelectionBar;
    /**
     * True while the first-use guide overlay is showing; it blocks row taps and the share button,
     * and is cleared by the first right-title click.
     */
    private boolean isGuide;

    /**
     * 传给详情页面的所选日期参数的键
     */
    public static final String EXTRA_TIME_MILLIES = "EXTRA_TIME_MILLIES";

    /**
     * 1*24*60*60*1000*7 = 604,800,000 ms; computed in int arithmetic, which still fits below
     * Integer.MAX_VALUE.
     */
    private static final long WEEK_TIME_MILLIS = 1 * 24 * 60 * 60 * 1000 * 7;//升级时间长度阈值


    /**
     * Registered in `onResume` and unregistered in `onPause`, so day rollovers are only handled
     * while the page is in the foreground.
     */
    private BroadcastReceiver dateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.zaltator.ACTION_NOTIFY_DATE_CHANGED")) {
                    // Resetting before reloading moves the selection back to the bar's default day
                    // before the figures are fetched.
                    dateSelectionBar.reset();
                    onDateSelectionChanged(dateSelectionBar);
                }
            }
        }
    };

    /**
     * Bound to the thread that creates the fragment, so `myTimerRun` executes there.
     */
    private Handler TimerHandler = new Handler();

    /**
     * Firmware check loop: while a data sync is running it retries every 5 s, and once connected
     * and idle it records the check time and asks the upgrade manager for a newer version.
     */
    private Runnable myTimerRun = new Runnable()
    {
        public void run()
        {

            if(BHUartBinder.getInstance().isSyncingData()){

                Logger.d("正在同步数据。。。");

                // Retries only while a week has passed since the last check; otherwise the loop
                // ends without rescheduling.
                if (System.currentTimeMillis() - firmwareUpgradeTime >= WEEK_TIME_MILLIS){
                    TimerHandler.postDelayed (myTimerRun, 5 * 1000);//5s后再进行固件版本的比较

                }
            }else{

                if(BHUartBinder.getInstance().isConnected()){

                    if (System.currentTimeMillis() - firmwareUpgradeTime >= WEEK_TIME_MILLIS){
                        Logger.d("检测固件升级");
                        // The time is stored both in the field and in preferences before the
                        // check, so a failed check still waits a full week.
                        firmwareUpgradeTime = System.currentTimeMillis();
                        UserDefaults.setFirmwareUpgradeTime(firmwareUpgradeTime,getContext());

                        int firmwareVer = BHDataManager.getInstance().
                                deviceInfoExtension.getDeviceVersion();

                        String mac = BHDataManager.getInstance().
                                deviceInfoExtension.getMacAddress();

                        // The product name is built from the device model bytes; without a model
                        // there is no check, but the time has already been recorded.
                        if(BHDataManager.getInstance().
                                deviceInfoExtension.getDeviceInfo().dev_model!=null){

                            String productName = new String(BHDataManager.getInstance().
                                    deviceInfoExtension.getDeviceInfo().dev_model);
                            mUpgradeController.checkNewVersionAndUpgrade(productName, firmwareVer, mac);
                        }
                    }
                }
            }


        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_sports;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, before any view exists, because `myTimerRun` calls it and the manager is
        // given this fragment.
        mUpgradeController = new FmUpgradeManager(this);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // Initialises the chart library's utility class with a context before any chart code on
        // this page runs.
        Utils.init(getContext());

        //给s智能手表的数据管理类设置观察者
        S_DataManager.getInstance().setOnDataChanageInterface(this);
        //先判断是否是第一次引导进入该页面

        isGuide = UserDefaults.isGuideFirst(getContext());
        // The same `AnimationDrawable` instance is reused by `onConnecting`, `onConnected` and
        // `onDisconnected` so they can start and stop one animation.
        mConnectingDrawable =(AnimationDrawable) getDrawable(R.drawable.animation_connecting);

        dateSelectionBar = findViewById(R.id.sports_selectdatebar);
        dateSelectionBar.setOnDateSelectionChangedListener(this);

        // Guide overlay: made visible only on first use and hidden again in `onRightTitleClicked`.
        relativeLayout =findViewById(R.id.guide_relative_layout);
        //判断是否是第一次引导
        if (isGuide) {
            relativeLayout.setVisibility(View.VISIBLE);
        }

        mTableView = findViewById(R.id.sports_tableView);
        mTableView.setBackgroundColor(Color.WHITE);
        mTableView.setContentTopOffset(0);
        mTableView.setContentBottomOffset(0);
        mTableView.setSectionFooterSeparatorEnable(false);
        mTableView.setSectionHeaderSeparatorEnable(false);

        // Must run before the data source is attached, because `MyDataSource` reads
        // `mTableViewModel` as soon as the table asks for rows.
        initViewModels();
        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(new MyDelegate());
    }

    private void initViewModels(){
        mTableViewModel = new UITableViewModel();
        // The order of `addCellModel` calls below fixes the row indices that `MyDelegate` relies
        // on: 0 total, 1 heart rate, 2 exercise, 3 sleep.
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();

        //步数 卡路里 里程 目标完成度
        mTotalSportCellModel = new TotalSportCellModel();
        mTotalSportCellModel.stepsNum = 0;
        mTotalSportCellModel.calorieNum = 0;
        mTotalSportCellModel.distanceNum = 0;
        mTotalSportCellModel.progress  = 0;
        sectionModel.addCellModel(mTotalSportCellModel);

        mHeartRateCellModel = new DefaultSportCellModel();
        mHeartRateCellModel.sportIcon = getDrawable(R.drawable.ic_activity_heartrate);
        mHeartRateCellModel.number = 0;
        mHeartRateCellModel.unitText = getString(R.string.unit_bpm);
        sectionModel.addCellModel(mHeartRateCellModel);

        mExerciseCellModel = new DefaultSportCellModel();
        mExerciseCellModel.sportIcon = getDrawable(R.drawable.ic_activity_exercise);
        mExerciseCellModel.number = 0;
        mExerciseCellModel.unitText = getString(R.string.unit_minutes_long);
        sectionModel.addCellModel(mExerciseCellModel);

        // Sleep is shown as separate hour and minute numbers; `setSportData` splits the minute
        // total into these.
        mSleepSportCellModel = new SleepSportCellModel();

        mSleepSportCellModel.sleepHour = 0;
        mSleepSportCellModel.sleepHourUnitText = getString(R.string.unit_hours_long);

        mSleepSportCellModel.sleepMinute = 0;
        mSleepSportCellModel.sleepMinuteUnitText = getString(R.string.unit_minutes_long);
        sectionModel.addCellModel(mSleepSportCellModel);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the default day once the activity exists; `onViewAppeared` repeats this each time
        // the page is shown again.
        dateSelectionBar.reset();
        onDateSelectionChanged(dateSelectionBar);

    }

    @Override
    public void onStart() {
        super.onStart();
        mConnectionDelegate.onStart();
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // Re-read each time the page appears, so a guide finished elsewhere stops blocking clicks
        // here.
        isGuide = UserDefaults.isGuideFirst(getContext());

        dateSelectionBar.reset();
        onDateSelectionChanged(dateSelectionBar);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws with the current models first, picking up any change to the imperial setting
        // made while the page was hidden.
        refreshView();
        BHUartBinder.getInstance().observeConnectionState(this);
        // Only `todayTotalInfo` changes are acted on in `observeValue`; the `SleepAction` key is
        // registered and removed in `onPause` but ignored there.
        getDataManager().addObserverForKey(this, "BHDataManager:todayTotalInfo");
        getDataManager().addObserverForKey(this, "SleepAction");

        // Must stay paired with `unregisterReceiver` in `onPause`; unregistering a receiver that
        // was never registered throws `IllegalArgumentException`.
        requireContext().registerReceiver(dateChangedReceiver, BHAlarmTaskManager.getDateChangeIntentFilter());//日期变化
    }

    @Override
    public void onStop() {
        super.onStop();
        mConnectionDelegate.onStop();

        // Stops any pending firmware retry so it does not fire after the page stops.
        TimerHandler.removeCallbacks(myTimerRun);//取消定时
    }

    @Override
    protected void onRightTitleClicked() {
        // Goes to search only when neither the protocol connection nor the S data manager reports
        // a link; either one being up opens the device page.
        if(!mConnectionDelegate.isConnected()
                &&!S_DataManager.getInstance().connectOk()){
            gotoSearch();
        }else{
            requireNavigationFragment().pushFragment(new DeviceFragment(), true);
        }
        //引导相关：
        if (isGuide) {
            // The first click on the right button ends the guide, both in preferences and on
            // screen.
            UserDefaults.setGuideFirst(false,getContext());
            relativeLayout.setVisibility(View.GONE);
        }
    }


    private void gotoSearch(){
        //开启搜索
        if (!AGpsPermissionHelper.isLocationEnabled(mActivity)) {
            // Without location services the scan is not started; the user is sent to the location
            // settings and has to press the button again afterwards.
            AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
            dialog.setCancelable(false);
            dialog.setMessage(R.string.agps_message_location_off);
            dialog.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent settingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(settingIntent);
                    dialog.dismiss();
                }
            });
            dialog.create().show();
            return;
        }
        // The search page is pushed only when the helper reports that scan permission is already
        // available.
        if (AGpsPermissionHelper.requestScanPermission(fragmentActivity)) {

            SearchFragment searchFragment = new SearchFragment();
            requireNavigationFragment().pushFragment(searchFragment,true);
        }
    }

    //分享
    @Override
    protected void onLeftTitleClicked() {
        // Sharing is disabled during the guide; this override replaces the base class's pop-out
        // behaviour for the left button.
        if (!isGuide)
        {
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.onShareAction();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes each registration made in `onResume`, with the same keys, so the singletons hold
        // no reference to a paused fragment.
        BHUartBinder.getInstance().cancelObserveConnectionState(this);
        getDataManager().removeObserver(this, "BHDataManager:todayTotalInfo");
        getDataManager().removeObserver(this, "SleepAction");

        requireContext().unregisterReceiver(dateChangedReceiver);
    }

    @Override
    public void observeValue(Object value, String immutableKey, String notificationName) {
        // Live updates are applied only while today is selected; the value is today's total, so
        // `dateString` is not needed.
        if(notificationName.equals("com.davergame.util.jkvo.kvo.did.change") && immutableKey.equals("BHDataManager:todayTotalInfo") && dateSelectionBar.isTodaySelected()){
            setSportData(value,null);
        }

    }

    /**
     * Accepts either a `BHTotalSportInfo` or a `SportTotal`, depending on `S_Tools.is_S_OR_Z`; a
     * value of the other type throws `ClassCastException`. Null leaves every figure at 0, which
     * clears the cells. For the second model, `dateString` selects the day for the heart rate,
     * exercise and sleep lookups.
     */
    public void setSportData(Object sportTotal, String dateString){
        BHTotalSportInfo totalSportInfo = null;
        SportTotal s_sportTotal = null;
        int stepNums = 0, calories = 0 , heartRate = 0, exerciseDuration = 0,
                sleepDuration = 0;
        float distance = 0;
        float progress = 0;

        if(S_Tools.is_S_OR_Z){
            totalSportInfo = (BHTotalSportInfo) sportTotal;

            if(totalSportInfo!=null){
                //步数
                stepNums = totalSportInfo.todaySteps;
                //卡路里
                calories = totalSportInfo.todayCalories;

                // Stored in km; `refreshView` converts it to the display unit.
                distance = totalSportInfo.getDistanceInKm();

                //目标完成度
                progress = totalSportInfo.getStepsArchivedPercent
                        (getDataManager().userInfoExtension.getUserInfo().stepsGoal);

                //心率
                heartRate = totalSportInfo.latesHeart;

                //运动
                exerciseDuration = totalSportInfo.todayExerciseMinutes;

                //睡眠
                sleepDuration = totalSportInfo.todaySleepMinutes;

            }
        }else{
            s_sportTotal = (SportTotal)sportTotal;
            // Conversions for this model use integer or float division: 2500 calories gives 2,
            // 3500 distance gives 3.5 km, and 125 s of exercise gives 2 minutes.
            if(s_sportTotal!=null){
                //步数
                stepNums = s_sportTotal.getWalkSteps();

                //卡路里
                calories = s_sportTotal.getCalories()/1000;

                //里程
                distance = s_sportTotal.getDistance()/1000.0f;

                //目标完成度
                progress = BHCalculator.S_calcStepCompletionRate(stepNums);
                //心率
                heartRate = S_DataManager.getInstance().lastOldHeart(dateString);
                //运动总时间(秒转分钟)
                exerciseDuration = S_DataManager.getInstance().getExerciseTotalTime(dateString)/60;
                //睡眠总时间
                sleepDuration = S_DataManager.getInstance().getSleepMinutes(dateString);

            }
        }

        mTotalSportCellModel.stepsNum = stepNums;
        mTotalSportCellModel.calorieNum = calories;
        mTotalSportCellModel.progress  = progress;
        // Only the raw km value is set here; `distanceNum` and its unit are derived in
        // `refreshView`.
        mTotalSportCellModel.distance = distance;

        mHeartRateCellModel.number = heartRate;
        mExerciseCellModel.number = exerciseDuration;
        // Splits total minutes, e.g. 135 gives 2 h and 15 min.
        mSleepSportCellModel.sleepHour = sleepDuration/60;
        mSleepSportCellModel.sleepMinute = sleepDuration%60;

        refreshView();
    }

    /**
     * Converts the stored km distance for display, e.g. 5 km becomes about 3.1 mi when the user
     * profile is imperial, then reloads the table on the UI thread, so callers on background
     * threads can use it.
     */
    public void refreshView(){


        if (getDataManager().userInfoExtension.isImperial()) {

            double mileage = ImperialUtils.kilometer_to_mile(mTotalSportCellModel.distance);
            mTotalSportCellModel.distanceNum = (float)mileage;
            mTotalSportCellModel.distanceUnit = getString(R.string.unit_mile);

        } else {
            mTotalSportCellModel.distanceNum = mTotalSportCellModel.distance;
            mTotalSportCellModel.distanceUnit = getString(R.string.unit_km);
        }

        runOnUiThread(()->mTableView.reload(false,true));

    }

    @Override
    public void onDateSelectionChanged(DateBar bar) {


        // For this data model, today comes from the in-memory total, and past days are read from
        // SQLite off the UI thread.
        if(S_Tools.is_S_OR_Z){
            if (bar.isTodaySelected()) {
                setSportData(getDataManager().todayTotalInfo,null);
            } else {
                // The context is captured before the thread starts so the database helper does not
                // depend on the fragment being attached later.
                Context context = getContext();
                new Thread(() -> {
                    String dateString = BHSQLiteOpenHelper.formatDateStr(bar.getNowDate().getTime());
                    byte[] data = BHSQLiteOpenHelper.getInstance(context).readSportInfo(dateString,"SportTotal");

                    // With no stored row the parsed object stays empty, and `null` is passed on
                    // instead so every cell shows 0.
                    BHTotalSportInfo detailSportInfo = new BHTotalSportInfo();
                    if (data != null) {
                        detailSportInfo.parseWithBytes(data);
                    }
                    // shown on the UI thread, and only while this day is still the one selected
                    runOnUiThread(() -> {
                        if (isAdded() && dateString.equals(BHSQLiteOpenHelper.formatDateStr(bar.getNowDate().getTime()))) {
                            setSportData(data == null ? null : detailSportInfo, null);
                        }
                    });
                }).start();
            }
        }else{
            //显示详细信息
            String dateString = BHSQLiteOpenHelper.formatDateStr(bar.getNowDate().getTime());
            // This lookup runs synchronously on the calling thread, and the same date string is
            // passed on for the per-day lookups in `setSportData`.
            SportTotal sportTotal = S_DataManager.getInstance().getOldSportTotal(dateString);
            setSportData(sportTotal,dateString);
        }
    }



    /**
     * Supplies the table from `mTableViewModel`; view types are layout resource ids, which decide
     * the cell class to inflate.
     */
    class MyDataSource extends UITableViewDataSource{

        @Override
        public int numberOfRowsInSection(UITableView tableView, int section) {
            return mTableViewModel.numberOfRowsInSection(section);
        }

        @Override
        public int viewTypeForCell(UITableView tableView, NSIndexPath indexPath){
            return mTableViewModel.viewTypeAtIndexPath(indexPath);
        }

        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            if (viewType == R.layout.tableviewcell_sport_total){
                return BHTotalSportCell.newInstance(getContext());
            }else if(viewType == R.layout.tableviewcell_sport_default){
                return DefaultSportCell.newInstance(getContext());
            }else if(viewType == R.layout.tableviewcell_sport_sleep){
                return SleepSportCell.newInstance(getContext());
            }

            // Any view type other than the three layouts gets no cell.
            return null;
        }

        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // Cells are bound by index path, so the in-place model updates in `setSportData` show
            // after `reload`.
            cell.setModel(mTableViewModel.cellModelAtIndexPath(indexPath));
        }

        @Override
        public int heightForFooterInSection(UITableView tableView, int section) {
            return -7;
        }

        @Override
        public int heightForHeaderInSection(UITableView tableView, int section) {
            return -7;
        }
    }

    /**
     * Opens a detail page for the tapped row, passing the selected day's epoch millis under
     * `EXTRA_TIME_MILLIES`.
     */
    class MyDelegate extends UITableViewDelegate{

        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            //判断引导页面是否触发
            if (isGuide) {
                return;
            }

            Bundle arg = new Bundle();
            arg.putLong(EXTRA_TIME_MILLIES, dateSelectionBar.getNowDate().getTime());

            // Row indices follow the order in `initViewModels`; rows 0 and 2 both open
            // `SportFragment`.
            if (indexPath.row == 0){
                SportFragment sportFragment = new SportFragment();
                sportFragment.setArguments(arg);
                requireNavigationFragment().pushFragment(sportFragment,true);

            }else if (indexPath.row == 1){
                HeartRateFragment heartRateFragment = new HeartRateFragment();
                heartRateFragment.setArguments(arg);
                requireNavigationFragment().pushFragment(heartRateFragment,true);

            }else if (indexPath.row == 2){

                SportFragment exerciseFragment = new SportFragment();
                exerciseFragment.setArguments(arg);
                requireNavigationFragment().pushFragment(exerciseFragment,true);

            }else if (indexPath.row == 3){

                SleepFragment sleepFragment = new SleepFragment();
                sleepFragment.setArguments(arg);
                requireNavigationFragment().pushFragment(sleepFragment,true);
            }
        }
    }

    @Override
    public void onConnected() {
        // Connection callbacks post to the UI thread because they change title bar views.
        runOnUiThread(()->{
            if (mConnectingDrawable.isRunning()) {
                mConnectingDrawable.stop();
            }
            titleBar.setRightTitleDrawable(getDrawable(R.drawable.ic_watch_white_24dp));
        });
    }

    @Override
    public void onDisconnected() {
        runOnUiThread(()-> {
            if (mConnectingDrawable.isRunning()) {
                mConnectingDrawable.stop();
            }
            titleBar.setRightTitleDrawable(getDrawable(R.drawable.ic_connection_none));
        });
    }

    @Override
    public void onConnecting() {
        runOnUiThread(()-> {
            // Shows and starts the shared animation; `onConnected`/`onDisconnected` stop it only
            // if it is running.
            titleBar.setRightTitleDrawable(mConnectingDrawable);
            mConnectingDrawable.start();
        });

    }

    @Override
    public void onDataChanage(Object data) {
        //运动实时同步
        if(dateSelectionBar.isTodaySelected()){
            // Real-time sync: applied only while today is selected, with today's date string for
            // the per-day lookups.
            setSportData(data,BHSQLiteOpenHelper.formatDateStr(dateSelectionBar.getNowDate().getTime()));
        }
    }

    @Override
    public void receivedNotification(String notificationName, Object data) {}
}
