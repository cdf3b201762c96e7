/*
 * Edits one sport goal held in a GoalCellModel. A picker chooses the value, and for the step goal
 * when S_Tools.is_S_OR_Z is true, an extra row opens RingEditFragment to choose a ring setting.
 * The ring setting is copied into ringSet at startup and replaced by the ring editor's result.
 * callback writes it back to the model together with the picker value. MyDelegate records the
 * tapped path so onFragmentResult can redraw that row after the ring editor returns.
 */
package com.zaltator.app.fragments.settings.sport;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.cells.PickerCellModel;
import com.zaltator.app.cells.PickerTableViewCell;
import com.zaltator.app.fragments.alarms.EditTableViewFragment;
import com.zaltator.app.fragments.alarms.RingEditFragment;
import com.zaltator.app.fragments.editor.GoalCellModel;
import com.zaltator.app.fragments.settings.SportSettingsFragment;
import com.zaltator.protocol.manager.PickerOptionsUtils;
import com.zaltator.protocol.s.S_Tools;
import com.shirajo.ctfit.R;

public class GoalEditFragment extends EditTableViewFragment {
    public GoalCellModel goalCellModel;

    private PickerCellModel mPickerCellModel;
    private UITableViewCellModel ringCellModel;

    /**
     * Working copy of goalCellModel.goalRingSet; the model itself changes only in callback.
     */
    private byte ringSet;

    /**
     * Path of the most recent tap, used by onFragmentResult to reload the ring row.
     */
    private NSIndexPath mLastSelectedIndexPath;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        titleBar.setMainTitleText(goalCellModel.getTitleText());
    }

    @Override
    protected void initViewModels() {
        super.initViewModels();

        ringSet = goalCellModel.goalRingSet;
        // The ring row depends on the model's cell id, while the picker options below are chosen
        // by requestCode.
        if (goalCellModel.getCellId() == SportSettingsFragment.CELL_ID_STEP_GOAL
                && S_Tools.is_S_OR_Z) {
            // When this section is added it becomes section 0, which pushes the picker section to
            // 1.
            UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
            ringCellModel = new UITableViewCellModel();
            ringCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
            ringCellModel.accessoryType = 3;
            ringCellModel.setTitleText(getText(R.string.vibration_type));
            ringCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));
            sectionModel.addCellModel(ringCellModel);
        }

        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        mPickerCellModel = new PickerCellModel();
        mPickerCellModel.setTitleText(goalCellModel.getTitleText());
        mPickerCellModel.detailMode = PickerCellModel.DetailModeIntSum;
        mPickerCellModel.detailSuffix = goalCellModel.goalUnit;

        // Step and calorie goals get their own option lists. Any other requestCode falls through
        // to distance options, the only case where imperialUnit can replace goalUnit as the
        // suffix.
        if (requestCode == SportSettingsFragment.CELL_ID_STEP_GOAL) {
            mPickerCellModel.optionsArray = PickerOptionsUtils.createStepsGoalOptionsArray();
        } else if (requestCode == SportSettingsFragment.CELL_ID_CALORIE_GOAL) {
            mPickerCellModel.optionsArray = PickerOptionsUtils.createCalorieGoalOptionsArray();
        } else
        {
            if (goalCellModel.isImperial) mPickerCellModel.detailSuffix = goalCellModel.imperialUnit;
            mPickerCellModel.optionsArray = PickerOptionsUtils.createDistanceGoalOptionsArray();
        }

        // The stored goal value seeds the picker as its single selected value.
        String[] values = new String[] {
                Integer.toString(goalCellModel.goalValue),
        };
        mPickerCellModel.setSelectedValues(values);

        sectionModel.addCellModel(mPickerCellModel);
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();

        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(new MyDelegate());
    }

    @Override
    protected void callback() {
        goalCellModel.goalRingSet = ringSet;
        // The ring setting and the picker's integer sum are written together, and then
        // updateValueText rebuilds the model's text from both.
        goalCellModel.goalValue = mPickerCellModel.getSelectedIntSum();
        goalCellModel.updateValueText();
        setResult(Activity.RESULT_OK);
    }

    class MyDelegate extends UITableViewDelegate {
        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            mLastSelectedIndexPath = indexPath;

            // Section 0 row 0 is the ring row only when ringCellModel exists. Without it, that
            // position holds the picker and taps there are ignored.
            if (indexPath.section == 0 && indexPath.row == 0 && S_Tools.is_S_OR_Z
                    && ringCellModel != null) {
                gotoRingEdit();
            }
        }
    }

    class MyDataSource extends MTableViewDataSource {
        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            if (viewType == R.id.cell_viewType_picker) {
                return PickerTableViewCell.newInstance(getContext());
            } else {
                return super.createTableViewCell(tableView, viewType);
            }
        }
    }

    private void gotoRingEdit() {
        RingEditFragment fragment = new RingEditFragment();
        fragment.ringSet = ringSet;

        // Request code 7 ties this call to the matching branch in onFragmentResult.
        presentFragmentForResult(7, fragment);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle data) {
        // A result without RESULT_OK or without data leaves ringSet unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 7) {
                // Takes the byte under EXTRA_RINGSET, relabels the ring row and reloads the path
                // stored by the tap that opened the editor.
                ringSet = data.getByte("EXTRA_RINGSET");
                ringCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));
                mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
            }
        }
    }
}
