/*
 * Edits the weight held by a WeightCellModel with a single picker row, in whichever unit the model
 * is set to. initViewModels picks the options, suffix and starting value for the active unit.
 * callback reads the picker back into the matching field of the model, refreshes its detail text
 * and reports RESULT_OK. The caller must assign toEditWeightCellModel before the title bar and
 * views are built.
 */
package com.zaltator.app.fragments.settings.personal;

import android.app.Activity;

import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.cells.PickerCellModel;
import com.zaltator.app.cells.PickerTableViewCell;
import com.zaltator.app.fragments.alarms.EditTableViewFragment;
import com.zaltator.protocol.manager.PickerOptionsUtils;
import com.shirajo.ctfit.R;

public class WeightEditFragment extends EditTableViewFragment {
    public WeightCellModel toEditWeightCellModel;

    /**
     * Kept so that callback can read the selection after the user edits it.
     */
    private PickerCellModel mPickerCellModel;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setMainTitleText(toEditWeightCellModel.getTitleText());
    }

    @Override
    protected void initViewModels() {
        super.initViewModels();
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();

        mPickerCellModel = new PickerCellModel();
        mPickerCellModel.setTitleText(toEditWeightCellModel.getTitleText());

        // Both branches use the integer-sum detail mode. They differ in the unit type passed for
        // the options (1 here, 0 below), in the suffix, and in which weight field seeds the
        // picker.
        if (toEditWeightCellModel.isImperial()) {
            mPickerCellModel.optionsArray = PickerOptionsUtils.createWeightOptionsArrayWithUnitType(1);
            mPickerCellModel.detailMode = PickerCellModel.DetailModeIntSum;
            mPickerCellModel.detailSuffix = toEditWeightCellModel.imperialUnit;

            // The picker is seeded through the getter, which in imperial mode returns the stored
            // imperial value unchanged.
            String[] values = new String[] {
                    Integer.toString(toEditWeightCellModel.getWeightImperial()),
            };
            mPickerCellModel.setSelectedValues(values);
        } else {
            mPickerCellModel.optionsArray = PickerOptionsUtils.createWeightOptionsArrayWithUnitType(0);
            mPickerCellModel.detailMode = PickerCellModel.DetailModeIntSum;
            mPickerCellModel.detailSuffix = toEditWeightCellModel.metricUnit;

            String[] values = new String[] {
                    Integer.toString(toEditWeightCellModel.getWeightMetric()),
            };
            mPickerCellModel.setSelectedValues(values);
        }

        sectionModel.addCellModel(mPickerCellModel);

        mTableView.setTableViewDataSource(new MyDataSource());
    }

    @Override
    protected void callback() {
        if (toEditWeightCellModel.isImperial()) {
            // The imperial value is parsed from the first selected title, so that title must be a
            // plain integer or Integer.valueOf throws NumberFormatException.
            String[] selectedTitles = mPickerCellModel.getSelectedTitles();
            toEditWeightCellModel.setWeightImperial(Integer.valueOf(selectedTitles[0]));
            toEditWeightCellModel.updateValueText();
        } else {
            // The metric value comes from the picker's integer sum instead of a title.
            toEditWeightCellModel.setWeightMetric(mPickerCellModel.getSelectedIntSum());
            toEditWeightCellModel.updateValueText();
        }

        setResult(Activity.RESULT_OK);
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
}
