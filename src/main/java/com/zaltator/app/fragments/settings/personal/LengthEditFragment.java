/*
 * Edits a LengthCellModel with one picker row, building its options and selection in centimetres
 * or in feet and inches according to the model's isImperial flag. initViewModels picks the metric
 * or imperial setup, and callback reads the picker back the same way: one integer sum for metric,
 * or the two selected titles parsed as feet and inches for imperial, then refreshes the model's
 * text and reports result -1. toEditLengthCellModel must be assigned before the fragment builds
 * its title bar and rows.
 */
package com.zaltator.app.fragments.settings.personal;

import android.annotation.SuppressLint;

import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.cells.PickerCellModel;
import com.zaltator.app.cells.PickerTableViewCell;
import com.zaltator.app.fragments.alarms.EditTableViewFragment;
import com.zaltator.protocol.manager.PickerOptionsUtils;
import com.shirajo.ctfit.R;

/**
 *长度编辑界面

 <p>
 * 编辑项:身高
 */
public class LengthEditFragment extends EditTableViewFragment {
    public LengthCellModel toEditLengthCellModel;
    private PickerCellModel mPickerCellModel;

    private  String[][] getPickerOptions(@LengthCellModel.LengthType int lengthType, int unitType) {
        String[][] optionsArray;
        // Only height has options; setupPickerCellModelInImperial passes unit type 1 and the
        // metric setup passes 0, and the two values go to different builders.
        switch (lengthType) {
            case LengthCellModel.LengthTypeHeight:
                if(unitType == 1)
                    optionsArray = PickerOptionsUtils.createHeightOptionsArray(unitType);
                else
                    optionsArray = PickerOptionsUtils.createHeightOptionsArrayWithUnitType(unitType);
                break;

            default:
                // 其他类型没有选项
                optionsArray = new String[][] {{}};
        }

        return optionsArray;
    }

    private void setupPickerCellModelInMetric(LengthCellModel lengthCellModel) {
        mPickerCellModel.optionsArray = getPickerOptions(lengthCellModel.lengthType, 0);
        // The same int-sum reading is what callback uses through getSelectedIntSum to store
        // centimetres.
        mPickerCellModel.detailMode = PickerCellModel.DetailModeIntSum;
        mPickerCellModel.detailSuffix = lengthCellModel.getMetricUnit();
        String[] selectedValues = new String[] { Integer.toString(lengthCellModel.mLengthMetric)};
        mPickerCellModel.setSelectedValues(selectedValues);
    }

    private void setupPickerCellModelInImperial(LengthCellModel lengthCellModel) {
        mPickerCellModel.optionsArray = getPickerOptions(lengthCellModel.lengthType, 1);
        // The detail is built from the first two columns' titles with the model's units, e.g. "5"
        // and "9" give "5ft9in" when the units are "ft" and "in", so the imperial picker needs at
        // least two columns.
        mPickerCellModel.detailValueCreator = new PickerCellModel.DetailValueCreator() {
            @SuppressLint("DefaultLocale")
            @Override
            public String createDetailValue(PickerCellModel cellModel) {
                String[] vaArr = cellModel.getSelectedTitles();
                return String.format("%s%s%s%s", vaArr[0], lengthCellModel.getFootUnit(), vaArr[1], lengthCellModel.getInchUnit());
            }
        };
        // Feet and inches are selected by their string form, so they must match the option titles
        // exactly.
        String[] selectedValues = new String[] {Integer.toString(lengthCellModel.getLengthFoot()),Integer.toString(lengthCellModel.getLengthInch())};
        mPickerCellModel.setSelectedValues(selectedValues);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        this.titleBar.setMainTitleText(this.toEditLengthCellModel.getTitleText());
    }

    @Override
    protected void initViewModels() {
        super.initViewModels();

        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();{
            mPickerCellModel = new PickerCellModel();
            mPickerCellModel.setTitleText(toEditLengthCellModel.getTitleText());
            if (toEditLengthCellModel.isImperial()) {
                setupPickerCellModelInImperial(toEditLengthCellModel);
            } else {
                setupPickerCellModelInMetric(toEditLengthCellModel);
            }
            sectionModel.addCellModel(mPickerCellModel);

        }
        // The data source is attached right after the rows are built, so mTableView must already
        // exist when initViewModels runs.
        mTableView.setTableViewDataSource(new MyDataSource());

    }
    @Override
    protected void callback() {
        if (toEditLengthCellModel.isImperial()) {//英制
            String[] vaArr = mPickerCellModel.getSelectedTitles();
            // Integer.valueOf throws NumberFormatException if a title is not a plain integer;
            // mLengthMetric is not touched here and is recomputed by getLengthMetric on its next
            // read.
            toEditLengthCellModel.setLengthFoot(Integer.valueOf(vaArr[0]));
            toEditLengthCellModel.setLengthInch(Integer.valueOf(vaArr[1]));
            toEditLengthCellModel.updateValueText();
        } else {//公制
            // getSelectedIntSum gives the chosen centimetres, stored directly because metric mode
            // edits mLengthMetric.
            toEditLengthCellModel.setLengthMetric(mPickerCellModel.getSelectedIntSum());//处理数据保存
            toEditLengthCellModel.updateValueText();
        }

        setResult(-1);
    }


    class MyDataSource extends MTableViewDataSource {

        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            // Picker rows need PickerTableViewCell; other view types go to the parent data source.
            if (viewType == R.id.cell_viewType_picker) {
                return PickerTableViewCell.newInstance(getContext());
            }
            return super.createTableViewCell(tableView, viewType);
        }
    }

}
