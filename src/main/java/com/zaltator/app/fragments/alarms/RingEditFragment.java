/*
 * Edits a packed ring-setting byte. The first section lists the vibration types as selectable
 * rows, and the second holds a picker for the repeat count. ringSet must be set before the view is
 * built, since its type picks the preselected row and its count seeds the picker. On finish,
 * callback packs the chosen row and picker value back into ringSet through BHRingSet and returns
 * it with RESULT_OK.
 */
package com.zaltator.app.fragments.alarms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.cells.PickerCellModel;
import com.zaltator.app.cells.PickerTableViewCell;
import com.zaltator.app.fragments.settings.personal.SelectableCell;
import com.zaltator.app.utils.BHAlarmUtils;
import com.zaltator.protocol.manager.BHRingSet;
import com.zaltator.protocol.manager.PickerOptionsUtils;
import com.shirajo.ctfit.R;

/**
 * 提醒方式：振动类型（0~7）和重复次数（0~31），结果以"EXTRA_RINGSET"交回。
 */
public class RingEditFragment extends EditTableViewFragment {
    /**
     * The row index is used as the vibration type value, so this count sets both the rows shown
     * and the types that can be chosen.
     */
    private static final int VIBRATION_TYPES = 8;

    /**
     * Set by the caller before the view is built, and rewritten in callback.
     */
    public byte ringSet;

    private PickerCellModel mRepeatCellModel;

    public static CharSequence getRingVibrationTypeName(Context context, byte ringSet) {
        return BHAlarmUtils.parseVibrationTypeName(context, ringSet);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setMainTitleText(getText(R.string.vibration_type));
    }

    @Override
    protected void initViewModels() {
        super.initViewModels();

        UITableViewSectionModel typeSectionModel = mTableViewModel.appendNewSectionModel();
        // Row i in section 0 stands for vibration type i. Both the preselection in
        // onFragmentCreated and callback depend on this.
        for (int type = 0; type < VIBRATION_TYPES; type++) {
            UITableViewCellModel cellModel = new UITableViewCellModel();
            cellModel.viewType = R.id.cell_viewType_selectableCell;
            cellModel.accessoryType = -7;
            cellModel.selectionStyle = 0;
            cellModel.setTitleText(BHAlarmUtils.getVibrationName(getContext(), type));
            typeSectionModel.addCellModel(cellModel);
        }

        UITableViewSectionModel repeatSectionModel = mTableViewModel.appendNewSectionModel();
        mRepeatCellModel = new PickerCellModel();
        mRepeatCellModel.setTitleText(getText(R.string.vibration_repeat_count));
        mRepeatCellModel.optionsArray = PickerOptionsUtils.createRingRepeatCountOptions();
        mRepeatCellModel.detailMode = PickerCellModel.DetailModeIntSum;
        // The picker starts from the current repeat count as a string; callback reads it back as
        // an integer sum.
        mRepeatCellModel.setSelectedValues(new String[]{Integer.toString(BHRingSet.getRingRepeatCount(ringSet))});
        repeatSectionModel.addCellModel(mRepeatCellModel);
    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();

        mTableView.setTableViewDataSource(new MyDataSource());
        // single selection mode
        mTableView.setSelectionMode(1);
        // Preselects the row in section 0 whose index equals the stored vibration type.
        mTableView.presetSelectedCell(new NSIndexPath(0, BHRingSet.getRingVibrateType(ringSet)));
    }

    @Override
    protected void callback() {
        NSIndexPath indexPath = mTableView.getLastSelectedIndexPath();
        // Only a selection in the type section changes the type. With none, the old type is kept.
        if (indexPath != null && indexPath.section == 0) {
            ringSet = BHRingSet.setRingVibrateType(ringSet, (byte) indexPath.row);
        }
        // The repeat count is written back unconditionally, from whatever the picker holds.
        ringSet = BHRingSet.setRingRepeatCount(ringSet, (byte) mRepeatCellModel.getSelectedIntSum());

        Bundle bundle = new Bundle();
        bundle.putByte("EXTRA_RINGSET", ringSet);
        setResult(Activity.RESULT_OK, bundle);
    }

    class MyDataSource extends MTableViewDataSource {
        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            // Builds the selectable cell and the picker cell for the two view types this screen's
            // models use; any other type goes to the base adapter.
            if (viewType == R.id.cell_viewType_selectableCell) {
                return new SelectableCell(getContext(), viewType);
            } else if (viewType == R.id.cell_viewType_picker) {
                return PickerTableViewCell.newInstance(getContext());
            } else {
                return super.createTableViewCell(tableView, viewType);
            }
        }
    }
}
