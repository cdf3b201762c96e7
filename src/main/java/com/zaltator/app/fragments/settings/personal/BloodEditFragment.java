/*
 * Edits a blood pressure range held in a BloodCellModel through two single-picker sections, low
 * value first and high value second. initViewModels seeds each picker from bloodMinValue and
 * bloodMaxValue, and callback hands both selected values to setBooldScope and reports result -1.
 * toBloodCellModel must be assigned before the title bar and view models are built, since both
 * read it without a null check.
 */
package com.zaltator.app.fragments.settings.personal;

import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.cells.PickerCellModel;
import com.zaltator.app.cells.PickerTableViewCell;
import com.zaltator.app.fragments.alarms.EditTableViewFragment;
import com.zaltator.app.fragments.editor.BloodCellModel;
import com.zaltator.protocol.manager.PickerOptionsUtils;
import com.shirajo.ctfit.R;

/**
 *血压编辑界面
 *<p>
 * 编辑项:高压,低压范围选择
 */
public class BloodEditFragment extends EditTableViewFragment {
    public BloodCellModel toBloodCellModel;
    private PickerCellModel pickerCellModelMin;//血压低压范围选择器
    private PickerCellModel pickerCellModelMax;//血压高压范围选择器


    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        this.titleBar.setMainTitleText(toBloodCellModel.getTitleText());

    }

    @Override
    protected void onFragmentCreated() {
        super.onFragmentCreated();
        // Only a data source is set, so taps on the picker rows get no handling of their own here;
        // MyDataSource supplies the picker cell class.
        mTableView.setTableViewDataSource(new MyDataSource());

    }

    @Override
    protected void initViewModels() {
        super.initViewModels();
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();{
            //血压低压范围选择器
            this.pickerCellModelMin = new PickerCellModel();
            this.pickerCellModelMin.setTitleText(this.getText(R.string.settings_person_blood_low_tension));
            this.pickerCellModelMin.detailSuffix = toBloodCellModel.bloodUnit;
            this.pickerCellModelMin.optionsArray = PickerOptionsUtils.createBloodLowTensionOptions();
            // The stored integer is turned into a string so setSelectedValues can find the
            // matching option, e.g. 80 becomes "80".
            this.pickerCellModelMin.setSelectedValues(new String[] {Integer.toString(toBloodCellModel.bloodMinValue)});


            sectionModel.addCellModel(this.pickerCellModelMin);

        }

        UITableViewSectionModel sectionModel1 = mTableViewModel.appendNewSectionModel();{
            //血压高压范围选择器
            this.pickerCellModelMax = new PickerCellModel();
            this.pickerCellModelMax.setTitleText(this.getText(R.string.settings_person_blood_high_pressure));
            this.pickerCellModelMax.detailSuffix = toBloodCellModel.bloodUnit;
            this.pickerCellModelMax.optionsArray = PickerOptionsUtils.createBloodHighPressureOptions();
            this.pickerCellModelMax.setSelectedValues(new String[] {Integer.toString(toBloodCellModel.bloodMaxValue)});
            sectionModel1.addCellModel(this.pickerCellModelMax);

        }

    }

    @Override
    protected void callback() {
        // getSelectedIntSum turns each picker's selection back into an integer; the two values are
        // passed exactly as chosen, low first and high second.
        toBloodCellModel.setBooldScope(this.pickerCellModelMin.getSelectedIntSum(),this.pickerCellModelMax.getSelectedIntSum());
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
