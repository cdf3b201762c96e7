/*
 * Shows the watch's alarm clocks as a UITableView, plus its schedule reminders when
 * S_Tools.is_S_OR_Z is true, and lets the user add, edit and delete them before they are written
 * back. When is_S_OR_Z is true, rows come from BHDataManager's BHAlarmsInfo, refreshed through the
 * "AlarmsInfo" observer and AlarmsDataController, and are saved as a new BHAlarmsInfo. Otherwise
 * section 0 is built from S_DataManager's AlarmSetting list and saved through S_DataManager's
 * update and send calls. Each section can end with an "add" row whose tag marks whether it is
 * present, and onSectionModelChanged must run after every change to keep that row within the
 * limit. Edits come back from BHClockEditingFragment or BHScheduleEditingFragment as Bundles
 * merged in onFragmentResult, and onFinish writes all rows back.
 */
package com.zaltator.app.fragments.alarms;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.alarms.managers.AlarmClockCell;
import com.zaltator.app.fragments.alarms.managers.AlarmClockCellModel;
import com.zaltator.app.fragments.alarms.managers.AlarmScheduleCell;
import com.zaltator.app.fragments.alarms.managers.AlarmScheduleCellModel;
import com.zaltator.app.fragments.alarms.managers.AlarmsDataController;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.BHAlarmsInfo;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.manager.BHAlarmSet;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.setting.AlarmSetting;
import com.shirajo.ctfit.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements JKVObserver so that observeValue and receivedNotification get the data manager's
 * "AlarmsInfo" changes and saving notices while the fragment is resumed.
 */
public class BHAlarmsFragment extends BaseFragment implements JKVObserver {
    private static final String TAG = "BHAlarmsFragment";

    /**
     * Request codes passed to presentFragmentForResult and echoed back as requestCode in
     * onFragmentResult. 4096 marks the clock editor and 4097 the schedule editor, so the two never
     * collide.
     */
    public static final int ALARM_TYPE_CLOCK = 1 << 12;
    public static final int ALARM_TYPE_SCHEDULE = (1 << 12) + 1;

    // MAX_ALARM_CLOCK = 4, INCLUDE alarm_no_clock
    // S_MAX_ALARM_CLOCK = 5, INCLUDE alarm_no_clock
    public static final int MAX_ALARM_CLOCK = 4;
    /**
     * Limits count the add row too. With MAX_ALARM_CLOCK 4, three entries plus the add row make 4
     * rows and the add row stays. Inserting a fourth entry makes 5 rows, so the add row is removed
     * and four entries remain. S_MAX_ALARM_CLOCK applies the same rule to section 0 when is_S_OR_Z
     * is false, which allows five clocks. MAX_ALARM_CLOCK also limits schedules in section 1.
     */
    public static final int S_MAX_ALARM_CLOCK = 5;

    private UITableView mTableView;
    /**
     * Holds the sections of cell models that MyDataSource reads. Section 0 is clocks; section 1 is
     * schedules and exists only when is_S_OR_Z is true.
     */
    private UITableViewModel mTableViewModel;

    /**
     * Trailing add rows kept across rebuilds. Tag 1 means the model is currently the last cell of
     * its section and tag 0 means it is absent. addScheduleCellModel stays null when is_S_OR_Z is
     * false.
     */
    private UITableViewCellModel addClockCellModel;
    private UITableViewCellModel addScheduleCellModel;

    /**
     * Set on every cell click and read back by the edit callbacks to find the model the editor
     * changed.
     */
    private NSIndexPath mLastSelectedIndexPath;

    /**
     * Created once in onFragmentCreated, started in onResume and stopped in onPause; it reads and
     * saves BHAlarmsInfo.
     */
    private AlarmsDataController mAlarmsDataController;

    /**
     * Cleared by onFragmentResult so the next appearance keeps edits made in the editors instead
     * of rebuilding from stored data. resetAlarmsModelIfNeeds turns it back on for later
     * appearances.
     */
    private boolean needsResetAlarmsModel = true;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_alarms;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        mTableView = findViewById(R.id.fragment_alarms_tableView);
        // initViewModels runs before the data source is attached, so the sections already exist
        // whenever the table queries them.
        initViewModels();
        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(new MyDelegate());

        mTableView.setSwipeDelegate(mSwipeDelegate);
        // Swipe deletion is switched on for the whole table, and mSwipeDelegate.canSwipeForCell
        // then excludes the add rows.
        mTableView.setSwipeActionEnabled(true);
    }

    /**
     * Builds the empty section layout: section 0 always, section 1 only when is_S_OR_Z is true.
     * The add-row models start with tag 0 and are appended later by onSectionModelChanged, not
     * here.
     */
    private void initViewModels() {
        mTableViewModel = new UITableViewModel();

        addClockCellModel = new UITableViewCellModel();
        addClockCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        addClockCellModel.accessoryType = 3;
        addClockCellModel.setTitleText(getText(R.string.alarm_AddClockRemind));
        addClockCellModel.tag = 0;

        if( S_Tools.is_S_OR_Z ){
            addScheduleCellModel = new UITableViewCellModel();
            addScheduleCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
            addScheduleCellModel.accessoryType = 3;
            addScheduleCellModel.setTitleText(getText(R.string.alarm_AddScheduleRemind));
            addScheduleCellModel.tag = 0;
        }

        mTableViewModel.appendNewSectionModel().setSectionHeaderTitle(getString(R.string.settings_alarms_title));
        if( S_Tools.is_S_OR_Z ){
            mTableViewModel.appendNewSectionModel().setSectionHeaderTitle(getString(R.string.settings_alarms_title_schedules));
        }
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();
        // The controller is given this fragment and built only once, so later onFragmentCreated
        // calls reuse it.
        if (mAlarmsDataController == null) {
            mAlarmsDataController = new AlarmsDataController(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each registration here is undone in onPause, so data updates and saving notices only
        // arrive while the fragment is resumed.
        mAlarmsDataController.start();
        getDataManager().addObserverForKey(this, "AlarmsInfo");
        getDataManager().registerNotificationForSavingAlarms(this);
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        resetAlarmsModelIfNeeds();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAlarmsDataController.stop();

        getDataManager().removeObserver(this, "AlarmsInfo");
        getDataManager().unregisterNotificationForSavingAlarms(this);
    }

    /**
     * When the flag is set, rebuilds the list from stored data. On the BHAlarmsInfo path it first
     * shows the cached alarmsInfo and, if the band is connected, asks the controller to read fresh
     * data. Otherwise it rebuilds section 0 from S_DataManager's list. When the flag is clear,
     * which onFragmentResult causes, it only re-arms the flag so edits not yet saved stay on
     * screen.
     */
    private void resetAlarmsModelIfNeeds() {
        if (needsResetAlarmsModel) {
            if( S_Tools.is_S_OR_Z ){
                // 首次进入页面，重新根据已经读取好的数据进行初始化
                updateAlarmsModel(getDataManager().alarmsInfo);

                // 如果当前蓝牙手环已连接，则去重新读取新的提醒数据信息
                if (BHUartBinder.getInstance().isConnected()) {
                    mAlarmsDataController.readAlarmsData();
                }
            }else{
                S_updateAlarmsModel(S_DataManager.getInstance().getAlarmList());
            }
        } else {
            needsResetAlarmsModel = true;
        }
    }

    @Override
    public void observeValue(Object object, String path, String kind) {
        if (isRemoving()) {
            return;
        }
        if (kind.equals("com.davergame.util.jkvo.kvo.did.change") && path.equals("AlarmsInfo")) {
            BHAlarmsInfo info = (BHAlarmsInfo) object;
            runOnUiThread(() -> updateAlarmsModel(info));
        }
    }

    @Override
    public void receivedNotification(String noti, Object object) {
        if (isRemoving()) {
            return;
        }
        // SAVING_ALARMS itself shows nothing; only the failed and success notices raise a toast.
        runOnUiThread(() -> {
            if (noti.equals("SAVING_ALARMS")) {

            } else if (noti.equals("SAVING_ALARMS_FAILED")) {
                Toast.makeText(getContext(), R.string.settings_alarms_saving_failed, Toast.LENGTH_SHORT).show();
            } else if (noti.equals("SAVING_ALARMS_SUCCESS")) {
                Toast.makeText(getContext(), R.string.settings_alarms_saving_success, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rebuilds section 0 from the S_DataManager list and skips entries marked removed. Clearing
     * the section also drops the add row, so its tag is reset to 0 and onSectionModelChanged
     * appends it again if there is room. Only the first week_repeat byte is kept as alarmSet, and
     * no 12-hour flag is set on this path.
     */
    private void S_updateAlarmsModel( List<AlarmSetting> alarm_info )
    {
        mTableViewModel.getSectionModel(0).clear();
        addClockCellModel.tag = 0;
        int size = alarm_info.size();
        for( int i = 0; i < size; i++ )
        {
            AlarmSetting alarm = alarm_info.get( i );
            if(!alarm.isRemoved())
            {
                AlarmClockCellModel alarmModel = new AlarmClockCellModel();
                alarmModel.switchState = alarm.switchState;
                alarmModel.alarmSet = alarm.week_repeat[0];
                // Turns the stored hour and minute into today's date at that time, so the cell and
                // later hourMinuteFromDate work with a Date.
                alarmModel.date = dateFormHourMinute(alarm.hour, alarm.min);
                alarmModel.updateValueText();
                mTableViewModel.getSectionModel(0).addCellModel(alarmModel);
            }
        }

        onSectionModelChanged(0);
        mTableView.reload();
    }

    /**
     * Rebuilds both sections from a BHAlarmsInfo; null input leaves the table untouched. Each kept
     * clock takes enabled from BHAlarmSet.isAlarmEnabled on its alarmSet, and each kept schedule
     * its date, ring and content. Both kinds use the user's 12-hour preference before
     * updateValueText formats them. Section 1 and addScheduleCellModel are used without checks, so
     * this needs the schedule section that only exists when is_S_OR_Z is true.
     */
    private void updateAlarmsModel(BHAlarmsInfo info) {
        if (info == null) {
            return;
        }
        mTableViewModel.getSectionModel(0).clear();
        // Reset because clear removed the add row along with the alarms, so onSectionModelChanged
        // can append it again.
        addClockCellModel.tag = 0;
        int size = info.alarmClocksArray.size();
        for (int i = 0; i < size; i++) {
            BHAlarmsInfo.BHAlarmClockModel clock = info.alarmClocksArray.get(i);
            if (!clock.isRemoved()) {
                AlarmClockCellModel model = new AlarmClockCellModel();
                model.enabled = BHAlarmSet.isAlarmEnabled(clock.alarmSet);
                model.alarmSet = clock.alarmSet;
                Date date = dateFormHourMinute(clock.alarmHour, clock.alarmMinute);
                model.date = date;
                model.alarmContent = clock.getAlarmContentString();
                model.ringSet = clock.alarmRing;
                model.setIs12Hours(BHDataManager.getInstance().userInfoExtension.is12HourSystem());
                model.updateValueText();
                mTableViewModel.getSectionModel(0).addCellModel(model);
            }
        }
        onSectionModelChanged(0);

        mTableViewModel.getSectionModel(1).clear();
        addScheduleCellModel.tag = 0;
        size = info.alarmSchedulesArray.size();
        for (int i = 0; i < size; i++) {
            BHAlarmsInfo.BHAlarmScheduleModel schedule = info.alarmSchedulesArray.get(i);
            if (!schedule.isRemoved()) {
                AlarmScheduleCellModel model = new AlarmScheduleCellModel();
                model.ringSet = schedule.scheduleRing;
                model.scheduleContent = schedule.getScheduleContentString();
                model.date = schedule.getDate();
                model.setIs12Hours(BHDataManager.getInstance().userInfoExtension.is12HourSystem());
                model.updateValueText();
                mTableViewModel.getSectionModel(1).addCellModel(model);
            }
        }
        onSectionModelChanged(1);

        mTableView.reload();
    }

    /**
     * Writes section 0 back through S_DataManager. Each real row becomes an AlarmSetting, and
     * while connected row r is bound through update to the id of entry r of the stored alarm list.
     * For example, with two rows the first two stored entries are updated, updateAlarm(2) is
     * called, and then sendAlarm. With no rows, updateAllAlarm is called instead; when not
     * connected, only a toast is shown.
     */
    private void S_saveAlarms()
    {
        // S 类设备的
        int rows = 0;
        // get all alarm
        {
            // save info
            int section = 0;
            // get the rows
            rows = mTableViewModel.numberOfRowsInSection(section);
            // Leaves out the trailing add row, which is not an alarm.
            if (addClockCellModel.tag == 1)
                rows--;

            List<AlarmSetting> alarm_info = S_DataManager.getInstance().getAlarmList();

            int index_alarm = -1;
            for (int row = 0; row < rows; row++) {
                AlarmSetting alarm = new AlarmSetting();
                AlarmClockCellModel model = (AlarmClockCellModel) mTableViewModel.getSectionModel(section).getCellModel(row);
                int[] time = hourMinuteFromDate(model.date);
                alarm.week_repeat[0] = model.alarmSet;
                alarm.hour = time[0];
                alarm.min = time[1];
                // A zero minute or an off switch state is passed through setToDefault with the
                // field name rather than kept as a plain 0.
                if (alarm.min == 0) {
                    alarm.setToDefault("min");
                }
                alarm.switchState = model.switchState;
                if (alarm.switchState == 0) {
                    alarm.setToDefault( "switchState" );
                }
                // index_alarm always equals row, so the inner loop calls update once, for the
                // stored entry at the same position, and only for rows 0 to 4.
                index_alarm++;

                if (S_DataManager.getInstance().connectOk()) {
                    for (int index = 0; index < S_MAX_ALARM_CLOCK; index++) {
                        if (index < index_alarm) {
                            continue;
                        } else if (index > index_alarm) {
                            break;
                        }else{
                            alarm.update(alarm_info.get( index ).id);
                        }
                    }
                }
            }

            if (S_DataManager.getInstance().connectOk()) {
                if( rows == 0 ){
                    // 告诉设备，取消所有的闹钟信息
                    S_DataManager.getInstance().updateAllAlarm();
                }else{
                    // 告诉设备有新的闹钟在 rows 个
                    S_DataManager.getInstance().updateAlarm(rows);

                }

                // 告诉设备，可以发送闹钟信息
                S_DataManager.getInstance().sendAlarm();
            } else {
                Toast.makeText(getContext(), R.string.device_msg_no_connection, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Copies the visible rows into a new BHAlarmsInfo by position: clock row r fills
     * alarmClocksArray entry r and schedule row r fills alarmSchedulesArray entry r, with the add
     * rows left out. Hours (0 to 23) and minutes (0 to 59) fit the byte casts. The filled info is
     * handed to AlarmsDataController.saveAlarmsData.
     */
    private void saveAlarms() {

        // Paired with the end log to time how long building the info takes.
        Log.d(TAG, "saveAlarms: startTime = " + System.currentTimeMillis());
        BHAlarmsInfo info = new BHAlarmsInfo();
        int rows = 0;
        // get all alarms
        {
            // save clock info
            int section = 0;
            // get the rows
            rows = mTableViewModel.numberOfRowsInSection(section);
            if (addClockCellModel.tag == 1) {
                rows--;
            }

            for (int row = 0; row < rows; row++) {
                AlarmClockCellModel model = (AlarmClockCellModel) mTableViewModel.getSectionModel(section).getCellModel(row);
                int[] time = hourMinuteFromDate(model.date);
                BHAlarmsInfo.BHAlarmClockModel clock = info.alarmClocksArray.get(row);
                clock.alarmSet = model.alarmSet;
                clock.alarmHour = (byte) time[0];
                clock.alarmMinute = (byte) time[1];
                clock.alarmRing = model.ringSet;
                clock.setAlarmContents(model.alarmContent);
            }
        }
        {
            // save schedule info
            int section = 1;
            // get the rows
            rows = mTableViewModel.numberOfRowsInSection(section);
            if (addScheduleCellModel.tag == 1) {
                rows--;
            }

            for (int row = 0; row < rows; row++) {
                AlarmScheduleCellModel model = (AlarmScheduleCellModel) mTableViewModel.getSectionModel(section).getCellModel(row);
                BHAlarmsInfo.BHAlarmScheduleModel schedule = info.alarmSchedulesArray.get(row);
                // Every listed schedule is written with scheduleSet 1.
                schedule.scheduleSet = 1;
                schedule.setDate(model.date);
                schedule.scheduleRing = model.ringSet;
                schedule.setScheduleContentString(model.scheduleContent);
            }
        }
        Log.d(TAG, "saveAlarms: endTime = " + System.currentTimeMillis());
        mAlarmsDataController.saveAlarmsData(info);
    }
    /**
     * Supplies swipe-to-delete. Add rows can't be swiped, the action is labelled with the delete
     * string, and choosing it asks for confirmation before deleteCell runs.
     */
    private final UITableViewDelegate.SwipeDelegate mSwipeDelegate = new UITableViewDelegate.SwipeDelegate() {
        @Override
        public boolean canSwipeForCell(@NonNull UITableView tableView, @NonNull NSIndexPath indexPath) {
            UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
            // Compared by identity; when addScheduleCellModel is null, only the clock add row is
            // excluded.
            if (cellModel == addClockCellModel || cellModel == addScheduleCellModel) {
                return false;
            }
            return true;
        }

        @Override
        public CharSequence titleForDeleteSwipeAction(@NonNull UITableView tableView, @NonNull NSIndexPath indexPath) {
            return getText(R.string.btn_delete);
        }

        @Override
        public void didSelectDeleteSwipeAction(@NonNull UITableView tableView, @NonNull NSIndexPath indexPath) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.alarm_ConfirmToDeleteClock)
                    .setPositiveButton(R.string.btn_sure, (dialog, which) -> deleteCell(indexPath))
                    .setNegativeButton(R.string.btn_cancel, null)
                    .create()
                    .show();
        }
    };

    /**
     * Removes the row's model and reruns onSectionModelChanged so the add row returns once the
     * section drops below its limit. For example, deleting one of four clocks leaves 3 rows, and
     * the add row is appended again. The change reaches the device only when onFinish saves.
     */
    private void deleteCell(NSIndexPath indexPath) {
        if (indexPath != null) {
            mTableViewModel.removeCellModel(indexPath);
            onSectionModelChanged(indexPath.section);
            mTableView.reload();
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onFinish() {
        // Saves with the path matching how the rows were built: saveAlarms when is_S_OR_Z is true,
        // S_saveAlarms otherwise.
        if( S_Tools.is_S_OR_Z )
            saveAlarms();
        else
            S_saveAlarms();
    }

    /**
     * Keeps the add row in step with the row count, which includes the add row itself. The row is
     * appended when the count is below the limit and the row is absent, and removed when the count
     * exceeds the limit while it is present; at exactly the limit nothing changes. Section 0 uses
     * MAX_ALARM_CLOCK or S_MAX_ALARM_CLOCK depending on is_S_OR_Z, and any other section uses
     * MAX_ALARM_CLOCK.
     */
    private void onSectionModelChanged(int section) {
        if (section == 0) {
            int rows = mTableViewModel.numberOfRowsInSection(section);
            if( S_Tools.is_S_OR_Z ){
                // clock 上限是 MAX_ALARM_CLOCK 个
                if (rows < MAX_ALARM_CLOCK && addClockCellModel.tag == 0) {
                    mTableViewModel.getSectionModel(section).addCellModel(addClockCellModel);
                    addClockCellModel.tag = 1;
                }else if( rows > MAX_ALARM_CLOCK && addClockCellModel.tag == 1 ){
                    mTableViewModel.getSectionModel(section).removeCellModel(addClockCellModel);
                    addClockCellModel.tag = 0;
                }
            }else{
                // S_clock 上限是 S_MAX_ALARM_CLOCK 个
                if (rows < S_MAX_ALARM_CLOCK && addClockCellModel.tag == 0) {
                    mTableViewModel.getSectionModel(section).addCellModel(addClockCellModel);
                    addClockCellModel.tag = 1;
                }else if( rows > S_MAX_ALARM_CLOCK && addClockCellModel.tag == 1 ){
                    mTableViewModel.getSectionModel(section).removeCellModel(addClockCellModel);
                    addClockCellModel.tag = 0;
                }
            }

        } else {
            // schedule 上限是 MAX_ALARM_CLOCK 个
            int rows = mTableViewModel.numberOfRowsInSection(section);
            if (rows < MAX_ALARM_CLOCK && addScheduleCellModel.tag == 0) {
                mTableViewModel.getSectionModel(section).addCellModel(addScheduleCellModel);
                addScheduleCellModel.tag = 1;
            }else if( rows > MAX_ALARM_CLOCK && addScheduleCellModel.tag == 1 ){
                mTableViewModel.getSectionModel(section).removeCellModel(addScheduleCellModel);
                addScheduleCellModel.tag = 0;
            }
        }
    }

    /**
     * 前往新增闹钟
     */
    private void gotoAddAlarmClock() {
        // The editor gets only the request code and add mode; its result comes back through
        // onFragmentResult under ALARM_TYPE_CLOCK.
        BHClockEditingFragment fragment = new BHClockEditingFragment();
        fragment.requestCode = ALARM_TYPE_CLOCK;
        fragment.editMode = BHClockEditingFragment.EditModeAdd;
        presentFragmentForResult(ALARM_TYPE_CLOCK, fragment);
    }

    /**
     * 前往编辑闹钟
     */
    private void gotoEditAlarmClock(AlarmClockCellModel model) {
        // Passes the row's current values so the editor starts from them. mLastSelectedIndexPath,
        // set by the click, tells onClockCallback which row to update.
        BHClockEditingFragment fragment = new BHClockEditingFragment();
        fragment.requestCode = ALARM_TYPE_CLOCK;
        fragment.editMode = BHClockEditingFragment.EditModeEdit;
        fragment.alarmSet = model.alarmSet;
        fragment.ringSet = model.ringSet;
        fragment.date = model.date;
        fragment.alarmContent = model.alarmContent;
        presentFragmentForResult(ALARM_TYPE_CLOCK, fragment);
    }

    /**
     * 前往新增日程
     */
    private void gotoAddAlarmSchedule() {
        // Add mode for schedules; the result comes back under ALARM_TYPE_SCHEDULE.
        BHScheduleEditingFragment fragment = new BHScheduleEditingFragment();
        fragment.requestCode = ALARM_TYPE_SCHEDULE;
        fragment.editMode = BHScheduleEditingFragment.EditMode.Add;
        presentFragmentForResult(ALARM_TYPE_SCHEDULE, fragment);
    }

    /**
     * 前往编辑日程
     */
    private void gotoEditAlarmSchedule(AlarmScheduleCellModel model) {
        BHScheduleEditingFragment fragment = new BHScheduleEditingFragment();
        fragment.requestCode = ALARM_TYPE_SCHEDULE;
        fragment.editMode = BHScheduleEditingFragment.EditMode.Edit;
        fragment.ringSet = model.ringSet;
        fragment.date = model.date;
        // The schedule text travels in the editor's alarmContent field and returns under the same
        // Bundle key as for clocks.
        fragment.alarmContent = model.scheduleContent;
        presentFragmentForResult(ALARM_TYPE_SCHEDULE, fragment);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle data) {
        // Cleared even for cancelled results, so the next resetAlarmsModelIfNeeds keeps the
        // current rows instead of rebuilding them. Results with resultCode 0 or no data are
        // ignored, and the request code picks the clock or schedule merge.
        needsResetAlarmsModel = false;
        if (resultCode != 0 && data != null) {
            if (requestCode == ALARM_TYPE_CLOCK) {
                onClockCallback(data);
            } else if (requestCode == ALARM_TYPE_SCHEDULE) {
                onScheduleCallback(data);
            }
        }
    }

    /**
     * Merges a clock editor result read from the Bundle keys. In edit mode the model at
     * mLastSelectedIndexPath is changed in place and only that row is redrawn. In add mode a new
     * model is inserted at rows - 1, just before the add row, which had to be present for the add
     * cell to be tapped; onSectionModelChanged then drops the add row if the limit is passed.
     */
    private void onClockCallback(Bundle data) {

        int editMode = data.getInt("KeyEditMode");
        byte alarmSet = data.getByte("KeyAlarmSet");

        AppUtils.printHexString(alarmSet);

        byte ringSet = data.getByte("KeyRingSet");
        long date = data.getLong("KeyDate");
        String alarmContent = data.getString("KeyAlarmContent");

        AlarmClockCellModel model = null;
        if (editMode == BHClockEditingFragment.EditModeEdit) {
            model = (AlarmClockCellModel) mTableViewModel.cellModelAtIndexPath(mLastSelectedIndexPath);
        } else {
            model = new AlarmClockCellModel();
        }
        model.alarmSet = alarmSet;
        model.ringSet = ringSet;
        model.date = dateFromLongTime(date);
        model.alarmContent = alarmContent;
        model.setIs12Hours(BHDataManager.getInstance().userInfoExtension.is12HourSystem());
        if (!S_Tools.is_S_OR_Z) {
            // S-alarms 根据 alarmSet 判断有效性
            model.enabled = BHAlarmSet.isAlarmEnabled(alarmSet);
            if (model.enabled) {
                model.switchState = 1;
            } else {
                model.switchState = 0;
            }
        }
        model.updateValueText();

        if (editMode == BHClockEditingFragment.EditModeEdit) {
            mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
        } else {
            int section = 0;
            int rows = mTableViewModel.numberOfRowsInSection(section);
            // With two clocks the section holds 3 rows, so the new model goes to index 2 and the
            // add row moves to index 3.
            mTableViewModel.getSectionModel(section).addCellModel(rows - 1, model);
            onSectionModelChanged(section);
            mTableView.reload();
        }
    }

    /**
     * Same merge as onClockCallback, but for section 1. An edit whose selected row has no model is
     * dropped, and no enabled or switch state is set.
     */
    private void onScheduleCallback(Bundle data) {
        int editMode = data.getInt("KeyEditMode");
        byte ringSet = data.getByte("KeyRingSet");
        long date = data.getLong("KeyDate");
        String alarmContent = data.getString("KeyAlarmContent");

        AlarmScheduleCellModel model = null;
        if (editMode == BHScheduleEditingFragment.EditMode.Edit) {
            model = (AlarmScheduleCellModel) mTableViewModel.cellModelAtIndexPath(mLastSelectedIndexPath);
            if (model == null) {
                return;
            }
        } else {
            model = new AlarmScheduleCellModel();
        }
        model.date = dateFromLongTime(date);
        model.setIs12Hours(BHDataManager.getInstance().userInfoExtension.is12HourSystem());
        model.ringSet = ringSet;
        model.scheduleContent = alarmContent;
        model.updateValueText();

        if (editMode == BHScheduleEditingFragment.EditMode.Edit) {
            mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
        } else {
            int section = 1;
            int rows = mTableViewModel.numberOfRowsInSection(section);
            mTableViewModel.getSectionModel(section).addCellModel(rows - 1, model);
            onSectionModelChanged(section);
            mTableView.reload();
        }
    }

    private Date dateFromLongTime(long time) {
        // Turns the editor's epoch milliseconds back into a Date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.getTime();
    }

    private Date dateFormHourMinute(int hour, int minute) {
        // Starts from the current time, so the date, seconds and milliseconds are today's; only
        // hour and minute carry meaning. For example, (7, 30) gives today at 07:30.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    /**
     * Inverse of dateFormHourMinute, reading hour of day (0 to 23) and minute; a 07:30 Date gives
     * {7, 30}.
     */
    private int[] hourMinuteFromDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int[] time = new int[2];
        time[0] = calendar.get(Calendar.HOUR_OF_DAY);
        time[1] = calendar.get(Calendar.MINUTE);
        return time;
    }

    /**
     * Feeds the table straight from mTableViewModel, so model changes show after reload or
     * reloadRowAtIndexPath.
     */
    class MyDataSource extends UITableViewDataSource {

        @Override
        public int numberOfSections(@NonNull UITableView tableView) {
            return mTableViewModel.numberOfSections();
        }

        @Override
        public int numberOfRowsInSection(@NonNull UITableView tableView, int section) {
            return mTableViewModel.numberOfRowsInSection(section);
        }

        @Override
        public int viewTypeForCell(@NonNull UITableView tableView, @NonNull NSIndexPath indexPath) {
            return mTableViewModel.viewTypeAtIndexPath(indexPath);
        }

        @Nullable
        @Override
        public CharSequence titleForHeaderInSection(@NonNull UITableView tableView, int section) {
            return mTableViewModel.titleForHeaderInSection(section);
        }

        @Nullable
        @Override
        public CharSequence titleForFooterInSection(@NonNull UITableView tableView, int section) {
            return mTableViewModel.titleForFooterInSection(section);
        }

        @NonNull
        @Override
        public UITableViewCell createTableViewCell(@NonNull UITableView tableView, int viewType) {
            // View types equal to the alarm cell layout ids get the custom clock and schedule
            // cells. Any other type, such as the add rows' VIEW_TYPE_VALUE1, gets a generic cell
            // whose title uses the alarm font color.
            if (viewType == R.layout.tableviewcell_alarm_clock) {
                return AlarmClockCell.newInstance(getContext());
            }
            if (viewType == R.layout.tableviewcell_alarm_schedule) {
                return AlarmScheduleCell.newInstance(getContext());
            }

            UITableViewCell cell = new UITableViewCell(getContext(), viewType);
            if (cell.getTitleTextView() != null) {
                cell.getTitleTextView().setTextColor(getColor(R.color.font_color_of_alarm_clock));
            }
            return cell;
        }

        @Override
        public void onBindTableViewCell(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
            // Binds whatever model sits at the path, so a reused cell shows the data of the row it
            // now displays.
            cell.setModel(mTableViewModel.cellModelAtIndexPath(indexPath));
        }

    }

    class MyDelegate extends UITableViewDelegate {
        @Override
        public void onTableViewCellClicked(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
            // Stored before the null check so the edit callbacks can find this row when the editor
            // returns.
            mLastSelectedIndexPath = indexPath;
            UITableViewCellModel model = mTableViewModel.cellModelAtIndexPath(indexPath);
            if (model == null) {
                return;
            }
            // Section 0 is clocks and any other section is schedules. The add row opens the editor
            // in add mode; any other row opens it in edit mode with its cast model.
            if (indexPath.section == 0) {
                if (model == addClockCellModel) {
                    gotoAddAlarmClock();
                } else {
                    gotoEditAlarmClock((AlarmClockCellModel) model);
                }
            } else {
                if (model == addScheduleCellModel) {
                    gotoAddAlarmSchedule();
                } else {
                    gotoEditAlarmSchedule((AlarmScheduleCellModel) model);
                }
            }
        }

        @Override
        public boolean onTableViewCellLongClicked(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
            final int section = indexPath.section;
            // A long press offers the same confirmed delete as the swipe action, only on swipeable
            // rows. The base class result is still returned after the dialog is shown.
            if (!mSwipeDelegate.canSwipeForCell(tableView, indexPath)) return false;
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.alarm_ConfirmToDeleteClock)
                    .setPositiveButton(R.string.btn_sure, (dialog, which) -> deleteCell(indexPath))
                    .setNegativeButton(R.string.btn_cancel, null)
                    .create()
                    .show();
            return super.onTableViewCellLongClicked(tableView, cell, indexPath);
        }

        @Override
        public boolean shouldSelectCellAtIndexPath(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
            // This and the remaining overrides only defer to UITableViewDelegate; tap handling is
            // in onTableViewCellClicked.
            return super.shouldSelectCellAtIndexPath(tableView, cell, indexPath);
        }

        @Override
        public void onTableViewCellSelected(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
            super.onTableViewCellSelected(tableView, cell, indexPath);
        }

        @Override
        public void onTableViewCellDeselected(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
            super.onTableViewCellDeselected(tableView, cell, indexPath);
        }

        @Override
        public void onAccessoryViewClicked(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
            super.onAccessoryViewClicked(tableView, cell, indexPath);
        }
    }

}
