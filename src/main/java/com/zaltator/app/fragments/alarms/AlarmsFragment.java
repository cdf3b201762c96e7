/*
 * Lets the user view and edit four fixed alarm clocks and up to four dated schedules, then sends
 * them all back to the device through AlarmsDelegate when the fragment finishes. The table model
 * has section 0 for the clocks, built once when the view is created, and an optional section 1 for
 * schedules that is created lazily and removed when it empties. Picking a calendar date adds a
 * schedule and opens AlarmEditorFragment for it, and unpicking one asks to delete it. Device data
 * arrives in onAlarmsUpdated, which overwrites the clocks and rebuilds the schedules. saveAlarms
 * copies the models back into a fresh BHAlarmsInfo.
 */
package com.zaltator.app.fragments.alarms;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import app.ralnovan.assistant.actionsheet.ActionHandler;
import app.ralnovan.assistant.actionsheet.ActionSheet;
import app.ralnovan.assistant.actionsheet.AlertAction;
import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.TableViewDataSourceAdapter;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.cells.AlarmCell;
import com.zaltator.app.cells.AlarmCellModel;
import com.zaltator.app.cells.ScheduleCell;
import com.zaltator.app.cells.ScheduleCellModel;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.editor.AlarmEditorFragment;
import com.zaltator.app.fragments.editor.AlarmEditorView;
import com.zaltator.app.managers.AlarmsDelegate;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.app.utils.CalendarUtils;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.BHAlarmsInfo;
import com.zaltator.protocol.manager.BHAlarmSet;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.shirajo.ctfit.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmsFragment extends BaseFragment implements AlarmsDelegate.AlarmsCallback, OnDateSelectedListener {

    /**
     * Calendar selection mirrors the schedule rows: each schedule's day stays selected, so
     * selecting adds a schedule and deselecting removes one.
     */
    private MaterialCalendarView mCalendarView;
    private UITableView mTableView;

    /**
     * Shared by the data source adapter and every add, remove and update path, so any change to
     * its sections must be followed by mTableView.reload().
     */
    private UITableViewModel mTableViewModel = new UITableViewModel();
    /**
     * Cached handle to section 1. Null means no schedule section exists, and removeSchedule and
     * onAlarmsUpdated reset it to null whenever they drop that section.
     */
    private UITableViewSectionModel mScheduleSectionModel;

    private AlarmsDelegate mAlarmsDelegate;
    /**
     * Row to redraw when the editor returns RESULT_OK. It is set by a cell click or by addSchedule
     * before the editor opens.
     */
    private NSIndexPath mLastIndexPath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance, before any view exists, so onViewAppeared can start it
        // and onFinish can save through it.
        mAlarmsDelegate = new AlarmsDelegate(this, this);
    }

    @Override
    protected void onNavigationBarCreated(@NonNull NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setTitle(R.string.settings_alarms);
        Drawable shareDrawable = getResources().getDrawable(R.drawable.btn_action_share);
        navigationBar.setRightButtonDrawable(shareDrawable);
        // The share button forwards to whichever host activity class the AppUtils flag selects. If
        // the activity is not of that class, the click does nothing.
        navigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (AppUtils.isSwatch) {
                    if (activity instanceof MainActivity2) {
                        ((MainActivity2) activity).onShareAction();
                    }
                } else {
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).onShareAction();
                    }
                }
            }
        });
        navigationBar.setFillStatusBar(true);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        mCalendarView = findViewById(R.id.alarmFragment_calendarView);
        mTableView = findViewById(R.id.alarmFragment_tableView);
        mTableView.setSectionHeaderSeparatorEnable(false);
        mTableView.setSectionFooterSeparatorEnable(false);

        Calendar calendar = Calendar.getInstance();
        // Upper bound for selectable dates is three months from now, and the lower bound is the
        // current moment, so past days cannot be picked.
        calendar.add(Calendar.MONTH, 3);
        Date max = calendar.getTime();

        // Setup Date Calendar
        mCalendarView.setSelectionMode(2);
        mCalendarView.setWeekDayLabels(CalendarUtils.SHORT_WEEK_SYMBOLS);
        mCalendarView.state().edit()
                .setMinimumDate(new Date())
                .setMaximumDate(max)
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit();
        // From here on, both user taps and programmatic setDateSelected calls in this class affect
        // schedules, so the listener is attached only after the date limits are committed.
        mCalendarView.setOnDateChangedListener(this);

        // Must run before the data source is set, because the adapter reads mTableViewModel and
        // section 0 has to exist as the clock section.
        onCreateTableViewModel();

        mTableView.setTableViewDataSource(onCreateDataSource());
        mTableView.setTableViewDelegate(onCreateTableViewDelegate());
    }


    /**
     * Appends the clock section as section 0 with four placeholder rows at 00:00 and an empty
     * label. onAlarmsUpdated and saveAlarms later index rows 0 to 3 of it, so the count here must
     * match their loops.
     */
    private void onCreateTableViewModel() {
        final int ALARM_COUNT = 4;

        UITableViewSectionModel alarmSectionModel = mTableViewModel.appendNewSectionModel();
        alarmSectionModel.setSectionHeaderTitle(this.getText(R.string.settings_alarms_title));
        for (int i = 0; i < ALARM_COUNT; i++) {
            AlarmCellModel alarmCellModel = new AlarmCellModel();
            alarmCellModel.time = CalendarUtils.dateFromHourMinute(0, 0);
            alarmCellModel.alarmLabel = "";
            alarmCellModel.alarmSet = 33;
            alarmSectionModel.addCellModel(alarmCellModel);
        }
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        if (getSupportNavigationBar() != null) {
            // Calls setCenterTitle on the support navigation bar, which may be absent.
            getSupportNavigationBar().setCenterTitle(R.string.settings_alarms);
        }

        // The delegate is started first, and the update request waits 500 ms on the content view's
        // queue, so requestUpdate runs after onStart has returned.
        mAlarmsDelegate.onStart();
        mContentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAlarmsDelegate.requestUpdate();
            }
        }, 500L); // 500ms

    }

    @Override
    protected void onViewDisappeared() {
        super.onViewDisappeared();
        // Pairs with onStart in onViewAppeared, so the delegate runs only while the view is
        // visible.
        mAlarmsDelegate.onStop();
    }

    @Override
    protected void onFinish() {
        // Saving happens before the base class finishes, while the table model still holds the
        // user's edits.
        saveAlarms();
        super.onFinish();
    }

    /*
     * Calendar and Schedules
     * */
    private UITableViewSectionModel getScheduleSectionModel() {
        // Appending only works as section 1 because section 0 always exists and any earlier
        // section 1 was removed before the field was nulled.
        if (mScheduleSectionModel == null) {
            mScheduleSectionModel = mTableViewModel.appendNewSectionModel();
            mScheduleSectionModel.setSectionHeaderTitle(this.getText(R.string.settings_alarms_title_schedules));
        }
        return mScheduleSectionModel;
    }

    /**
     * New schedules start enabled with empty content. ringSet uses the same starting value as the
     * placeholder clocks.
     */
    private ScheduleCellModel createScheduleCellModel(Date scheduleDate) {
        ScheduleCellModel scheduleCellModel = new ScheduleCellModel();
        scheduleCellModel.scheduleEnabled = true;
        scheduleCellModel.scheduleDate = scheduleDate;
        scheduleCellModel.scheduleContent = "";
        scheduleCellModel.ringSet = 33;
        return scheduleCellModel;
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        if (selected) {

            // Disconnected or full states undo the tap by deselecting the date, so the calendar
            // never shows a day without a matching row.
            if (shouldAddSchedule()) {
                if (BHUartBinder.getInstance().isConnected()) {
                    addSchedule(date.getDate());
                } else {
                    widget.setDateSelected(date, false);
                    Toast.makeText(getContext(), R.string.please_connect_device, Toast.LENGTH_SHORT).show();
                }
            } else {
                widget.setDateSelected(date, false);
            }

        } else {
            Date goalDate = date.getDate();
            // Deselection does not remove the row at once. The action sheet below decides, and
            // cancel selects the day again.
            shouldRemoveSchedule(goalDate);
        }
    }

    /**
     * True when there is no schedule section yet, or it has fewer than four rows. For example,
     * with sections {clocks, 4 schedules}, numberOfSections is 2 and section 1 has 4 rows, so the
     * result is false and the new date is deselected.
     */
    private boolean shouldAddSchedule() {
        return mTableViewModel.numberOfSections() < 2 || mTableViewModel.numberOfRowsInSection(1) < 4;
    }

    private void addSchedule(Date date) {
        final ScheduleCellModel scheduleCellModel = createScheduleCellModel(date);
        getScheduleSectionModel().addCellModel(scheduleCellModel);
        // Reloads at once so the new row exists before the scrolls and the editor launch below.
        mTableView.reload();

        // scrollToBottom
        scrollToBottom();
        // Scrolls a second time after 300 ms, because the first scroll uses the table's bottom
        // before the reloaded layout has grown.
        mTableView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToBottom();
            }
        }, 300L);

        mTableView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The new row is always the last one in section 1. With two existing schedules it
                // becomes row 2, so the path is (1, 2) and a RESULT_OK from the editor redraws
                // exactly that row.
                mLastIndexPath = new NSIndexPath(1, getScheduleSectionModel().numOfRows() - 1);
                gotoAlarmEditor(scheduleCellModel);
            }
        }, 400L);
    }

    private void shouldRemoveSchedule(final Date date) {
        ActionSheet actionSheet = new ActionSheet(requireContext());
        actionSheet.setMessage(R.string.settings_alarms_confirm_to_delete);
        actionSheet.addAlertAction(AlertAction.defaultAction(R.string.btn_sure, new ActionHandler() {
            @Override
            public void onActionClicked(@NonNull ActionSheet sheet, @NonNull AlertAction action) {
                // Connection is checked when the user confirms, not when the date is deselected,
                // because the sheet can stay open for some time.
                if (BHUartBinder.getInstance().isConnected()) {
                    removeSchedule(date);
                } else {
                    Toast.makeText(getContext(), R.string.please_connect_device, Toast.LENGTH_SHORT).show();
                }
            }
        }));
        actionSheet.addAlertAction(AlertAction.cancelAction(R.string.openshare_btn_cancel, new ActionHandler() {
            @Override
            public void onActionClicked(@NonNull ActionSheet sheet, @NonNull AlertAction action) {
                // reselect this date
                mCalendarView.setDateSelected(date, true);
            }
        }));
        actionSheet.show(true);
    }

    /**
     * Formats with the default locale and no explicit time zone, so hour 21 and minute 5 give a
     * string ending in "21:05".
     */
    public String DateTime(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simpleDateFormat.format(date);
    }

    /**
     * Matching is by calendar day, not exact time, so a schedule at 08:30 is removed by
     * deselecting its day. Only the first match is removed.
     */
    private void removeSchedule(Date date) {

        if (mScheduleSectionModel != null) {
            for (int i = 0; i < mScheduleSectionModel.numOfRows(); i++) {
                ScheduleCellModel cellModel = (ScheduleCellModel) mScheduleSectionModel.getCellModel(i);
                if (CalendarDay.from(cellModel.scheduleDate).equals(CalendarDay.from(date))) {
                    mScheduleSectionModel.removeCellModel(i);
                    break;
                }
            }

            // Remove section if there is no any schedule.
            if (mScheduleSectionModel.numOfRows() == 0) {
                // Once the last schedule is deleted, the empty section is dropped and the cache is
                // cleared, so the next add rebuilds section 1 with its header.
                mTableViewModel.removeSectionModel(1);
                mScheduleSectionModel = null;
            }

            // reload table view
            mTableView.reload();
            scrollToBottom();
        }
    }

    /**
     * Works only when the fragment's root view is a NestedScrollView, and scrolls so the table's
     * bottom edge is in view. Otherwise it does nothing.
     */
    private void scrollToBottom() {

        if (getView() != null) {
            View view = getView();
            if (view instanceof NestedScrollView) {
                NestedScrollView scrollView = (NestedScrollView) view;
                scrollView.smoothScrollTo(0, mTableView.getBottom());
            }
        }
    }

    /*
     * UITableView Delegate
     * */
    private UITableViewDataSource onCreateDataSource() {
        // Maps the two custom cell layouts to their cell classes, and other layout ids fall back
        // to the adapter's default.
        return new TableViewDataSourceAdapter(mTableViewModel) {
            @Override
            public UITableViewCell createTableViewCell(UITableView tableView, int layoutId) {
                if (layoutId == R.layout.cell_alarms_clock) {
                    return AlarmCell.newInstance(getContext());
                } else if (layoutId == R.layout.cell_alarms_schedule) {
                    return ScheduleCell.newInstance(getContext());
                }
                return super.createTableViewCell(tableView, layoutId);
            }
        };
    }

    private UITableViewDelegate onCreateTableViewDelegate() {
        return new UITableViewDelegate() {
            @Override
            public void onTableViewCellClicked(UITableView tableView, UITableViewCell tableViewCell, NSIndexPath indexPath) {
                // Recorded even when disconnected, so the path always names the last row tapped.
                mLastIndexPath = indexPath;
                if (BHUartBinder.getInstance().isConnected()) {
                    // Section 0 rows open the clock editor with their row index. Any other section
                    // is treated as the schedule section.
                    if (indexPath.section == 0) {
                        gotoAlarmEditor((AlarmCellModel) mTableViewModel.cellModelAtIndexPath(indexPath), indexPath.row, true);
                    } else {
                        gotoAlarmEditor((ScheduleCellModel) mTableViewModel.cellModelAtIndexPath(indexPath));
                    }
                } else {
                    Toast.makeText(getContext(), R.string.please_connect_device, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public boolean onTableViewCellLongClicked(UITableView tableView, UITableViewCell tableViewCell, NSIndexPath indexPath) {
                return super.onTableViewCellLongClicked(tableView, tableViewCell, indexPath);
            }
        };
    }

    /**
     * Both editor variants use request code 1, and onFragmentResult ignores the code, so results
     * are told apart only by mLastIndexPath.
     */
    private void gotoAlarmEditor(AlarmCellModel alarmCellModel, int row, boolean isAlarmSection) {
        AlarmEditorFragment fragment = new AlarmEditorFragment();
        fragment.setRowAndSect(row, isAlarmSection);
        fragment.alarmEditorModel = new AlarmEditorView.AlarmEditorModel(alarmCellModel);
        fragment.showForResult(1, this);
    }

    private void gotoAlarmEditor(ScheduleCellModel scheduleCellModel) {
        AlarmEditorFragment fragment = new AlarmEditorFragment();
        // Schedules pass row -1 and false, because their editor works from the model alone and not
        // from a clock position.
        fragment.setRowAndSect(-1, false);
        fragment.alarmEditorModel = new AlarmEditorView.AlarmEditorModel(scheduleCellModel);
        fragment.showForResult(1, this);
    }


    @Override
    public void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle data) {
      // Only RESULT_OK triggers a redraw of the last row, and any other result leaves the table as
      // it is.
      switch (resultCode) {
          case Activity.RESULT_OK:
              if (mLastIndexPath != null) {
                  mTableView.reloadRowAtIndexPath(mLastIndexPath);
              }
              break;
      }
    }

    /*
     * AlarmDelegate Callback
     * */
    @Override
    public void onAlarmsUpdated(BHAlarmsInfo alarmsInfo) {
        if (alarmsInfo == null) {
            return;
        }

        // Alarm Clock
        for (int i = 0; i < 4; i++) {
            // Reads exactly four clocks by index, matching the four placeholder rows in section 0.
            BHAlarmsInfo.BHAlarmClockModel clockModel = alarmsInfo.alarmClocksArray.get(i);
            AlarmCellModel cellModel = (AlarmCellModel) mTableViewModel.cellModelForRowInSection(0, i);
            cellModel.setAlarmEnabled(BHAlarmSet.isAlarmEnabled(clockModel.alarmSet));
            cellModel.time = CalendarUtils.dateFromHourMinute(clockModel.alarmHour, clockModel.alarmMinute);
            cellModel.alarmLabel = clockModel.getAlarmContentString();
            cellModel.alarmSet = clockModel.alarmSet;
            cellModel.ringSet = clockModel.alarmRing;
        }

        // Schedules
        if (mScheduleSectionModel != null) {
            // Drops the whole schedule section so the device's list fully replaces the local one
            // instead of adding to it.
            mTableViewModel.removeSectionModel(1);
            mScheduleSectionModel = null;
        }
        for (int i = 0, size = alarmsInfo.alarmSchedulesArray.size(); i < size; i++) {
            BHAlarmsInfo.BHAlarmScheduleModel scheduleModel = alarmsInfo.alarmSchedulesArray.get(i);
            // Skips schedules flagged as removed and any dated before the current moment, so only
            // pending ones get rows and calendar selections.
            if (scheduleModel.isRemoved() || !isDateValid(scheduleModel.getDate())) {
                continue;
            }

            ScheduleCellModel newModel = new ScheduleCellModel();
            newModel.setScheduleEnable(true);
            newModel.scheduleDate = scheduleModel.getDate();
            newModel.ringSet = scheduleModel.scheduleRing;
            newModel.scheduleContent = scheduleModel.getScheduleContentString();

            getScheduleSectionModel().addCellModel(newModel);
            // Selects the day so that deselecting it later routes to the delete confirmation.
            mCalendarView.setDateSelected(newModel.scheduleDate, true);
        }

        // After updating models, refresh views
        mTableView.reload();
    }

    /**
     * Uses compareTo on the full timestamp, so a schedule one minute in the past returns a
     * negative value and is dropped, while one at this exact millisecond is kept.
     */
    private boolean isDateValid(@NonNull Date date) {
        // the schedule date must not be earlier than now
        return date.compareTo(new Date()) >= 0;
    }

    /**
     * Builds a fresh BHAlarmsInfo instead of reusing the last one received. Every clock slot and
     * each schedule slot up to the row count is written from the table, and labels are copied only
     * when non-empty.
     */
    private void saveAlarms() {
        // Construct models
        BHAlarmsInfo alarmsInfo = new BHAlarmsInfo();

        // 1. Alarm Clock Update
        for (int i = 0; i < 4; i++) {
            AlarmCellModel cellModel = (AlarmCellModel) mTableViewModel.cellModelForRowInSection(0, i);
            int[] hourMinute = CalendarUtils.hourMinuteOfDate(cellModel.time);
            BHAlarmsInfo.BHAlarmClockModel clockModel = alarmsInfo.alarmClocksArray.get(i);
            clockModel.alarmSet = cellModel.alarmSet;
            // hourMinuteOfDate gives values such as {7, 45}, which fit in a byte for hours 0 to 23
            // and minutes 0 to 59.
            clockModel.alarmHour = (byte) hourMinute[0];
            clockModel.alarmMinute = (byte) hourMinute[1];
            clockModel.alarmRing = cellModel.ringSet;
            if (!TextUtils.isEmpty(cellModel.alarmLabel)) {
                clockModel.setAlarmContents(cellModel.alarmLabel.toString());
            }
        }

        // 2. Alarm Schedule Update
        if (mTableViewModel.numberOfSections() > 1) {
            int numOfSchedules = getScheduleSectionModel().numOfRows();
            for (int i = 0; i < numOfSchedules; i++) {
                ScheduleCellModel cellModel = (ScheduleCellModel) mTableViewModel.cellModelForRowInSection(1, i);
                BHAlarmsInfo.BHAlarmScheduleModel scheduleModel = alarmsInfo.alarmSchedulesArray.get(i);
                // The enabled flag becomes 1 or 0. Row i of section 1 fills slot i of the new
                // info's schedule list, in table order.
                scheduleModel.scheduleSet = cellModel.isScheduleEnable() ? (byte) 1 : (byte) 0;
                scheduleModel.setDate(cellModel.scheduleDate);
                scheduleModel.scheduleRing = cellModel.ringSet;
                if (!TextUtils.isEmpty(cellModel.scheduleContent)) {
                    scheduleModel.setScheduleContentString(cellModel.scheduleContent.toString());
                }
            }
        }

        // Save alarms data
        mAlarmsDelegate.saveAlarmsData(alarmsInfo);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_alarms;
    }

    @Override
    public boolean onBackPressed() {
        // Always reports the back press as consumed by this fragment.
        return true;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }
}
