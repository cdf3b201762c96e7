/*
 * Edits a heart rate reminder held in an HrAlarmCellModel through an on/off switch, an optional
 * ring setting row and a picker for the heart rate limit. The switch is in section 0, the ring row
 * is in section 1 when hasRingSet is true, and the picker is in the last section. Edits stay in
 * the switch and picker models and in the local ringSet. callback then copies all three into the
 * model, refreshes its text and reports RESULT_OK. Tapping the ring row opens RingEditFragment,
 * whose result updates ringSet and that row.
 */
package com.zaltator.app.fragments.settings.sport;

import android.app.Activity;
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
import com.zaltator.app.fragments.alarms.EditTableViewFragment;
import com.zaltator.app.fragments.alarms.RingEditFragment;
import com.zaltator.app.fragments.editor.HrAlarmCellModel;
import com.zaltator.app.fragments.settings.SportSettingsFragment;
import com.zaltator.protocol.manager.PickerOptionsUtils;
import com.shirajo.ctfit.R;

public class HeartRemindEditFragment extends EditTableViewFragment {
    public HrAlarmCellModel heartRemindCellModel;

    private SwitchTableViewCellModel switchCellModel;
    private PickerCellModel pickerCellModel;
    private UITableViewCellModel ringCellModel;

    /**
     * Local copy of the model's ring setting. The ring editor result changes it, and only callback
     * saves it.
     */
    private byte ringSet;

    /**
     * Set on every tap so onFragmentResult knows which row to reload.
     */
    private NSIndexPath mLastSelectedIndexPath;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        titleBar.setMainTitleText(heartRemindCellModel.getTitleText());
    }

    @Override
    protected void initViewModels() {
        super.initViewModels();

        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        switchCellModel = new SwitchTableViewCellModel();
        switchCellModel.setTitleText(getText(R.string.all_TurnOnOff));
        switchCellModel.checked = heartRemindCellModel.enabled;
        sectionModel.addCellModel(switchCellModel);

        ringSet = heartRemindCellModel.ringSet;
        // Without a ring setting this section is skipped, so the picker section becomes section 1
        // and ringCellModel stays null.
        if (heartRemindCellModel.hasRingSet) {
            UITableViewSectionModel sectionModel2 = mTableViewModel.appendNewSectionModel();

            ringCellModel = new UITableViewCellModel();
            ringCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
            ringCellModel.accessoryType = 3;
            ringCellModel.setTitleText(getText(R.string.vibration_type));
            ringCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));
            sectionModel2.addCellModel(ringCellModel);
        }

        UITableViewSectionModel sectionModel3 = mTableViewModel.appendNewSectionModel();

        pickerCellModel = new PickerCellModel();
        pickerCellModel.detailMode = PickerCellModel.DetailModeIntSum;

        // The highest-limit request gets the high alarm options; every other requestCode is
        // treated as the lowest limit.
        if (requestCode == SportSettingsFragment.CELL_ID_HEART_RATE_REMINDER_HIGHEST) {
            pickerCellModel.setTitleText(getText(R.string.heartrate_highest));
            pickerCellModel.optionsArray = PickerOptionsUtils.createHeartHighAlarmOptions();
        } else
        {
            pickerCellModel.setTitleText(getText(R.string.heartrate_lowest));
            pickerCellModel.optionsArray = PickerOptionsUtils.createHeartLowAlarmOptions();
        }

        // The stored heart rate seeds the picker's single selected value.
        String[] values = new String[] {
                Integer.toString(heartRemindCellModel.heartRate),
        };
        pickerCellModel.setSelectedValues(values);

        sectionModel3.addCellModel(pickerCellModel);
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();

        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(new MyDelegate());
    }

    @Override
    protected void callback() {
        // All three edited values are written before updateValueText, so the model's text reflects
        // them together.
        heartRemindCellModel.enabled = switchCellModel.checked;
        heartRemindCellModel.ringSet = ringSet;
        heartRemindCellModel.heartRate = pickerCellModel.getSelectedIntSum();
        heartRemindCellModel.updateValueText();
        setResult(Activity.RESULT_OK);
    }

    class MyDelegate extends UITableViewDelegate {
        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            mLastSelectedIndexPath = indexPath;

            // The null check stops taps on the picker from opening the ring editor when no ring
            // row exists and the picker sits in section 1.
            if (indexPath.section == 1 && indexPath.row == 0 && ringCellModel != null) {
                gotoRingEdit();
            }
        }
    }

    class MyDataSource extends MTableViewDataSource {

        /**
         * Header and footer titles are passed through from the table model for each section index.
         */
        @Override
        public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForHeaderInSection(section);
        }

        @Override
        public CharSequence titleForFooterInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForFooterInSection(section);
        }

        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            // The switch and picker rows need their own cell classes. Other view types, such as
            // the ring row's value style, fall back to the base data source.
            if (viewType == SwitchTableViewCell.VIEW_TYPE) {
                return new SwitchTableViewCell(getContext(), viewType);
            } else if (viewType == R.id.cell_viewType_picker) {
                return PickerTableViewCell.newInstance(getContext());
            } else {
                return super.createTableViewCell(tableView, viewType);
            }
        }
    }

    private void gotoRingEdit() {
        RingEditFragment fragment = new RingEditFragment();
        // The ring editor gets the same request code that presentFragmentForResult uses below.
        fragment.requestCode = 7;
        fragment.ringSet = ringSet;

        presentFragmentForResult(7, fragment);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 7) {
                // Takes the byte under EXTRA_RINGSET, relabels the ring row and reloads the row
                // last tapped, which is the ring row that opened the editor.
                ringSet = data.getByte("EXTRA_RINGSET");
                ringCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));
                mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
            }
        }
    }
}
