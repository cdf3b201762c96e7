/*
 * Edits one schedule reminder, made of a date-time, a ring/vibration setting and a short note,
 * shown as a three-section table and returned to the caller as a result Bundle. The caller sets
 * editMode, ringSet, alarmContent and date before the view is created. initEditMode fills defaults
 * for Add, initViewModels turns the fields into cell models, and MyDataSource and MyDelegate serve
 * those models and react to clicks on them. Clicking the date or ring row opens a child fragment
 * with the row's cell id as request code, and onFragmentResult writes its answer back into the
 * field and the row. onFinish decides whether the result is OK with the edited values or
 * cancelled.
 */
package com.zaltator.app.fragments.alarms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.cell.EditTableViewCell;
import app.ralnovan.assistant.uitableview.cell.EditTableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.zaltator.app.cells.PickerTableViewCell;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.alarms.managers.ByteLengthFilter;
import com.zaltator.app.widgets.UITitleBar;
import com.zaltator.protocol.core.BHDataManager;
import com.shirajo.ctfit.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.Date;

public class BHScheduleEditingFragment extends BaseFragment {

    /**
     * Chooses between creating a new schedule (Add) and changing an existing one (Edit); it
     * affects the title bar setup, the defaults, and whether leaving through the back arrow
     * returns a result.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({EditMode.Add, EditMode.Edit})
    public @interface EditMode {
        int Add = 0;
        int Edit = 1;
    }

    /**
     * Bundle keys under which callback returns the edit mode, the ring setting byte, the note text
     * and the date as epoch milliseconds.
     */
    public static final String KeyEditMode = "KeyEditMode";

    public static final String KeyRingSet = "KeyRingSet";

    public static final String KeyAlarmContent = "KeyAlarmContent";

    public static final String KeyDate = "KeyDate";

    /**
     * Ring/vibration setting passed to and from RingEditFragment; its display text comes from
     * RingEditFragment.getRingVibrationTypeName.
     */
    public byte ringSet;

    /**
     * Note text; it is put into the notes cell when the models are built and copied back from the
     * cell model only in callback, so it is not updated while the user types.
     */
    public String alarmContent;

    /**
     * Selected date-time; callback puts its getTime() into the result, so it has to be set by the
     * caller or by Add mode before the fragment finishes.
     */
    public Date date;

    /**
     * Defaults to Edit, so a caller that sets nothing gets the Edit title bar and keeps its own
     * ringSet and date.
     */
    public @EditMode int editMode = EditMode.Edit;

    public int requestCode;

    private LinearLayout layout;

    private UITableView mTableView;

    private UITableViewModel mTableViewModel;

    private InputMethodManager imm;

    /**
     * Row last clicked; onFragmentResult reloads this row when a child fragment returns, so it has
     * to be set before that fragment is opened.
     */
    private NSIndexPath mLastSelectedIndexPath;

    private EditTableViewCellModel notesCellModel;

    private UITableViewCellModel ringSetCellModel;

    private UITableViewCellModel dateCellModel;

    /**
     * Shared calendar used for the Add default time and to turn the millisecond value from
     * DateTimeSelectFragment back into a Date.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Set by the title bar clicks and read in onFinish to choose between an OK result and a
     * cancelled one.
     */
    private boolean isEditApplied;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_alarms_editing_schedule;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // Must run before initViewModels, because the date and ring cell models read date and
        // ringSet, which Add mode fills here.
        initEditMode();

        mTableView = findViewById(R.id.fragment_alarms_detail_tableView);

        initViewModels();

        //配置数据源和触摸事件
        mTableView.setTableViewDataSource(new MyDataSource());
        // The data source installed just above and this delegate both read mTableViewModel, so
        // they are attached only after initViewModels has built it.
        mTableView.setTableViewDelegate(new MyDelegate());
        layout = findViewById(R.id.schedule_layout);
        imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Walks the whole layout so that a touch anywhere outside the note field closes the
        // keyboard.
        UpdateUI(layout);
    }

    private void initEditMode() {
        // Edit mode shows only the title and a back arrow, with no right button text; leaving
        // through the back arrow still applies the edit, as handled in onLeftTitleClicked.
        if (editMode == EditMode.Edit) {
            titleBar.setTitleBarStyle(UITitleBar.TITLE | UITitleBar.LEFT);
            titleBar.setRightTitleText("");
            titleBar.setLeftTitleText("");
            titleBar.setLeftTitleDrawable(R.drawable.ic_back);
        } else {
            // Add mode starts from a fixed default ring setting and the current time, overwriting
            // whatever the caller set.
            ringSet = 33;
            date = calendar.getTime();
        }
    }

    /**
     * Row ids for the three editable rows; they are also the request codes for the child
     * fragments, which is how onFragmentResult tells the answers apart.
     */
    private @interface CellIds {
        int CellIdsRingSet = 4097;//0x1001
        int CellIdsDate = 4098;//0x1002
        int CellIdssLabel = 4099;//0x1003
    }

    /**
     * Builds three one-row sections in display order: date, ring setting, note. The date and ring
     * models are kept in fields so their detail text can be replaced when a child fragment
     * returns.
     */
    private void initViewModels() {
        mTableViewModel = new UITableViewModel();

        //SESSION-1：Date
        UITableViewSectionModel dateSection = mTableViewModel.appendNewSectionModel();

        dateCellModel = new UITableViewCellModel();
        dateCellModel.setCellId(CellIds.CellIdsDate);
        dateCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        dateCellModel.accessoryType = 3;
        dateCellModel.setTitleText(getText(R.string.settings_alarms_title_schedules));
        dateCellModel.setDetailText(formatDate());
        dateSection.addCellModel(dateCellModel);

        //SESSION-2：RingSet
        UITableViewSectionModel ringSection = mTableViewModel.appendNewSectionModel();

        ringSetCellModel = new UITableViewCellModel();
        ringSetCellModel.setCellId(CellIds.CellIdsRingSet);
        ringSetCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        ringSetCellModel.accessoryType = 3;
        ringSetCellModel.setTitleText(getText(R.string.vibration_type));
        ringSetCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));
        ringSection.addCellModel(ringSetCellModel);

        //SESSION-3：Notes
        UITableViewSectionModel contentSection = mTableViewModel.appendNewSectionModel();

        notesCellModel = new EditTableViewCellModel();
        notesCellModel.setCellId(CellIds.CellIdssLabel);
        notesCellModel.setTitleText(getText(R.string.alarm_RemindLabel));
        notesCellModel.editHint = getString(R.string.alarm_LabelHint);
        notesCellModel.setDetailText(alarmContent);
        // Limits note input through ByteLengthFilter with a limit of 30.
        notesCellModel.inputFilters = new InputFilter[]{new ByteLengthFilter(30)};
        contentSection.addCellModel(notesCellModel);
        contentSection.setSectionFooterTitle(getString(R.string.alarm_ScheduleLabelTips));
    }

    @Override
    protected void onLeftTitleClicked() {
        // In Add mode the back arrow discards the new schedule; in Edit mode it keeps the changes,
        // so editing has no separate save step.
        if (editMode == EditMode.Add) {
            isEditApplied = false;
        } else if (editMode == EditMode.Edit) {
            isEditApplied = true;
        }

        popOut();
    }

    @Override
    protected void onRightTitleClicked() {
        // The right title button applies the values whatever the mode.
        isEditApplied = true;

        popOut();
    }

    @Override
    protected void onFinish() {
        // Edit mode returns RESULT_OK with the current values even if isEditApplied was never set;
        // Add mode returns them only after a right-button press and otherwise reports
        // RESULT_CANCELED.
        if (isEditApplied || (editMode == EditMode.Edit)) {
            callback();
        } else {
            setResult(Activity.RESULT_CANCELED);
        }

        super.onFinish();
    }

    //点击其他部分，隐藏键盘
    @SuppressLint("ClickableViewAccessibility")
    public void UpdateUI(View v) {
        // Every non-EditText view gets a listener that hides the keyboard and returns false, so
        // the touch still reaches the view's own handling. EditText views are skipped so that
        // tapping the note field does not close its own keyboard. Only views already in the tree
        // at call time get the listener.
        if (!(v instanceof EditText)) {
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return false;
                }
            });
        }
        // Recurses into each child so nested containers are covered too.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View innerView = ((ViewGroup) v).getChildAt(i);
                UpdateUI(innerView);
            }
        }
    }

    private void callback() {
        // Reads the note from the notes cell model, because alarmContent itself is not updated
        // while typing.
        alarmContent = notesCellModel.getDetailText().toString();

        Bundle bundle = new Bundle();
        bundle.putInt(KeyEditMode, editMode);
        bundle.putByte(KeyRingSet, ringSet);
        bundle.putString(KeyAlarmContent, alarmContent);
        // The date is returned as epoch milliseconds.
        bundle.putLong(KeyDate, date.getTime());
        setResult(Activity.RESULT_OK, bundle);
    }

    /**
     * Opens RingEditFragment seeded with the current ringSet; the request code passed in is the
     * ring row id, which onFragmentResult matches later.
     */
    private void gotoRingEdit(int requestCode) {
        RingEditFragment fragment = new RingEditFragment();
        fragment.requestCode = requestCode;
        fragment.ringSet = ringSet;
        presentFragmentForResult(requestCode, fragment);
    }

    /**
     * Opens the picker in date-and-time mode, starting from the current date; it answers under
     * DateTimeSelectFragment.KEY_DATE.
     */
    private void gotoDateTimeSelect(int requestCode) {
        DateTimeSelectFragment fragment = new DateTimeSelectFragment();
        fragment.date = this.date;
        fragment.mode = DateTimeSelectFragment.ModeDateTime;
        presentFragmentForResult(requestCode, fragment);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle data) {
        // Cancelled results, and results without data, leave the fields and rows untouched.
        if ((resultCode == Activity.RESULT_OK) && (data != null)) {
            if (requestCode == CellIds.CellIdsRingSet) {
                //1.取回从RingEditFragment获得的RingSet
                ringSet = data.getByte("EXTRA_RINGSET");
                //2.给ringSetCellModel的detailText重新赋值
                ringSetCellModel.setDetailText(RingEditFragment.getRingVibrationTypeName(getContext(), ringSet));
            } else if (requestCode == CellIds.CellIdsDate) {
                // Routes the returned milliseconds through the shared calendar to get a Date, then
                // refreshes the row text from that Date.
                long dateL = data.getLong(DateTimeSelectFragment.KEY_DATE);
                this.calendar.setTimeInMillis(dateL);
                date = calendar.getTime();
                dateCellModel.setDetailText(formatDate());
            }
            //2.刷新自己
            mTableView.reloadRowAtIndexPath(this.mLastSelectedIndexPath);
        }
    }

    /**
     * Picks the pattern from the user's 12/24-hour setting in BHDataManager: 14:05 shows as 02:05
     * followed by the PM marker in 12-hour form and as 14:05 in 24-hour form, after the yyyy-MM-dd
     * date part. date must already be set, since initViewModels and onFragmentResult both call
     * this.
     */
    private CharSequence formatDate() {

        if (BHDataManager.getInstance().userInfoExtension.is12HourSystem()) {
            return DateFormat.format("yyyy-MM-dd hh:mmaa", date);
        }

        return DateFormat.format("yyyy-MM-dd HH:mm", date);
    }

    /**
     * Takes sections, rows, view types and header and footer titles directly from mTableViewModel,
     * so model changes appear once rows are reloaded.
     */
    class MyDataSource extends UITableViewDataSource {
        @Override
        public int numberOfSections(UITableView tableView) {
            return mTableViewModel.numberOfSections();
        }

        @Override
        public int numberOfRowsInSection(UITableView tableView, int section) {
            return mTableViewModel.numberOfRowsInSection(section);
        }

        @Override
        public int viewTypeForCell(UITableView tableView, @NonNull NSIndexPath indexPath) {
            return mTableViewModel.viewTypeAtIndexPath(indexPath);
        }

        @Nullable
        @Override
        public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForHeaderInSection(section);
        }

        @Nullable
        @Override
        public CharSequence titleForFooterInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForFooterInSection(section);
        }

        @NonNull
        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            // The note row's edit cell is single-line with a Done action, so Enter does not add
            // line breaks.
            if (viewType == EditTableViewCell.VIEW_TYPE) {
                EditTableViewCell editTableViewCell = new EditTableViewCell(getContext(), viewType);
                editTableViewCell.getEditText().setTextColor(Color.DKGRAY);
                editTableViewCell.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
                editTableViewCell.getEditText().setSingleLine();
                return editTableViewCell;
            } else if (viewType == R.id.cell_viewType_picker) {
                return PickerTableViewCell.newInstance(getContext());
            }

            return new UITableViewCell<>(getContext(), viewType);
        }

        @Override
        public void onBindTableViewCell(UITableView tableView, @NonNull UITableViewCell cell, NSIndexPath indexPath) {
            UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
            // Binding only hands the row's model to the cell; no per-row setup happens here.
            cell.setModel(cellModel);
        }
    }

    class MyDelegate extends UITableViewDelegate {
        @Override
        public void onTableViewCellClicked(UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
            // Stored before any child fragment opens, so onFragmentResult reloads exactly this
            // row.
            mLastSelectedIndexPath = indexPath;

            UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);

            // Dispatch is by cell id, not by position, so reordering the sections in
            // initViewModels does not change which action a row triggers.
            if (cellModel.getCellId() == CellIds.CellIdsRingSet) {
                //隐藏键盘
                imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
                //1.进入响铃和震动编辑
                gotoRingEdit(cellModel.getCellId());
            } else if (cellModel.getCellId() == CellIds.CellIdsDate) {
                //隐藏键盘
                imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
                //选择日期时间
                gotoDateTimeSelect(cellModel.getCellId());
            } else if (cellModel.getCellId() == CellIds.CellIdssLabel) {
                //选择输入框，并响起键盘
                EditTableViewCell etvc = (EditTableViewCell) cell;
                // The note row has no separate screen: a click focuses its field and asks for the
                // keyboard.
                etvc.getEditText().requestFocus();//获取焦点
                imm.showSoftInput(etvc.getEditText(), InputMethodManager.RESULT_SHOWN);//显示软键盘
            }
        }
    }

}
