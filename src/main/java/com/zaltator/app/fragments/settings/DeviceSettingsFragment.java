/*
 * Builds and runs a device settings screen as a single-section table whose rows depend on the
 * protocol family (S_Tools.is_S_OR_Z), on feature checks of deviceVersionHigh through
 * AppUtils.isFunction, and on ProductConfig.isAbyxFlavor(). onCreate reads the device name and
 * version, onViewCreated fills the table model, and onViewAppeared asks UserInfoDelegate for the
 * stored settings, which come back through onUserInfoUpdate and are copied into the cell model
 * fields. Tapping a row opens an editor that works on the same cell model object, and refreshView
 * lets the hour-format editor switch every time range between 12 and 24 hours. When the fragment
 * finishes, saveWithCellId writes every model back, either through UserInfoDelegate or through
 * S_DataManager.
 */
package com.zaltator.app.fragments.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.ralnovan.ancs.AncsHelper;
import app.ralnovan.assistant.actionsheet.ActionSheet;
import app.ralnovan.assistant.actionsheet.AlertAction;
import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.TableViewDataSourceAdapter;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;
import app.ralnovan.assistant.utils.ToastUtils;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.assistant.Dimens;
import com.zaltator.app.cells.SelectionCellModel;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.editor.FuncSwitchCellModel;
import com.zaltator.app.fragments.editor.NtfCheckerCellModel;
import com.zaltator.app.fragments.editor.NtfCheckerFragment;
import com.zaltator.app.fragments.editor.ReminderCellModel;
import com.zaltator.app.fragments.editor.SelectionEditorFragment;
import com.zaltator.app.fragments.editor.SleepPeriodCellModel;
import com.zaltator.app.fragments.editor.SleepPeriodEditorFragment;
import com.zaltator.app.fragments.settings.device.FuncSwitchEditFragment;
import com.zaltator.app.fragments.settings.device.MessageInfoFragment;
import com.zaltator.app.fragments.settings.device.RefreshViewInterface;
import com.zaltator.app.fragments.settings.device.RemindEditFragment;
import com.zaltator.app.managers.UserInfoDelegate;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.BHDrinkInfo;
import com.zaltator.protocol.data.BHUserInfo;
import com.zaltator.protocol.extension.BHDrinkInfoExtension;
import com.zaltator.protocol.extension.BHUserInfoExtension;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.setting.ReceiveSettingData;
import com.zaltator.protocol.util.DeviceFunctionSupport;
import com.shirajo.ctfit.R;

/**
 * Acts as the listener for stored user and drink settings and as the RefreshViewInterface target
 * for the hour-format editor, so those callbacks land on the cell models held here.
 */
public class DeviceSettingsFragment extends BaseFragment
		implements UserInfoDelegate.OnUserInfoUpdateListener, RefreshViewInterface {

	/**
	 * Row identifiers, set with setCellId and read back in the click handler to choose an editor;
	 * editors also use them as their request codes.
	 */
	private static final int CELL_ID_TIME_FORMAT = 0;
	private static final int CELL_ID_UNIT_TYPE = 1;
	private static final int CELL_ID_CALLING_REMINDER = 2;
	private static final int CELL_ID_MESSAGE_REMINDER = 3;
	/**
	 * These three are public so code outside this class can refer to the same row identifiers.
	 */
	public static final int CELL_ID_RESTING_HEART_MONITOR = 4;
	public static final int CELL_ID_LIGHT_SCREEN = 5;
	private static final int CELL_ID_BRIGHT_SET = 6;
	private static final int CELL_ID_ABOUT = 7;
	private static final int CELL_ID_AUTHORITY = 8;
	private static final int CELL_ID_SLEEP_PERIOD = 9;
	private static final int CELL_ID_NTF_CHECKER = 10;
	private static final int CELL_ID_NOT_DISTURB = 11;
	public  static final int CELL_ID_DRINK = 12;
	private static final int CELL_ID_TEMP_TYPE = 13;
	private static final int CELL_ID_DATE_TYPE = 14;
	private static final int CELL_ID_FIND_DEVICE = 15;

	private static final int REQUEST_CODE_AUTHORITY = 0x1507;

	/**
	 * Created as a field so it already exists when the data source adapter field further down is
	 * initialised with it; instance field initialisers run in source order.
	 */
	private UITableViewModel mTableViewModel = new UITableViewModel();
	private UITableView mTableView;
	private UITableViewCellModel mMonitoringNotificationCellModel;

	/**
	 * Each cell model is shared by reference with the editor opened for it, so changes made in the
	 * editor are already here when saveWithCellId runs.
	 */
	private FuncSwitchCellModel restingHeartCellModel;
	private FuncSwitchCellModel rollToLightCellModel;
	private FuncSwitchCellModel noDisturbCellModel;
	private FuncSwitchCellModel drinkCellModel;

	/**
	 * In the S_OR_Z branch these reminder models and the temperature and date models are only
	 * created inside initTableViewModel's conditional blocks; later reads repeat the same
	 * conditions.
	 */
	private ReminderCellModel callRemindCellModel;
	private ReminderCellModel messageRemindCellModel;
	private SelectionCellModel hoursCellModel;
	private SelectionCellModel dateFormatCellModel;
	private SelectionCellModel unitTypeCellModel;
	private SelectionCellModel tempCellModel;
	private NtfCheckerCellModel ntfCheckerCellModel;

	/**
	 * True when the 12-hour format is active; onUserInfoUpdate sets it from the device and
	 * refreshView flips it.
	 */
	private boolean isHourSystem;
	/**
	 * Consulted only while building the table, to decide whether the find-device row appears for
	 * this device name.
	 */
	private DeviceFunctionSupport deviceFunctionSupport;
	/**
	 * Never left null after onCreate, so the equals call in initTableViewModel cannot throw.
	 */
	private String deviceName;

	/**
	 * Returns no layout resource, because the view is built in code by onCreateViewInProgram.
	 */
	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected boolean shouldCreateNavigationBar() {
		return true;
	}

	@Override
	public boolean shouldHideSupportNavigationBar() {
		return true;
	}

	/**
	 * Fetches and saves the user and drink settings; its onStart and onStop calls follow the
	 * fragment's appear and disappear events.
	 */
	private UserInfoDelegate mUserInfoDelegate;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Passing this registers the fragment as the update listener, so onUserInfoUpdate receives
		// whatever the delegate loads.
		mUserInfoDelegate = new UserInfoDelegate(getContext(), this);
		deviceFunctionSupport = new DeviceFunctionSupport(getContext());
		// Reads the device name and the version string that the feature checks use; onCreate runs
		// before onViewCreated, so initTableViewModel already has both.
		deviceName = getDataManager().deviceInfoExtension.getDeviceName();
		deviceVersionHigh = getDataManager().deviceInfoExtension.getDeviceVersionHigh();
		// Replaces a null name with an empty string so the string comparison in the find-device
		// check is safe.
		if (deviceName==null)
			deviceName = "";
	}

	@Override
	protected View onCreateViewInProgram(@Nullable ViewGroup savedViewCache, @Nullable Bundle savedInstanceState) {
		// The whole screen is one table view with no layout file behind it.
		mTableView = new UITableView(getContext());
		return mTableView;
	}

	@Override
	protected void onViewCreated() {
		super.onViewCreated();
		// Fills the model before the data source and delegate are attached, so the table is
		// connected to a complete set of rows.
		initTableViewModel();

		mTableView.setTableViewDataSource(mDataSourceAdapter);
		mTableView.setTableViewDelegate(mTableViewDelegate);

	}

	@Override
	protected void onNavigationBarCreated(@NonNull NavigationBar navigationBar) {
		super.onNavigationBarCreated(navigationBar);

		navigationBar.setTitle(R.string.settings_device);

		// The right button is a share action handled by the hosting activity.
		navigationBar
				.setRightButtonDrawable(getResources().getDrawable(R.drawable.btn_action_share));
		navigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentActivity activity = getActivity();
				// Picks the activity type from AppUtils.isSwatch; the instanceof checks make the
				// tap do nothing when the host is some other type or the fragment is detached
				// (getActivity() returns null).
				if (AppUtils.isSwatch){
					if (activity instanceof MainActivity2) {
						((MainActivity2) activity).onShareAction();
					}
				}else {
					if (activity instanceof MainActivity) {
						((MainActivity) activity).onShareAction();
					}
				}
			}
		});
		navigationBar.setFillStatusBar(true);
	}

	@Override
	protected void onViewAppeared() {
		super.onViewAppeared();
		NavigationBar supportNavigationBar = getSupportNavigationBar();
		if (supportNavigationBar != null) {
			supportNavigationBar.setCenterTitle(getText(R.string.settings_device));
		}
		// Pairs with onStop in onViewDisappeared, so the delegate is only active while the screen
		// is visible.
		mUserInfoDelegate.onStart();
		// After an editor returns, onFragmentResult has cleared this flag, so one appearance skips
		// the fetch and the values just edited in the cell models are not replaced by a reload;
		// the flag is then set again for later appearances.
		if (needsResetUserModel) {
			mUserInfoDelegate.requireUserInfo();
		}else{
			needsResetUserModel = true;
		}
	}

	@Override
	protected void onViewDisappeared() {
		super.onViewDisappeared();
		mUserInfoDelegate.onStop();
	}

	/**
	 * Saving on finish is the only place the edited values leave this screen, so returning from an
	 * editor changes only the in-memory models until then.
	 */
	@Override
	protected void onFinish() {
		//when finish, save all states
		saveWithCellId();
		super.onFinish();
	}

	/**
	 * Adds rows in a fixed order: hour format and units always come first, then the S_OR_Z-only
	 * rows, the notification filter, resting heart and raise-to-wake, then the drink and
	 * do-not-disturb rows, and the find-device row last. Because some rows are optional, a row's
	 * index depends on the device.
	 */
	private void initTableViewModel() {
		UITableViewModel model = mTableViewModel;

		UITableViewSectionModel sectionModel = model.appendNewSectionModel();

		// Selection index 0 is a placeholder until onUserInfoUpdate sets the real value; elsewhere
		// in this class index 1 means 12-hour.
		hoursCellModel = new SelectionCellModel();
		hoursCellModel.setCellId(CELL_ID_TIME_FORMAT);
		hoursCellModel.titleText = getText(R.string.settings_device_hours_system);
		hoursCellModel.setOptions(getContext(), R.array.options_hour_system);
		hoursCellModel.setSelectedValue(0);
		sectionModel.addCellModel(hoursCellModel);

		unitTypeCellModel = new SelectionCellModel();
		unitTypeCellModel.titleText = getText(R.string.settings_device_units_system);
		unitTypeCellModel.setCellId(CELL_ID_UNIT_TYPE);
		unitTypeCellModel.setOptions(getContext(), R.array.options_unit_type);
		unitTypeCellModel.setSelectedValue(0);
		sectionModel.addCellModel(unitTypeCellModel);

		// The temperature, date, call and message reminder rows only exist for the S_OR_Z
		// protocol, and each of them needs its own feature check too.
		if(S_Tools.is_S_OR_Z) {

			// The same condition guards every later read of tempCellModel, in onUserInfoUpdate and
			// in saveWithCellId.
			if (AppUtils.isFunction(deviceVersionHigh, 3)||ProductConfig.isAbyxFlavor()) {
				tempCellModel = new SelectionCellModel();
				tempCellModel.titleText = getText(R.string.setting_temp_unit);
				tempCellModel.setCellId(CELL_ID_TEMP_TYPE);
				tempCellModel.setOptions(getContext(), R.array.options_unit_temp);
				tempCellModel.setSelectedValue(0);
				sectionModel.addCellModel(tempCellModel);
			}

			// Feature 2 controls the date-format row; saveWithCellId stores that choice in the
			// drink info, not the user info.
			if (AppUtils.isFunction(deviceVersionHigh, 2)) {
				dateFormatCellModel = new SelectionCellModel();
				dateFormatCellModel.titleText = getText(R.string.settings_device_date_format);
				dateFormatCellModel.setCellId(CELL_ID_DATE_TYPE);
				dateFormatCellModel.setOptions(getContext(), R.array.options_unit_date);
				dateFormatCellModel.setSelectedValue(0);
				sectionModel.addCellModel(dateFormatCellModel);
			}

			callRemindCellModel = new ReminderCellModel();
			callRemindCellModel.setCellId(CELL_ID_CALLING_REMINDER);
			callRemindCellModel.setTitleText(getText(R.string.settings_device_calling_reminder));
			callRemindCellModel.disableText = getString(R.string.settings_state_disabled);

			// enabled and ringSet are starting values that onUserInfoUpdate replaces with the
			// stored ones.
			callRemindCellModel.enabled = true;
			callRemindCellModel.ringSet = 0x21;
			sectionModel.addCellModel(callRemindCellModel);

			messageRemindCellModel = new ReminderCellModel();
			messageRemindCellModel.setCellId(CELL_ID_MESSAGE_REMINDER);
			messageRemindCellModel
					.setTitleText(getText(R.string.settings_device_notification_reminder));
			messageRemindCellModel.disableText = getString(R.string.settings_state_disabled);

			messageRemindCellModel.enabled = true;
			messageRemindCellModel.ringSet = 0x21;
			sectionModel.addCellModel(messageRemindCellModel);
		}

		// The notification filter row appears for every protocol and starts with the mask from
		// AncsHelper.
		ntfCheckerCellModel = new NtfCheckerCellModel();
		ntfCheckerCellModel.setCellId(CELL_ID_NTF_CHECKER);
		ntfCheckerCellModel.setTitleText(getString(R.string.settings_device_notification_filter));
		ntfCheckerCellModel.ancsMask = AncsHelper.getAncsMask(getContext());
		sectionModel.addCellModel(ntfCheckerCellModel);

		// The resting heart and raise-to-wake rows are always added, so onUserInfoUpdate and
		// refreshView use them with no null check.
		restingHeartCellModel = new FuncSwitchCellModel();
		restingHeartCellModel.setCellId(CELL_ID_RESTING_HEART_MONITOR);
		restingHeartCellModel
				.setTitleText(getText(R.string.settings_device_resting_heartrate_monitor));

		restingHeartCellModel.enabled = true;
		restingHeartCellModel.disableText = getString(R.string.settings_state_disabled);
		sectionModel.addCellModel(restingHeartCellModel);

		rollToLightCellModel = new FuncSwitchCellModel();
		rollToLightCellModel.setCellId(CELL_ID_LIGHT_SCREEN);
		rollToLightCellModel.setTitleText(getText(R.string.settings_device_raise_to_wake));

		rollToLightCellModel.enabled = true;
		rollToLightCellModel.disableText = getString(R.string.settings_state_disabled);
		sectionModel.addCellModel(rollToLightCellModel);

		// For S_OR_Z, the drink row needs feature 4 or the flavour check; the non-S branch below
		// creates it unconditionally.
		if((AppUtils.isFunction(deviceVersionHigh, 4)||ProductConfig.isAbyxFlavor()) &&S_Tools.is_S_OR_Z){
			drinkCellModel = new FuncSwitchCellModel();
			drinkCellModel.setCellId(CELL_ID_DRINK);
			drinkCellModel.setTitleText(getText(R.string.settings_drink_warn));

			drinkCellModel.enabled = true;

			// A display default only; onUserInfoUpdate overwrites drinkInterval from the device in
			// both S_OR_Z cases that create this row.
			drinkCellModel.drinkInterval = 60;
			drinkCellModel.hourUnit =  getString(R.string.unit_hours_long);

			drinkCellModel.disableText = getString(R.string.settings_state_disabled);
			sectionModel.addCellModel(drinkCellModel);
		}

		// In the non-S protocol the drink and do-not-disturb rows always exist, which the non-S
		// branches of onUserInfoUpdate, saveWithCellId and refreshView depend on.
		if(!S_Tools.is_S_OR_Z){
			drinkCellModel = new FuncSwitchCellModel();
			drinkCellModel.setCellId(CELL_ID_DRINK);
			drinkCellModel.setTitleText(getText(R.string.settings_drink_warn));
			drinkCellModel.enabled = true;
			// A starting interval that onUserInfoUpdate replaces with data.drinkInterval.
			drinkCellModel.drinkInterval = 1;
			drinkCellModel.hourUnit =  getString(R.string.unit_hours_long);
			drinkCellModel.disableText = getString(R.string.settings_state_disabled);
			sectionModel.addCellModel(drinkCellModel);

			noDisturbCellModel = new FuncSwitchCellModel();
			noDisturbCellModel.setCellId(CELL_ID_NOT_DISTURB);
			noDisturbCellModel.setTitleText(getText(R.string.settings_do_not_disturb));
			noDisturbCellModel.enabled = true;
			noDisturbCellModel.disableText = getString(R.string.settings_state_disabled);
			sectionModel.addCellModel(noDisturbCellModel);
		}

		// The row needs both some sign that the device supports finding (feature 7,
		// DeviceFunctionSupport.setDeviceType returning true, a fixed device name, or the non-S
		// protocol) and a live connection on either link. The check runs once here, so the row
		// does not appear or vanish when the connection changes later.
		if ((AppUtils.isFunction(deviceVersionHigh, 7) || deviceFunctionSupport.setDeviceType(deviceName)||deviceName.equals("WELTBILD FIT") || !S_Tools.is_S_OR_Z)
				&&(BHUartBinder.getInstance().isConnected() || S_DataManager.getInstance().connectOk())) {
			// A plain cell model with no editor; tapping it triggers the find action directly.
			UITableViewCellModel findCellModel = new UITableViewCellModel();
			findCellModel.setCellId(CELL_ID_FIND_DEVICE);
			findCellModel.setTitleText(getString(R.string.device_find_your_band));
			sectionModel.addCellModel(findCellModel);
		}
	}

	/**
	 * 处理Item点击事件
	 */
	private UITableViewDelegate mTableViewDelegate = new UITableViewDelegate() {
		// Sends each tap to an editor chosen by the cell ID, casting the model to the type created
		// for that ID in initTableViewModel.
		@Override
		public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell,
										   NSIndexPath indexPath) {
			// Kept so onFragmentResult can reload just this row when the editor reports success.
			mLastSelectedIndexPath = indexPath;
			UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
			// IDs that no row uses fall through the switch and nothing happens.
			switch (cellModel.getCellId()) {
				case CELL_ID_TIME_FORMAT:
				case CELL_ID_UNIT_TYPE:
				case CELL_ID_DATE_TYPE:
				case CELL_ID_TEMP_TYPE:
					gotoSelectionEditFragment((SelectionCellModel) cellModel);
					break;
				case CELL_ID_CALLING_REMINDER:
				case CELL_ID_MESSAGE_REMINDER:
					gotoRemindEditFragment((ReminderCellModel) cellModel);
					break;
				case CELL_ID_SLEEP_PERIOD:
					gotoSleepPeriodEditor((SleepPeriodCellModel) cellModel);
					break;

				case CELL_ID_NTF_CHECKER:
					// When ProductConfig.isAbyxFlavor() is false, the tap opens
					// MessageInfoFragment and ignores the cell model; otherwise the checker editor
					// gets the model to edit.
					if(!ProductConfig.isAbyxFlavor()){
						requireNavigationFragment().pushFragment(new MessageInfoFragment(), true);
					} else {
						gotoNtfCheckerEditor((NtfCheckerCellModel) cellModel);
					}
					break;

				case CELL_ID_RESTING_HEART_MONITOR:
				case CELL_ID_LIGHT_SCREEN:
				case CELL_ID_NOT_DISTURB:
				case CELL_ID_DRINK:
					gotoFuncEditFragment((FuncSwitchCellModel) cellModel);
					break;

				// Each protocol uses its own find call; only the S_OR_Z path reports the result,
				// and nothing is shown after the non-S call.
				case CELL_ID_FIND_DEVICE:
					if (!S_Tools.is_S_OR_Z) {
						S_DataManager.getInstance().findBand();
					} else {
						// A nonzero return from findDevice is treated as failure and gives a
						// toast; zero shows a message sheet.
						if (BHUartBinder.getInstance().findDevice() != 0) {
							ToastUtils.toast(getContext(), "Failed to find your smart band.");
						} else {
							showFindDeviceAlert();
						}
					}
					break;
			}
		}
	};

	/**
	 * A one-button sheet; the OK action passes a null handler, so the sheet only shows a message.
	 */
	private void showFindDeviceAlert() {
		ActionSheet sheet = new ActionSheet(getContext());
		sheet.setMessage(R.string.device_find_device_message);
		sheet.addAlertAction(new AlertAction(0, getString(R.string.btn_OK), null));
		sheet.show(true);
	}

	/**
	 * The cell ID becomes the request code, and the editor edits the given model directly.
	 */
	private void gotoSelectionEditFragment(SelectionCellModel cellModel) {
		int cellId = cellModel.getCellId();
		SelectionEditorFragment fragment = new SelectionEditorFragment();
		// Passes this fragment as the RefreshViewInterface, so the selection editor can call
		// refreshView.
		fragment.DeviceRefreshView(this);
		fragment.selectionModel = cellModel;
		fragment.showForResult(cellId, this);
	}

	/**
	 * The request code is stored on the editor and also given to presentFragmentForResult, so the
	 * result comes back to onFragmentResult.
	 */
	private void gotoRemindEditFragment(ReminderCellModel cellModel) {
		int requestCode = cellModel.getCellId();
		RemindEditFragment fragment = new RemindEditFragment();
		fragment.requestCode = requestCode;
		fragment.remindCellModel = cellModel;
		presentFragmentForResult(requestCode, fragment);
	}

	/**
	 * Used for the resting heart, raise-to-wake, do-not-disturb and drink rows; each editor
	 * changes the model's enabled flag and hours in place.
	 */
	private void gotoFuncEditFragment(FuncSwitchCellModel cellModel) {
		int requestCode = cellModel.getCellId();
		FuncSwitchEditFragment fragment = new FuncSwitchEditFragment();
		fragment.requestCode = requestCode;
		fragment.functionSwitchCellModel = cellModel;
		presentFragmentForResult(requestCode, fragment);
	}

	/**
	 * Sleep-period and notification-checker editors use showForResult with this fragment as the
	 * target, like the selection editor.
	 */
	private void gotoSleepPeriodEditor(SleepPeriodCellModel cellModel) {
		int requestCode = cellModel.getCellId();
		SleepPeriodEditorFragment fragment = new SleepPeriodEditorFragment();
		fragment.sleepPeriodCellModel = cellModel;
		fragment.showForResult(requestCode, this);
	}

	private void gotoNtfCheckerEditor(NtfCheckerCellModel cellModel) {
		int requestCode = cellModel.getCellId();
		NtfCheckerFragment fragment = new NtfCheckerFragment();
		fragment.ntfCheckerCellModel = cellModel;
		fragment.showForResult(requestCode, this);
	}

	/**
	 * Gets the result from every editor opened here; requestCode is ignored because the row to
	 * redraw is taken from mLastSelectedIndexPath.
	 */
	@Override
	public void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle data) {
		// Cleared whatever the result code is, so the next onViewAppeared skips requireUserInfo
		// once.
		needsResetUserModel = false;
		if (resultCode == Activity.RESULT_OK) {
			// Only a RESULT_OK reply redraws the edited row; any other result leaves the view as
			// it was.
			mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
		}
	}

	/**
	 * Starts true so the first appearance always loads settings from the delegate.
	 */
	private boolean needsResetUserModel = true;

	/**
	 * Copies stored settings into the cell models and redraws the table. The whole body runs on
	 * the UI thread because it changes table models and reloads the view.
	 */
	@Override
	public void onUserInfoUpdate(@NonNull final BHUserInfoExtension userInfoExtension, @NonNull BHDrinkInfoExtension drinkInfoExtension) {
		runOnUiThread(()->{
			// The S_OR_Z branch reads the user and drink extensions it is given; the other branch
			// reads S_DataManager's cached ReceiveSettingData and ignores both arguments.
			if (S_Tools.is_S_OR_Z){
				BHUserInfo userInfo = userInfoExtension.getUserInfo();
				BHDrinkInfo drinkInfo = drinkInfoExtension.getDrinkInfo();
				// Selection index 1 means 12-hour, and isHourSystem is kept in line so refreshView
				// flips from the right state.
				hoursCellModel.setSelectedValue(userInfoExtension.is12HourSystem() ? 1 : 0);
				isHourSystem = userInfoExtension.is12HourSystem();
				unitTypeCellModel.setSelectedValue(userInfoExtension.isImperial() ? 1 : 0);
				if (AppUtils.isFunction(deviceVersionHigh, 3)||ProductConfig.isAbyxFlavor()) {
					tempCellModel.setSelectedValue(userInfoExtension.isFahrenheit() ? 1 : 0);
				}
				if (AppUtils.isFunction(deviceVersionHigh, 2)) {
					// isDate() true maps to selection 0; saveWithCellId writes monthdayorder 0 for
					// that same selection, so the two directions match.
					if(drinkInfoExtension.isDate()){
						dateFormatCellModel.setSelectedValue(0);
					}else{
						dateFormatCellModel.setSelectedValue(1);
					}
				}

				// Each reminder copies its enabled flag, hour range, hour format and ring, then
				// rebuilds its value text so the redraw below shows the new values.
				callRemindCellModel.enabled = userInfoExtension.isCallRemindEnabled();
				callRemindCellModel.startHour = userInfo.callRemindStartHour;
				callRemindCellModel.endHour = userInfo.callRemindEndHour;
				callRemindCellModel.setIs12Hours(userInfoExtension.is12HourSystem());
				callRemindCellModel.ringSet = userInfo.callRemindRing;
				callRemindCellModel.updateValueText();

				messageRemindCellModel.enabled = userInfoExtension.isMessageRemindEnabled();
				messageRemindCellModel.startHour = userInfo.messageRemindStartHour;
				messageRemindCellModel.endHour = userInfo.messageRemindEndHour;
				messageRemindCellModel.setIs12Hours(userInfoExtension.is12HourSystem());
				messageRemindCellModel.ringSet = userInfo.messageRemindRing;
				messageRemindCellModel.updateValueText();

				restingHeartCellModel.enabled = userInfoExtension.isRestingHeartMonitorEnabled();
				restingHeartCellModel.startHour = userInfo.restingHeartStartHour;
				restingHeartCellModel.endHour = userInfo.restingHeartEndHour;
				restingHeartCellModel.setIs12Hours(userInfoExtension.is12HourSystem());
				restingHeartCellModel.updateValueText();

				rollToLightCellModel.enabled = userInfoExtension.isRollToLightEnabled();
				rollToLightCellModel.startHour = userInfo.rollToLightStartHour;
				rollToLightCellModel.endHour = userInfo.rollToLightEndHour;
				rollToLightCellModel.setIs12Hours(userInfoExtension.is12HourSystem());
				rollToLightCellModel.updateValueText();

				// The drink model gets its values from one of two sources: drink info when feature
				// 4 is present, or user info under the flavour check without feature 4. These two
				// cases match the conditions that created the row.
				if((AppUtils.isFunction(deviceVersionHigh, 4))){
					drinkCellModel.enabled = drinkInfoExtension.isDrinkEnabled();
					drinkCellModel.startHour = drinkInfo.drinkStart;
					drinkCellModel.endHour = drinkInfo.drinkEnd;
					drinkCellModel.setIs12Hours(userInfoExtension.is12HourSystem());
					drinkCellModel.drinkInterval = drinkInfo.drinkInterval;
					drinkCellModel.updateValueText();
				}

				// Without feature 4, the drink settings are stored in the user info instead, and
				// saveWithCellId writes them back there under the same condition.
				if(ProductConfig.isAbyxFlavor()  && !(AppUtils.isFunction(deviceVersionHigh, 4))){
					drinkCellModel.enabled = userInfoExtension.isDrinkRemindEnable();
					drinkCellModel.startHour = userInfoExtension.drinkStartHour();
					drinkCellModel.endHour = userInfoExtension.drinkEndHour();
					drinkCellModel.drinkInterval = userInfoExtension.drinkInterval();
					drinkCellModel.setIs12Hours(userInfoExtension.is12HourSystem());
					drinkCellModel.updateValueText();
				}
			}else{
				// Non-S path: values are codes from the device cache, not booleans.
				ReceiveSettingData data = S_DataManager.getInstance().getRecSettingData();
				// timeFormat 0 is shown as selection 1 (12-hour) and sets isHourSystem; any other
				// value is shown as 24-hour. For example, timeFormat 1 gives selection 0 and
				// isHourSystem false.
				if (data.timeFormat == 0) {
					hoursCellModel.setSelectedValue(1);
					isHourSystem = true;
				} else {
					hoursCellModel.setSelectedValue(0);
					isHourSystem = false;
				}
				// metricSystem 1 maps to selection 0; any other code maps to selection 1, and
				// saveWithCellId writes 1 or 2 back.
				if (data.metricSystem == 1) {
					unitTypeCellModel.setSelectedValue(0);
				} else {
					unitTypeCellModel.setSelectedValue(1);
				}

				// Only the switch is read for heart detection, so the range is fixed at the full
				// day, 0:00 to 23:59.
				restingHeartCellModel.enabled = data.heartDetectionSwitch == 1;
				restingHeartCellModel.startHour = 0;
				restingHeartCellModel.startMinue = 0;
				restingHeartCellModel.endHour = 23;
				restingHeartCellModel.endMinuse = 59;

				// Only timeFormat 1 gives 24-hour display; every other code gives 12-hour, which
				// matches the selection logic above.
				if (data.timeFormat == 1) {
					restingHeartCellModel.setIs12Hours(false);
					rollToLightCellModel.setIs12Hours(false);
					noDisturbCellModel.setIs12Hours(false);
					drinkCellModel.setIs12Hours(false);
				} else {
					restingHeartCellModel.setIs12Hours(true);
					rollToLightCellModel.setIs12Hours(true);
					noDisturbCellModel.setIs12Hours(true);
					drinkCellModel.setIs12Hours(true);
				}
				// The non-S models use S_updateValueText, which also takes the minute fields set
				// here into account.
				restingHeartCellModel.S_updateValueText();

				rollToLightCellModel.enabled = data.raiseWakeSwitch == 1;
				rollToLightCellModel.startHour = data.raiseWakeStartHour;
				rollToLightCellModel.startMinue = data.raiseWakeStartMinues;
				rollToLightCellModel.endHour = data.raiseWakeEndHour;
				rollToLightCellModel.endMinuse = data.raiseWakeEndMinues;
				rollToLightCellModel.S_updateValueText();

				noDisturbCellModel.enabled = data.notDisturbSwitch == 1;
				noDisturbCellModel.startHour = data.notDisturbStartHour;
				noDisturbCellModel.startMinue = data.notDisturbStartMinues;
				noDisturbCellModel.endHour = data.notDisturbEndHour;
				noDisturbCellModel.endMinuse = data.notDisturbEndMinues;
				noDisturbCellModel.S_updateValueText();

				drinkCellModel.enabled = data.drinkSwitch == 1;
				drinkCellModel.startHour = data.drinkStartHour;
				drinkCellModel.startMinue = data.drinkStartMinues;
				drinkCellModel.endHour = data.drinkEndHour;
				drinkCellModel.endMinuse = data.drinkEndMinues;
				drinkCellModel.drinkInterval = data.drinkInterval;
				drinkCellModel.S_updateValueText();
			}
			// One full reload draws every model changed above.
			mTableView.reload(false);
		});
	}

	/**
	 * Writes every cell model back to the device. S_OR_Z settings go to cloned extensions passed
	 * to UserInfoDelegate; non-S settings go into a new ReceiveSettingData that is sent field by
	 * field through S_DataManager.
	 */
	private void saveWithCellId() {
		if(S_Tools.is_S_OR_Z) {
			// Works on clones, so the data manager's own extensions stay as they are unless the
			// delegate saves the changes.
			BHUserInfoExtension userInfoExtension = getDataManager().userInfoExtension.clone();
			BHDrinkInfoExtension drinkInfoExtension = getDataManager().drinkInfoExtension.clone();
			// Selection 1 is written as 12-hour and imperial, the reverse of the mapping in
			// onUserInfoUpdate.
			userInfoExtension.set12HourSystemEnabled(hoursCellModel.getSelectedValue() == 1);
			userInfoExtension.setDisplayLanguage();
			userInfoExtension.setImperialEnabled(unitTypeCellModel.getSelectedValue() == 1);
			if (AppUtils.isFunction(deviceVersionHigh, 3)||ProductConfig.isAbyxFlavor()) {
				userInfoExtension.setFahrenheitEnabled(tempCellModel.getSelectedValue() == 1);
			}
			if (AppUtils.isFunction(deviceVersionHigh, 2)) {
				// The date choice is kept in the drink info: selection 0 becomes monthdayorder 0,
				// anything else becomes 1.
				drinkInfoExtension.getDrinkInfo().monthdayorder = (dateFormatCellModel.getSelectedValue() == 0 ? 0 : 1);
			}
			userInfoExtension.setCallRemindEnabled(callRemindCellModel.enabled);
			userInfoExtension.getUserInfo().callRemindRing = callRemindCellModel.ringSet;
			// Hours are cast to byte; 0 to 23 fit without loss.
			userInfoExtension.getUserInfo().callRemindStartHour = (byte) callRemindCellModel.startHour;
			userInfoExtension.getUserInfo().callRemindEndHour = (byte) callRemindCellModel.endHour;

			userInfoExtension.setMessageRemindEnabled(messageRemindCellModel.enabled);
			userInfoExtension.getUserInfo().messageRemindRing = messageRemindCellModel.ringSet;
			userInfoExtension.getUserInfo().messageRemindStartHour = (byte) messageRemindCellModel.startHour;
			userInfoExtension.getUserInfo().messageRemindEndHour = (byte) messageRemindCellModel.endHour;

			userInfoExtension.setRestingHeartMonitorEnabled(restingHeartCellModel.enabled);
			userInfoExtension.getUserInfo().restingHeartStartHour = (byte) restingHeartCellModel.startHour;
			userInfoExtension.getUserInfo().restingHeartEndHour = (byte) restingHeartCellModel.endHour;

			userInfoExtension.setRollToLightEnabled(rollToLightCellModel.enabled);
			userInfoExtension.getUserInfo().rollToLightStartHour = (byte) rollToLightCellModel.startHour;
			userInfoExtension.getUserInfo().rollToLightEndHour = (byte) rollToLightCellModel.endHour;
			// Without feature 4 under the flavour check, drink settings go into the user info
			// before it is saved, matching where onUserInfoUpdate read them.
			if(!(AppUtils.isFunction(deviceVersionHigh, 4))&& ProductConfig.isAbyxFlavor()) {
				userInfoExtension.setDrinkRemindEnable(drinkCellModel.enabled);
				userInfoExtension.setDrinkStartHour(drinkCellModel.startHour);
				userInfoExtension.setDrinkEndHour(drinkCellModel.endHour);
				userInfoExtension.setDrinkInterval(drinkCellModel.drinkInterval);
			}

			// The user settings are handed over first; drink settings are prepared next and saved
			// separately.
			mUserInfoDelegate.trySaveSettings(userInfoExtension);

			// With feature 4 the drink info takes the model's values; without it the drink feature
			// is written as disabled in the drink info.
			if((AppUtils.isFunction(deviceVersionHigh, 4))){
				drinkInfoExtension.setDrinkEnabled(drinkCellModel.enabled);
				drinkInfoExtension.getDrinkInfo().drinkStart = (byte) drinkCellModel.startHour;
				drinkInfoExtension.getDrinkInfo().drinkEnd = (byte) drinkCellModel.endHour;
				drinkInfoExtension.getDrinkInfo().drinkInterval = drinkCellModel.drinkInterval;
			}else {
				drinkInfoExtension.setDrinkEnabled(false);
			}

			// The drink info is only saved when the date-format or drink feature exists, since
			// those are the only rows that write to it.
			if (AppUtils.isFunction(deviceVersionHigh, 2) || (AppUtils.isFunction(deviceVersionHigh, 4))) {
				mUserInfoDelegate.trySaveDrinkSettings(drinkInfoExtension);
			}

		}else{
			// Non-S path: a new record is filled, and any zero or "off" value is reset with
			// setToDefault using the field's name instead of keeping the literal value.
			ReceiveSettingData data = new ReceiveSettingData();

			// Selection 0 (24-hour) is sent as timeFormat 1; selection 1 takes the record's
			// default for timeFormat.
			if (hoursCellModel.getSelectedValue() == 0) {
				data.timeFormat = 1;
			} else {
				data.setToDefault("timeFormat");
			}

			// Selection 0 is sent as metricSystem 1 and selection 1 as 2.
			if (unitTypeCellModel.getSelectedValue() == 0) {
				data.metricSystem = 1;
			} else {
				data.metricSystem = 2;
			}

			// A disabled switch is not written as 0; it takes the default for its field name, and
			// the same pattern repeats for every switch below.
			if (restingHeartCellModel.enabled) {
				data.heartDetectionSwitch = 1;
			} else {
				data.setToDefault("heartDetectionSwitch");
			}

			if (rollToLightCellModel.enabled) {
				data.raiseWakeSwitch = 1;
			} else {
				data.setToDefault("raiseWakeSwitch");
			}

			// Every time field that is zero is replaced by its default; for example, a
			// raise-to-wake start of 0:00 leaves both start fields at their defaults, not at 0.
			data.raiseWakeStartHour = rollToLightCellModel.startHour;
			if (data.raiseWakeStartHour == 0) {
				data.setToDefault("raiseWakeStartHour");
			}

			data.raiseWakeStartMinues = rollToLightCellModel.startMinue;
			if (data.raiseWakeStartMinues == 0) {
				data.setToDefault("raiseWakeStartMinues");
			}

			data.raiseWakeEndHour = rollToLightCellModel.endHour;
			if (data.raiseWakeEndHour == 0) {
				data.setToDefault("raiseWakeEndHour");
			}

			data.raiseWakeEndMinues = rollToLightCellModel.endMinuse;
			if (data.raiseWakeEndMinues == 0) {
				data.setToDefault("raiseWakeEndMinues");
			}

			if (noDisturbCellModel.enabled) {
				data.notDisturbSwitch = 1;
			} else {
				data.setToDefault("notDisturbSwitch");
			}

			data.notDisturbStartHour = noDisturbCellModel.startHour;
			if (data.notDisturbStartHour == 0) {
				data.setToDefault("notDisturbStartHour");
			}

			data.notDisturbStartMinues = noDisturbCellModel.startMinue;
			if (data.notDisturbStartMinues == 0) {
				data.setToDefault("notDisturbStartMinues");
			}

			data.notDisturbEndHour = noDisturbCellModel.endHour;
			if (data.notDisturbEndHour == 0) {
				data.setToDefault("notDisturbEndHour");
			}

			data.notDisturbEndMinues = noDisturbCellModel.endMinuse;
			if (data.notDisturbEndMinues == 0) {
				data.setToDefault("notDisturbEndMinues");
			}

			if (drinkCellModel.enabled) {
				data.drinkSwitch = 1;
			} else {
				data.setToDefault("drinkSwitch");
			}

			data.drinkStartHour = drinkCellModel.startHour;
			if (data.drinkStartHour == 0) {
				data.setToDefault("drinkStartHour");
			}

			data.drinkStartMinues = drinkCellModel.startMinue;
			if (data.drinkStartMinues == 0) {
				data.setToDefault("drinkStartMinues");
			}

			data.drinkEndHour = drinkCellModel.endHour;
			if (data.drinkEndHour == 0) {
				data.setToDefault("drinkEndHour");
			}

			data.drinkEndMinues = drinkCellModel.endMinuse;
			if (data.drinkEndMinues == 0) {
				data.setToDefault("drinkEndMinues");
			}

			data.drinkInterval = drinkCellModel.drinkInterval;
			if (data.drinkInterval == 0) {
				data.setToDefault("drinkInterval");
			}

			// Commands are only sent while S_DataManager reports a connection; otherwise nothing
			// is sent or stored and a toast appears.
			if (S_DataManager.getInstance().connectOk()) {
				S_DataManager.getInstance().sycTime(data.timeFormat);
				S_DataManager.getInstance().unitSetting(data.metricSystem);
				S_DataManager.getInstance().heartSwitchOffOn(data.heartDetectionSwitch);
				S_DataManager.getInstance().raiseSetting(data.raiseWakeSwitch, data.raiseWakeStartHour
						, data.raiseWakeStartMinues, data.raiseWakeEndHour, data.raiseWakeEndMinues);
				S_DataManager.getInstance().sendNoDisturb(data.notDisturbSwitch, data.notDisturbStartHour
						, data.notDisturbStartMinues, data.notDisturbEndHour, data.notDisturbEndMinues);
				S_DataManager.getInstance().drinkWarn(data.drinkSwitch, data.drinkInterval, data.drinkStartHour
						, data.drinkStartMinues, data.drinkEndHour, data.drinkEndMinues);
				// Called after the six commands, so this happens only when the record was actually
				// sent.
				data.updateAll();
			} else {
				Toast.makeText(getContext(), R.string.device_msg_no_connection, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Set by the click handler and read only in onFragmentResult.
	 */
	private NSIndexPath mLastSelectedIndexPath;

	/**
	 * Wraps the same model that initTableViewModel fills, so rows added there are the ones the
	 * table shows.
	 */
	private TableViewDataSourceAdapter mDataSourceAdapter = new TableViewDataSourceAdapter(mTableViewModel) {

		@Override
		public UITableViewCell createTableViewCell(UITableView tableView, int cellViewType) {
			UITableViewCell cell;
			if (cellViewType == SwitchTableViewCell.VIEW_TYPE) {
				cell = new SwitchTableViewCell(getContext());
			} else {
				cell = super.createTableViewCell(tableView, cellViewType);
			}
			// Converts 60 dp and 16 dp to pixels for the current display density.
			cell.getContentView().setMinimumHeight(Dimens.dp2px(getContext(), 60));
			cell.setIndentationWidth(Dimens.dp2px(getContext(), 16));
			return cell;
		}
	};

	/**
	 * Placeholder until onCreate replaces it with the device value; it is the string every
	 * AppUtils.isFunction check reads.
	 */
	private String deviceVersionHigh = "00000000";

	/**
	 * Called by the hour-format editor: it flips the 12-hour flag on every time-range model and
	 * then redraws fixed rows of section 0.
	 */
	@Override
	public void refreshView() {
		// The two protocols have different sets of range rows, so each branch updates its own
		// models and row positions.
		if(S_Tools.is_S_OR_Z) {
			callRemindCellModel.setIs12Hours(!isHourSystem);
			messageRemindCellModel.setIs12Hours(!isHourSystem);
			restingHeartCellModel.setIs12Hours(!isHourSystem);
			rollToLightCellModel.setIs12Hours(!isHourSystem);
			if(AppUtils.isFunction(deviceVersionHigh,4))
				drinkCellModel.setIs12Hours(!isHourSystem);
			// isHourSystem is flipped after the models are given the new value, so the models
			// always get the opposite of the old state.
			isHourSystem = !isHourSystem;
			// Redraws rows 2 to 9 of section 0, the positions after the hour-format and unit rows
			// in the S_OR_Z layout.
			mTableView.reloadRowAtIndexPath(new NSIndexPath(0,2));
			mTableView.reloadRowAtIndexPath(new NSIndexPath(0,3));
			mTableView.reloadRowAtIndexPath(new NSIndexPath(0,4));
			mTableView.reloadRowAtIndexPath(new NSIndexPath(0,5));
			mTableView.reloadRowAtIndexPath(new NSIndexPath(0,6));
			mTableView.reloadRowAtIndexPath(new NSIndexPath(0,7));
			mTableView.reloadRowAtIndexPath(new NSIndexPath(0,8));
			mTableView.reloadRowAtIndexPath(new NSIndexPath(0,9));
		}else{
			// The non-S layout always has do-not-disturb and drink rows, so all four models exist
			// here; rows 3 to 6 are redrawn.
			restingHeartCellModel.setIs12Hours(!isHourSystem);
			rollToLightCellModel.setIs12Hours(!isHourSystem);
			noDisturbCellModel.setIs12Hours(!isHourSystem);
			drinkCellModel.setIs12Hours(!isHourSystem);
			isHourSystem = !isHourSystem;
			mTableView.reloadRowAtIndexPath(new NSIndexPath(0,3));
			mTableView.reloadRowAtIndexPath(new NSIndexPath(0,4));
			mTableView.reloadRowAtIndexPath(new NSIndexPath(0,5));
			mTableView.reloadRowAtIndexPath(new NSIndexPath(0,6));
		}
	}
}
