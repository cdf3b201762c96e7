/*
 * Shows an alarm editor: a time picker over a table of rows for ring/vibration type, weekday
 * repeat and an optional text label, and returns the edited values to the presenting fragment.
 * onViewCreated wires the picker, loads defaults or the caller's values in initModes, then builds
 * the row models that the inner data source and delegate read. Tapping a row opens a child
 * fragment whose result updates the row's model. onFinish packs ringSet, alarmSet, date and label
 * into a result Bundle, or reports cancellation. The ring and label rows exist only when
 * S_Tools.is_S_OR_Z is set.
 */
package com.zaltator.app.fragments.alarms;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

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
import com.zaltator.app.utils.CalendarUtils;
import com.zaltator.app.utils.TimePickerUtils;
import com.zaltator.app.widgets.UITitleBar;
import com.zaltator.protocol.manager.BHAlarmSet;
import com.zaltator.protocol.s.S_Tools;
import com.shirajo.ctfit.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.Date;

public class BHClockEditingFragment extends BaseFragment
{
    

    
    /**
     * Row models for the table; MyDataSource and MyDelegate look rows up here by index path, so it
     * must be built before the table is given its data source.
     */
    private UITableViewModel mTableViewModel;
    private UITableView mTableView;
    /**
     * Set on every row tap and used by onFragmentResult to reload just that row after a child
     * fragment returns.
     */
    private NSIndexPath mLastSelectedIndexPath;
    
    private TimePicker mTimePicker;
	/**
	 * Working copy of the alarm time; the picker listener writes hour and minute into it and
	 * copies the result into date.
	 */
	private Calendar calendar = Calendar.getInstance();
    
    private UITableViewCellModel ringCellModel;
    private UITableViewCellModel repeatCellModel;
    private EditTableViewCellModel contentCellModel;
    
    /**
     * Cleared after the first time-changed callback, so the minute correction there runs once per
     * instance.
     */
    private boolean         isFirst = true;
    
    
    public static final String KeyEditMode = "KeyEditMode";
    public static final String KeyRingSet = "KeyRingSet";
    public static final String KeyAlarmContent = "KeyAlarmContent";
    public static final String KeyDate = "KeyDate";
    public static final String KeyAlarmSet = "KeyAlarmSet";
    /**
     * Decides in onFinish whether results are sent in add mode; edit mode sends them regardless.
     */
    private boolean isEditApplied;

    @IntDef({EditModeAdd, EditModeEdit})
    @Retention(RetentionPolicy.SOURCE)
    public @interface EditMode{}

    /**
     * Must be set by the presenting code before the view is created, since initTitleBar and
     * initModes branch on it.
     */
    public @EditMode               int editMode;
    public static final int         EditModeAdd = 0;
    public static final int         EditModeEdit = 1;

    
    /**
     * In edit mode these are inputs filled by the caller; date must be non-null then, because
     * initModes passes it to calendar.setTime.
     */
    public byte               ringSet;
    public String             alarmContent;
    public Date               date;
    public byte               alarmSet;
    
    public int               requestCode;
    
    
    /**
     * These tags mark rows and also serve as request codes for child fragments, which is how
     * onFragmentResult tells the two results apart.
     */
    private @interface       CellTags {
        int CellTagsRingSet = 0x00001000;
        int CellTagsRepeat = 0x00001001;
        int CellTagsLabel = 0x00001002;
    }

    private InputMethodManager inputMethodManager;
    private LinearLayout layout;



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
    }

    @Override
    protected void onViewCreated()
    {
        super.onViewCreated();

        initTitleBar();
        
        mTimePicker = findViewById( R.id.fragment_alarms_detail_timePicker );
        mTableView = findViewById( R.id.fragment_alarms_detail_tableView );
        
        mTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        // Only the value "24" turns on 24-hour display; null or any other value keeps the picker's
        // default.
        String formatStr = Settings.System.getString(mActivity.getContentResolver(), Settings.System.TIME_12_24);
        
        if ("24".equals(formatStr))
        {
        	this.mTimePicker.setIs24HourView(true);
		}
        
        // The listener is installed before initModes sets the hour and then the minute, so the
        // first callback can carry the picker's previous minute.
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                // The first callback after setup keeps the minute that was loaded in initModes
                if (isFirst) {
                    isFirst = false;
                    // Example: a loaded alarm at 07:45 whose first callback reports minute 0 keeps
                    // minute 45 and date becomes 07:45.
                    if (minutes != minute){
                        calendar.set(Calendar.MINUTE, minutes);
                    }else
                        calendar.set(Calendar.MINUTE, minute);
                }else
                    calendar.set(Calendar.MINUTE, minute);
				date = calendar.getTime();
			}
		});

        // Order matters: initModes needs mTimePicker and fills ringSet and alarmSet, which
        // initViewModels reads for the row detail texts.
        initModes();
        initViewModels();
        mTableView.setTableViewDataSource(new MyDataSource());
        mTableView.setTableViewDelegate(new MyDelegate());
        layout = findViewById(R.id.clock_linearLayout);
        inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        UpdateUI(layout);


    }

    /**
     * Only edit mode gets a back-arrow left button; add mode keeps whatever title bar BaseFragment
     * set up.
     */
    private void initTitleBar()
    {
        if( editMode == EditModeEdit )
        {
            titleBar.setTitleBarStyle( UITitleBar.TITLE | UITitleBar.LEFT );
            titleBar.setLeftTitleDrawable( R.drawable.ic_back );
            titleBar.setLeftTitleText( "" );
        }
    }
    
    
    /**
     * Minute captured in initModes and used by the first time-changed callback.
     */
    private int minutes;

    /**
     * Add mode starts from the current time with fixed defaults for ringSet and alarmSet, then
     * marks the alarm enabled through BHAlarmSet; edit mode only loads the caller's date. Both
     * then push the calendar's hour and minute into the picker.
     */
    private void initModes()
    {
        if( editMode == EditModeAdd )
        {
            this.ringSet = 33;
            this.date = this.calendar.getTime();
            if (S_Tools.is_S_OR_Z)
                this.alarmSet = (byte) 0;
            else
            this.alarmSet = (byte)0xFF;
            this.alarmSet = BHAlarmSet.setAlarmEnabled(this.alarmSet, true);
        }
        else
        {
            this.calendar.setTime(date);
        }
        this.minutes= calendar.get(Calendar.MINUTE);
        mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
      mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    /**
     * Builds one section with the repeat row, preceded by the ring row, and a second section
     * holding the label edit row with a footer hint, these extra rows only when S_Tools.is_S_OR_Z
     * is set.
     */
    private void initViewModels()
    {
        mTableViewModel = new UITableViewModel();
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();

        if (S_Tools.is_S_OR_Z){
            this.ringCellModel = new UITableViewCellModel();
            this.ringCellModel.tag = CellTags.CellTagsRingSet;
            this.ringCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
            this.ringCellModel.accessoryType = 3;
            this.ringCellModel.setTitleText( getText(R.string.vibration_type) );
            this.ringCellModel.setDetailText( RingEditFragment.getRingVibrationTypeName(getContext(), this.ringSet) );
            sectionModel.addCellModel( this.ringCellModel );
        }
        
        this.repeatCellModel = new UITableViewCellModel();
        this.repeatCellModel.tag = CellTags.CellTagsRepeat;
        this.repeatCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        this.repeatCellModel.accessoryType = 3;
        this.repeatCellModel.setTitleText( getText(R.string.alarm_Repeat) );
        this.repeatCellModel.setDetailText( CalendarUtils.getSelectedWeekTxt(this.alarmSet,getResources()) );

        sectionModel.addCellModel( this.repeatCellModel );

        if (S_Tools.is_S_OR_Z){
            UITableViewSectionModel labelSectionModel = mTableViewModel.appendNewSectionModel();
            labelSectionModel.setSectionFooterTitle( getString(R.string.alarm_ClockLabelTips) );
            this.contentCellModel = new EditTableViewCellModel();
            this.contentCellModel.tag = CellTags.CellTagsLabel;
            this.contentCellModel.setTitleText( getText(R.string.alarm_RemindLabel) );
            this.contentCellModel.editHint = getString( R.string.alarm_LabelHint );
            this.contentCellModel.setDetailText( this.alarmContent );
            // The label text passes through a ByteLengthFilter constructed with 15.
            this.contentCellModel.inputFilters = new InputFilter[] { new ByteLengthFilter( 15 ) };
            labelSectionModel.addCellModel( this.contentCellModel );
        }
    }
    
    @Override
    protected void onFragmentCreated()
    {
    	super.onFragmentCreated();
        // The picker workaround is only applied while the picker is visible.
        if( mTimePicker.getVisibility() == View.VISIBLE )
        {
            TimePickerUtils.fixNotDisplayBug( mTimePicker );
        }
    }

    /**
     * Back in add mode discards the edit; in edit mode it counts as applying it.
     */
    @Override
    protected void onLeftTitleClicked()
    {
        this.isEditApplied = editMode == EditModeEdit;
        this.popOut();
    }
    
    @Override
    protected void onRightTitleClicked()
    {
        this.isEditApplied = true;
        this.popOut();
    }

    /**
     * Results are posted here rather than in the click handlers, so every way of leaving the
     * fragment goes through this one decision.
     */
    @Override
    protected void onFinish()
    {
        if( this.isEditApplied || editMode == EditModeEdit )
        {
            this.callback();
        }
        else
        {
            setResult( Activity.RESULT_CANCELED );
        }
        super.onFinish();
    }

    /**
     * The label is read from its cell model only when that row was created, matching
     * initViewModels. date is always set by this point, either in initModes or by the picker
     * listener.
     */
    private void callback()
    {
        if (S_Tools.is_S_OR_Z)
            this.alarmContent = this.contentCellModel.getDetailText().toString();
        Bundle bundle = new Bundle();
        bundle.putInt( KeyEditMode, editMode );
        bundle.putByte( KeyRingSet, this.ringSet );
        bundle.putString( KeyAlarmContent, this.alarmContent );
        bundle.putLong( KeyDate, this.date.getTime() );
        bundle.putByte( KeyAlarmSet, this.alarmSet );
        S_Tools.byteToBit(alarmSet);
        setResult( Activity.RESULT_OK, bundle );
    }
    
    
    /**
     * The row tag is passed as the request code, so the result comes back to onFragmentResult
     * under the same tag.
     */
    private void gotoRingEdit(int reqCode)
    {
    	RingEditFragment page = new RingEditFragment();
    	page.requestCode = reqCode;
    	page.ringSet = this.ringSet;
    	presentFragmentForResult(reqCode, page);
    }
    
    private void gotoWeekdayRepeatSelect(int reqCode)
    {
    	BHWeekRepetionFragment page = new BHWeekRepetionFragment();
    	page.requestCode = reqCode;
    	page.weekSet = this.alarmSet;
    	presentFragmentForResult(reqCode, page);
    }

    /**
     * Results are applied only when OK with data; the ring branch can only arise from a ring-row
     * tap, so ringCellModel exists whenever it runs.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle data) {
        if( resultCode == Activity.RESULT_OK  && data != null )
        {
            if ( requestCode == CellTags.CellTagsRingSet ) {
                this.ringSet = data.getByte("EXTRA_RINGSET");
                this.ringCellModel.setDetailText( RingEditFragment.getRingVibrationTypeName(getContext() , this.ringSet) );
            } else if( requestCode == CellTags.CellTagsRepeat ) {
                // The repeat selector returns the whole alarmSet byte under this key, replacing
                // the previous value.
                this.alarmSet = data.getByte("KeyWeekdatRepeat");
                this.repeatCellModel.setDetailText( CalendarUtils.getSelectedWeekTxt(this.alarmSet,getResources()) );
            }
            
            this.mTableView.reloadRowAtIndexPath( this.mLastSelectedIndexPath );
        }
        
    }


    /**
     * Walks the view tree recursively and gives each view that is not an EditText a touch listener
     * that hides the soft keyboard. The listener returns false, so the touch still reaches the
     * view's normal handling; it replaces any touch listener already set on those views.
     */
    public void UpdateUI(final View v) {
        if (!(v instanceof EditText)) {
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return false;
                }
            });
        }

        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View innerView = ((ViewGroup) v).getChildAt(i);
                UpdateUI(innerView);
            }
        }
    }


    /**
     * Ring and repeat taps hide the keyboard and then open a child fragment; a label tap focuses
     * that cell's EditText and asks for the keyboard.
     */
    class MyDelegate extends UITableViewDelegate
    {
    
        @Override
        public void onTableViewCellClicked( UITableView tableView, UITableViewCell cell, NSIndexPath indexPath )
        {
        	mLastSelectedIndexPath = indexPath;
        	UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath( indexPath );
        	if ( cellModel.tag == CellTags.CellTagsRingSet  )
            {
                inputMethodManager.hideSoftInputFromWindow(layout.getWindowToken(), 0);
        	    gotoRingEdit(cellModel.tag);

            }
            else if( cellModel.tag == CellTags.CellTagsRepeat  )
            {
                inputMethodManager.hideSoftInputFromWindow(layout.getWindowToken(), 0);
            	gotoWeekdayRepeatSelect(cellModel.tag);

            }
            else if(cellModel.tag == CellTags.CellTagsLabel){
                // Safe cast because only the label row uses an EditTableViewCellModel, which maps
                // to EditTableViewCell in createTableViewCell.
                EditTableViewCell tableViewCell = (EditTableViewCell) cell;
                tableViewCell.getEditText().requestFocus();
                inputMethodManager.showSoftInput(tableViewCell.getEditText(),2);
            }

        }
    }
    
    
    /**
     * Every count, title and model comes from mTableViewModel, so changing the rows means changing
     * initViewModels only.
     */
    class MyDataSource extends UITableViewDataSource {

        @Override
        public int numberOfSections( UITableView tableView )
        {
            return mTableViewModel.numberOfSections();
        }

        @Override
        public int numberOfRowsInSection( UITableView tableView, int section )
        {
            return mTableViewModel.numberOfRowsInSection( section );
        }

        @Override
        public int viewTypeForCell( UITableView tableView, NSIndexPath indexPath )
        {
            return mTableViewModel.viewTypeAtIndexPath( indexPath );
        }
    
        @Override
        public CharSequence titleForHeaderInSection( UITableView tableView, int section )
        {
            return mTableViewModel.titleForHeaderInSection(  section );
        }
    
        @Override
        public CharSequence titleForFooterInSection( UITableView tableView, int section )
        {
            return   mTableViewModel.titleForFooterInSection( section );
        }
        
        /**
         * Chooses the cell class by view type: the edit cell gets a single-line, dark-gray field
         * whose keyboard action is Done, the picker type gets a PickerTableViewCell, and all
         * others a plain UITableViewCell.
         */
        @Override
        public UITableViewCell createTableViewCell( UITableView tableView, int viewType )
        {
            UITableViewCell<?> cell;
            if( viewType == EditTableViewCell.VIEW_TYPE )
            {
                cell = new EditTableViewCell( getContext(), viewType );
                ( (EditTableViewCell)cell ).getEditText().setTextColor( Color.DKGRAY );
                ( (EditTableViewCell)cell ).getEditText().setImeOptions( EditorInfo.IME_ACTION_DONE );
                ( (EditTableViewCell)cell ).getEditText().setSingleLine();
                // setShowSoftInputOnFocus only exists from API 21, hence the version check.
                if (Build.VERSION.SDK_INT >= 21) {
                    ( (EditTableViewCell)cell ).getEditText().setShowSoftInputOnFocus(true);
               }
            }
            else if( viewType == R.id.cell_viewType_picker )
            {
                cell = PickerTableViewCell.newInstance( getContext() );
            }
            else
            {
                cell = new UITableViewCell<>( getContext(), viewType );
            }
            return cell;
        }
    
        @Override
        public void onBindTableViewCell( UITableView tableView, UITableViewCell cell, NSIndexPath indexPath )
        {
            // Binding only swaps the model, so a cell reused for another row shows that row's
            // data.
            cell.setModel( mTableViewModel.cellModelAtIndexPath(indexPath) );
        }
    }
    
    
    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_alarms_editing_clock;
    }
    
    @Override
    public boolean shouldHideSupportNavigationBar()
    {
        return true;
    }
}
