/*
 * Edits a running stride stored in a StrideCellModel with one picker row. Imperial mode uses feet
 * and inches, and metric mode uses a single value. initViewModels builds the options, detail text
 * and starting values for the active mode and installs the data source. callback reads the picker
 * back into the matching fields, refreshes the model's text and reports RESULT_OK.
 */
package com.zaltator.app.fragments.settings.sport;

import android.annotation.SuppressLint;
import android.app.Activity;

import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.cells.PickerCellModel;
import com.zaltator.app.cells.PickerTableViewCell;
import com.zaltator.app.fragments.alarms.EditTableViewFragment;
import com.zaltator.app.fragments.editor.StrideCellModel;
import com.zaltator.protocol.manager.PickerOptionsUtils;
import com.shirajo.ctfit.R;

public class StrideEditFragment extends EditTableViewFragment {
    public StrideCellModel strideCellModel;

    private PickerCellModel mPickerCellModel;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setMainTitleText(strideCellModel.getTitleText());
    }

    @Override
    protected void initViewModels() {
        super.initViewModels();

        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();

        mPickerCellModel = new PickerCellModel();
        mPickerCellModel.setTitleText(strideCellModel.getTitleText());

        // Imperial mode uses a two-column picker, so both the seed values and the selected titles
        // use index 0 for feet and index 1 for inches.
        if (strideCellModel.isImperial) {
            mPickerCellModel.optionsArray = PickerOptionsUtils.createRunningStrideOptionsArrayWithUnitType(1);
            // A custom creator is used instead of the integer-sum detail mode so that feet and
            // inches each show their own unit. For titles 5 and 7 the text is 5, footUnit, 7 and
            // inchUnit joined with no spaces.
            mPickerCellModel.detailValueCreator = new PickerCellModel.DetailValueCreator() {
                @Override
                @SuppressLint("DefaultLocale")
                public String createDetailValue(PickerCellModel model) {
                    String[] selectedTitles = model.getSelectedTitles();
                    return String.format("%s%s%s%s", selectedTitles[0], strideCellModel.footUnit,
                            selectedTitles[1], strideCellModel.inchUnit);
                }
            };

            String[] values = new String[] {
                    Integer.toString(strideCellModel.strideFoot),
                    Integer.toString(strideCellModel.strideInch),
            };
            mPickerCellModel.setSelectedValues(values);
        } else {
            // Metric mode has a single column whose integer sum is the stride value, with
            // metricUnit as the detail suffix.
            mPickerCellModel.optionsArray = PickerOptionsUtils.createRunningStrideRadio(0);
            mPickerCellModel.detailMode = PickerCellModel.DetailModeIntSum;
            mPickerCellModel.detailSuffix = strideCellModel.metricUnit;

            String[] values = new String[] {
                    Integer.toString(strideCellModel.strideMetric),
            };
            mPickerCellModel.setSelectedValues(values);
        }

        sectionModel.addCellModel(mPickerCellModel);

        mTableView.setTableViewDataSource(new MyDataSource());
    }

    @Override
    protected void callback() {
        if (strideCellModel.isImperial) {
            String[] selectedTitles = mPickerCellModel.getSelectedTitles();
            // Feet and inches are parsed from the selected titles, so both must be plain integers
            // or Integer.valueOf throws NumberFormatException.
            strideCellModel.strideFoot = Integer.valueOf(selectedTitles[0]);
            strideCellModel.strideInch = Integer.valueOf(selectedTitles[1]);
            strideCellModel.updateValueText();
        } else {
            // The metric stride comes from the picker's integer sum, not from a title.
            strideCellModel.strideMetric = mPickerCellModel.getSelectedIntSum();
            strideCellModel.updateValueText();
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
