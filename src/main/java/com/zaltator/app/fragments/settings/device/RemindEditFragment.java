/*
 * Builds an edit screen for one reminder from the ReminderCellModel passed in, then writes the
 * edits back into that same model. initViewModels reads the model into a master switch, an
 * optional vibration-type row, an optional second switch, an optional interval picker and a
 * start/end time section, choosing rows by S_Tools.is_S_OR_Z, the cell id and the device version
 * string. Tapping the vibration row opens RingEditFragment with request code 7, and
 * onFragmentResult stores the returned byte in ringSet. callback copies each shown control back
 * into remindCellModel under the same conditions that created it, so remindCellModel must be set
 * before the fragment builds its views.
 */
package com.zaltator.app.fragments.settings.device;

import android.os.Bundle;

import androidx.annotation.Nullable;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCell;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.cells.PickerCellModel;
import com.zaltator.app.cells.PickerTableViewCell;
import com.zaltator.app.cells.TimePickerCellModel;
import com.zaltator.app.fragments.alarms.EditTableViewFragment;
import com.zaltator.app.fragments.alarms.RingEditFragment;
import com.zaltator.app.fragments.editor.ReminderCellModel;
import com.zaltator.app.fragments.settings.SportSettingsFragment;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.app.utils.CalendarUtils;
import com.zaltator.app.utils.SettingUtils;
import com.zaltator.protocol.s.S_Tools;
import com.shirajo.ctfit.R;

/**
 * 通用的管家提醒编辑界面
 * <p>
 * 编辑项:总开关、起始时间、结束时间、起振时间间隔、振动类型
 */
public class RemindEditFragment extends EditTableViewFragment {
    /**
     * Both input and output: initTitleBar and initViewModels read it, and callback overwrites its
     * fields in place. It must be non-null before initViewModels, which reads ringSet from it
     * without a check.
     */
    public ReminderCellModel remindCellModel;
    /**
     * Passed to AppUtils.isFunction with 4 both when deciding to add the interval picker and when
     * reading it back, so it must be set before initViewModels for the two checks to agree.
     */
    public String deviceVersionHigh = "00000000";
    private SwitchTableViewCellModel switchCellModel;
    private TimePickerCellModel startTimeCellModel;
    private TimePickerCellModel endTimeCellModel;
    private UITableViewCellModel ringCellModel;
    /**
     * Working copy of the vibration type: loaded from remindCellModel, replaced by
     * RingEditFragment's result, and copied back only in callback, so the model changes only when
     * callback runs.
     */
    private byte ringSet;
    /**
     * Interval values in picker row order; the picker options are built from this array and
     * callback maps the selected row back by index, e.g. row 2 gives 120, so both sides depend on
     * this order.
     */
    private int[] mVibrationTypes = {30, 60, 120, 180};
    private PickerCellModel mPickerCellModel;

    private SwitchTableViewCellModel AaronLiSwitchCellModel;

    /**
     * Remembered on every click so onFragmentResult can reload the row that opened the ring
     * editor.
     */
    private NSIndexPath mLastSelectedIndexPath;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        if (titleBar != null && remindCellModel != null) {
            titleBar.setMainTitleText(remindCellModel.getTitleText());
        }
    }

    @Override
    protected void initViewModels() {
        super.initViewModels();
        ringSet = remindCellModel.ringSet;

        // Section 0 always holds the master switch, which is why MyDelegate finds the vibration
        // row at section 1.
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel(); {
            switchCellModel = new SwitchTableViewCellModel();
            switchCellModel.setTitleText(getText(R.string.all_TurnOnOff));
            switchCellModel.checked = remindCellModel.enabled;
            sectionModel.addCellModel(switchCellModel);
        }
        // Only in this mode is section 1 the vibration-type row that MyDelegate opens on tap; in
        // the other mode section 1 holds the second switch and taps on it do nothing.
        if(S_Tools.is_S_OR_Z){
            sectionModel = mTableViewModel.appendNewSectionModel(); {
                ringCellModel = new UITableViewCellModel();
                ringCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
                ringCellModel.accessoryType = 3;
                ringCellModel.setTitleText(getText(R.string.vibration_type));
                ringCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));
                sectionModel.addCellModel(ringCellModel);
            }
        }

        if(!S_Tools.is_S_OR_Z){
            sectionModel = mTableViewModel.appendNewSectionModel(); {
                // This footer text reaches the screen through
                // MyDataSource.titleForFooterInSection.
                sectionModel.setSectionFooterTitle(getText(R.string.sedentary_disturbance_time));
                AaronLiSwitchCellModel = new SwitchTableViewCellModel();
                AaronLiSwitchCellModel.setTitleText(getText(R.string.sedentary_disturbance_on_off));
                AaronLiSwitchCellModel.checked = remindCellModel.isAaronLi;
                sectionModel.addCellModel(AaronLiSwitchCellModel);
            }

        }


        // 久坐提醒:起振时间间隔
        if(S_Tools.is_S_OR_Z && remindCellModel.getCellId() == SportSettingsFragment.CELL_ID_SEDENTARY){
            // The picker only exists for the sedentary reminder in is_S_OR_Z mode on devices
            // passing this check; callback repeats the identical condition before reading
            // mPickerCellModel, which stays null otherwise.
            if(AppUtils.isFunction(deviceVersionHigh, 4)){
                sectionModel = mTableViewModel.appendNewSectionModel();
                {

                    String[] vibrationTypes = SettingUtils.getVibrationTypeOptions(getContext(), mVibrationTypes);
                    mPickerCellModel = new PickerCellModel();
                    mPickerCellModel.setTitleText(getText(R.string.settings_interval_time));
                    mPickerCellModel.optionsArray = new String[][] {vibrationTypes};
                    // The stored interval is turned into its display name so setSelectedValues can
                    // match it against the option strings built from mVibrationTypes.
                    String selected = SettingUtils.parseVibrationTypeName(getContext(), remindCellModel.sedentaryInterval).toString();
                    mPickerCellModel.detailSuffix = remindCellModel.hourUnit;
                    mPickerCellModel.setSelectedValues(new String[] {selected});
                    mPickerCellModel.detailMode = PickerCellModel.DetailModeAppend;
                    sectionModel.addCellModel(mPickerCellModel);
                }
            }
        }

        UITableViewSectionModel timeSectionModel = mTableViewModel.appendNewSectionModel(); {
            timeSectionModel.setSectionHeaderTitle(getString(R.string.settings_notification_period));

            startTimeCellModel = new TimePickerCellModel();
            startTimeCellModel.setTitleText(getText(R.string.all_StartTime));
            // In is_S_OR_Z mode the start minute is fixed at 0 and the end minute at 59, e.g.
            // startHour 8 and endHour 22 show 08:00 to 22:59, and callback reads back only the
            // hours; in the other mode the stored minutes are shown and saved.
            if(S_Tools.is_S_OR_Z){
                startTimeCellModel.setBlockMinute(0);
                startTimeCellModel.setDate(CalendarUtils.dateFromHour(remindCellModel.startHour, 0));
            }else{
                startTimeCellModel.setDate(CalendarUtils.dateFromHour(remindCellModel.startHour, remindCellModel.startMinue));
            }
            startTimeCellModel.setIs12Hours(remindCellModel.isIs12Hours());
            timeSectionModel.addCellModel(startTimeCellModel);

            endTimeCellModel = new TimePickerCellModel();
            endTimeCellModel.setTitleText(getText(R.string.all_EndTime));
            if(S_Tools.is_S_OR_Z){
                endTimeCellModel.setBlockMinute(59);
                endTimeCellModel.setDate(CalendarUtils.dateFromHour(remindCellModel.endHour, 59));
            }else{
                endTimeCellModel.setDate(CalendarUtils.dateFromHour(remindCellModel.endHour, remindCellModel.endMinuse));
            }
            endTimeCellModel.setIs12Hours(remindCellModel.isIs12Hours());
            timeSectionModel.addCellModel(endTimeCellModel);

        }
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();
        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(new MyDelegate());
    }

    @Override
    protected void callback() {
        // Fields common to both modes are copied first; hours come from the picker dates, while
        // minutes are copied only in the non-is_S_OR_Z branch.
        remindCellModel.enabled = switchCellModel.checked;
        remindCellModel.ringSet = ringSet;
        remindCellModel.startHour = CalendarUtils.hourFromDate(startTimeCellModel.getDate());
        remindCellModel.endHour = CalendarUtils.hourFromDate(endTimeCellModel.getDate());
        if(S_Tools.is_S_OR_Z){
            if(remindCellModel.getCellId() == SportSettingsFragment.CELL_ID_SEDENTARY && AppUtils.isFunction(deviceVersionHigh, 4)) {
                // The picker has one column, so selectedRows[0] is its row, and indexing
                // mVibrationTypes with it restores the stored interval value.
                int row = mPickerCellModel.selectedRows[0];
                remindCellModel.sedentaryInterval = mVibrationTypes[row];
            }

            // This branch refreshes the display text with updateValueText; the other branch uses
            // S_updateValueText instead.
            remindCellModel.updateValueText();
        }else{
            // AaronLiSwitchCellModel only exists when is_S_OR_Z is false, which is exactly this
            // branch.
            remindCellModel.isAaronLi = AaronLiSwitchCellModel.checked;
            remindCellModel.startMinue = CalendarUtils.minuesFromDate(startTimeCellModel.getDate());
            remindCellModel.endMinuse = CalendarUtils.minuesFromDate(endTimeCellModel.getDate());
            remindCellModel.S_updateValueText();
        }
        // -1 is the same result code that onFragmentResult below accepts as success.
        setResult(-1);
    }

    private void gotoRingEdit() {
        RingEditFragment editFragment = new RingEditFragment();
        // Request code 7 is what onFragmentResult matches; the current ringSet is handed over so
        // the editor opens on it.
        editFragment.requestCode = 7;
        editFragment.ringSet = ringSet;
        presentFragmentForResult(7, editFragment);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle data) {
        // Only a -1 result that carries extras is applied; anything else leaves ringSet and the
        // row unchanged.
        if (resultCode == -1 && data != null) {
            if (requestCode == 7) {
                ringSet = data.getByte("EXTRA_RINGSET");
                ringCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));
                // mLastSelectedIndexPath is the ring row here, because only a tap on section 1 row
                // 0 opens the ring editor.
                mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
            }
        }
    }

    class MyDataSource extends MTableViewDataSource {
        @Override
        public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForHeaderInSection(section);
        }

        @Override
        public CharSequence titleForFooterInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForFooterInSection(section);
        }

        /**
         * Switch and picker rows need their own cell classes; every other view type, such as the
         * value rows, falls back to the parent data source.
         */
        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            if (viewType == SwitchTableViewCell.VIEW_TYPE) {
                return new SwitchTableViewCell(getContext(), viewType);
            } else if (viewType == R.id.cell_viewType_picker) {
                return PickerTableViewCell.newInstance(getContext());
            }
            return super.createTableViewCell(tableView, viewType);
        }
    }

    class MyDelegate extends UITableViewDelegate {
        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            mLastSelectedIndexPath = indexPath;
            // Section 1 row 0 is the vibration-type row only in is_S_OR_Z mode, so the flag is
            // checked along with the position.
            if(indexPath.section == 1 && indexPath.row == 0 && S_Tools.is_S_OR_Z)
                gotoRingEdit();
        }
    }
}
