/*
 * Shows the sport settings as a single-section table and keeps the cell models in step with the
 * watch settings. S_Tools.is_S_OR_Z decides which rows exist and where their values come from:
 * UserInfoDelegate's user and drink extensions in one case, or the last ReceiveSettingData held by
 * S_DataManager in the other. Tapping a row hands that row's own cell model to an editor fragment,
 * with the cell id as the request code. onFragmentResult then reloads the row and sets
 * needsResetUserModel to false, so the next appearance does not refetch over the edit. When the
 * fragment finishes, saveWithCellId writes every row back, either through the delegate or straight
 * to the connected device.
 */
package com.zaltator.app.fragments.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.ralnovan.assistant.uitableview.DimensionUtils;
import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.TableViewDataSourceAdapter;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.editor.FuncSwitchCellModel;
import com.zaltator.app.fragments.editor.GoalCellModel;
import com.zaltator.app.fragments.editor.HrAlarmCellModel;
import com.zaltator.app.fragments.editor.ReminderCellModel;
import com.zaltator.app.fragments.editor.StrideCellModel;
import com.zaltator.app.fragments.settings.device.FuncSwitchEditFragment;
import com.zaltator.app.fragments.settings.device.RemindEditFragment;
import com.zaltator.app.fragments.settings.sport.GoalEditFragment;
import com.zaltator.app.fragments.settings.sport.HeartRemindEditFragment;
import com.zaltator.app.fragments.settings.sport.StrideEditFragment;
import com.zaltator.app.managers.UserInfoDelegate;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.protocol.extension.BHDrinkInfoExtension;
import com.zaltator.protocol.extension.BHUserInfoExtension;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.setting.ReceiveSettingData;
import com.shirajo.ctfit.R;

public class SportSettingsFragment extends BaseFragment
        implements UserInfoDelegate.OnUserInfoUpdateListener
{
    /**
     * Each cell id is also the request code for its editor and the key of the click switch, so ids
     * must stay unique. The distance goal uses 9 even though its row sits right after the calorie
     * row.
     */
    public final static int CELL_ID_RUN_STRIDE = 1;
    public final static int CELL_ID_WALK_STRIDE = 2;
    public final static int CELL_ID_STEP_GOAL = 3;
    public final static int CELL_ID_CALORIE_GOAL = 4;
    public final static int CELL_ID_HEART_RATE_REMINDER_HIGHEST = 5;
    public final static int CELL_ID_HEART_RATE_REMINDER_LOWEST = 6;
    public final static int CELL_ID_SEDENTARY = 7;
    public final static int CELL_ID_TARGET_WARN = 8;
    public final static int CELL_ID_DISTANCE_GOAL = 9;

    /**
     * Created in onCreate with this fragment as listener. It is started in onViewAppeared, stopped
     * in onViewDisappeared, and reports back through onUserInfoUpdate.
     */
    private UserInfoDelegate mUserInfoDelegate;

    private UITableView mTableView;
    /**
     * Field initializers run in textual order, so this model already exists when
     * mDataSourceAdapter is built from it further down.
     */
    private UITableViewModel mTableViewModel = new UITableViewModel();
    /**
     * True means the next onViewAppeared calls requireUserInfo. onFragmentResult clears it so one
     * return from an editor skips the fetch, and onViewAppeared sets it back to true.
     */
    private boolean needsResetUserModel = true;

    /**
     * Stride, distance and both heart-rate models stay null unless is_S_OR_Z is true, and
     * targetRemindCellModel stays null when it is true. Every later use is guarded by the same
     * flag.
     */
    private StrideCellModel runStrideCellModel;
    private StrideCellModel walkStrideCellModel;
    private GoalCellModel stepGoalCellModel;
    private GoalCellModel calorieGoalCellModel;
    private GoalCellModel distanceGoalCellModel;
    private ReminderCellModel sedentaryRemindCellModel;
    private HrAlarmCellModel highHeartRemindCellModel;
    private HrAlarmCellModel lowHeartRemindCellModel;
    private FuncSwitchCellModel targetRemindCellModel;

    /**
     * Set on every row tap so onFragmentResult can reload just the row whose editor returned.
     */
    private NSIndexPath mLastSelectedIndexPath;
    /**
     * Replaced in onCreate by the device's reported value. It is handed to RemindEditFragment and
     * checked with AppUtils.isFunction(..., 4) before drink settings are saved.
     */
    private String deviceVersionHigh = "00000000";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mUserInfoDelegate = new UserInfoDelegate(getContext(), this);

        // Read once per fragment creation, so a device version change while this screen lives is
        // not picked up here.
        deviceVersionHigh = getDataManager().deviceInfoExtension.getDeviceVersionHigh();
    }

    @Override
    protected View onCreateViewInProgram(@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mTableView = new UITableView(getContext());
        return mTableView;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected void onNavigationBarCreated(@NonNull NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);

        navigationBar.setTitle(R.string.settings_sports);
        navigationBar.setRightButtonDrawable(getResources().getDrawable(R.drawable.btn_action_share));
        // The share button forwards to the host activity's onShareAction. AppUtils.isSwatch
        // decides whether MainActivity2 or MainActivity is expected, and with any other host the
        // tap does nothing.
        navigationBar.setRightButtonOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            if(AppUtils.isSwatch){
                if (activity instanceof MainActivity2) {
                    MainActivity2 mainActivity = (MainActivity2)activity;
                    mainActivity.onShareAction();
                }
            }else {
                if (activity instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) activity;
                    mainActivity.onShareAction();
                }
            }
        });
        navigationBar.setFillStatusBar(true);
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // Rows are built before the data source and delegate are attached, so the table's first
        // layout already has every row.
        initTableViewModel();
        mTableView.setTableViewDataSource(mDataSourceAdapter);
        mTableView.setTableViewDelegate(mTableViewDelegate);
    }

    /**
     * Builds the rows in display order with placeholder values (run stride 90 cm, walk stride 55
     * cm, 8000 steps, 400 calories) that onUserInfoUpdate later overwrites. With is_S_OR_Z true
     * this gives 8 rows: run, walk, steps, calories, distance, high HR, low HR, sedentary.
     * Otherwise it gives 4: steps, calories, target warn, sedentary.
     */
    private void initTableViewModel(){
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        if (S_Tools.is_S_OR_Z) {
            // Stride rows carry metric, foot and inch unit strings, and onImperialChanged switches
            // between them once isImperial is known.
            runStrideCellModel = new StrideCellModel();
            runStrideCellModel.setCellId(CELL_ID_RUN_STRIDE);
            runStrideCellModel.setTitleText(getText(R.string.settings_sports_running_stride));
            runStrideCellModel.strideMetric = 90;
            runStrideCellModel.metricUnit = getString(R.string.unit_cm);
            runStrideCellModel.footUnit = getString(R.string.unit_foot_ft);
            runStrideCellModel.inchUnit = getString(R.string.unit_inch_in);
            sectionModel.addCellModel(runStrideCellModel);

            walkStrideCellModel = new StrideCellModel();
            walkStrideCellModel.setCellId(CELL_ID_WALK_STRIDE);
            walkStrideCellModel.setTitleText(getText(R.string.settings_sports_walking_stride));
            walkStrideCellModel.strideMetric = 55;
            walkStrideCellModel.metricUnit = getString(R.string.unit_cm);
            walkStrideCellModel.footUnit = getString(R.string.unit_foot_ft);
            walkStrideCellModel.inchUnit = getString(R.string.unit_inch_in);
            sectionModel.addCellModel(walkStrideCellModel);
        }

        // The goal rows are constructed with 0, 1 and 2 for steps, calories and distance
        // respectively.
        stepGoalCellModel = new GoalCellModel(0);
        stepGoalCellModel.setCellId(CELL_ID_STEP_GOAL);
        stepGoalCellModel.setTitleText(getText(R.string.settings_sports_steps_goal));
        stepGoalCellModel.goalValue = 8000;
        stepGoalCellModel.goalUnit = getString(R.string.unit_steps);
        stepGoalCellModel.goalRingSet = 0x21;
        sectionModel.addCellModel(stepGoalCellModel);

        calorieGoalCellModel = new GoalCellModel(1);
        calorieGoalCellModel.setCellId(CELL_ID_CALORIE_GOAL);
        calorieGoalCellModel.setTitleText(getString(R.string.settings_sports_calorie_goal));
        calorieGoalCellModel.goalValue = 400;
        calorieGoalCellModel.goalUnit = getString(R.string.unit_calorie);
        calorieGoalCellModel.goalRingSet = 0x21;
        sectionModel.addCellModel(calorieGoalCellModel);

        if (S_Tools.is_S_OR_Z) {
            distanceGoalCellModel = new GoalCellModel(2);
            distanceGoalCellModel.setCellId(CELL_ID_DISTANCE_GOAL);
            distanceGoalCellModel.setTitleText(getString(R.string.settings_sports_distance_goal));
            distanceGoalCellModel.goalValue = 4;
            distanceGoalCellModel.goalUnit = getString(R.string.unit_km);
            // Only the distance goal gets an imperial unit, because it is the only goal passed
            // through onImperialChanged.
            distanceGoalCellModel.imperialUnit = getString(R.string.unit_mile);
            distanceGoalCellModel.goalRingSet = 0x21;
            sectionModel.addCellModel(distanceGoalCellModel);

            highHeartRemindCellModel = new HrAlarmCellModel();
            highHeartRemindCellModel.setCellId(CELL_ID_HEART_RATE_REMINDER_HIGHEST);
            highHeartRemindCellModel.setTitleText(getText(R.string.settings_sports_heartrate_alarm_high));
            highHeartRemindCellModel.heartRate = 160;
            highHeartRemindCellModel.heartUnit = getString(R.string.unit_bpm);
            highHeartRemindCellModel.disableText = getString(R.string.settings_state_disabled);
            highHeartRemindCellModel.ringSet = 0x21;
            // Only the high alarm is flagged hasRingSet, while the low row is marked isLower
            // instead. Both rows share one ring value, which is copied between them in
            // onFragmentResult and saved from the high row only.
            highHeartRemindCellModel.hasRingSet = true;
            sectionModel.addCellModel(highHeartRemindCellModel);

            lowHeartRemindCellModel = new HrAlarmCellModel();
            lowHeartRemindCellModel.setCellId(CELL_ID_HEART_RATE_REMINDER_LOWEST);
            lowHeartRemindCellModel.setTitleText(getText(R.string.settings_sports_heartrate_alarm_low));
            lowHeartRemindCellModel.heartRate = 95;
            lowHeartRemindCellModel.heartUnit = getString(R.string.unit_bpm);
            lowHeartRemindCellModel.disableText = getString(R.string.settings_state_disabled);
            lowHeartRemindCellModel.isLower = true;
            sectionModel.addCellModel(lowHeartRemindCellModel);
        }

        if (!S_Tools.is_S_OR_Z){
            // The target-warning switch exists only when is_S_OR_Z is false and is filled from
            // ReceiveSettingData.
            targetRemindCellModel = new FuncSwitchCellModel();
            targetRemindCellModel.setCellId(CELL_ID_TARGET_WARN);
            targetRemindCellModel.setTitleText(getText(R.string.settings_target_warn));
            targetRemindCellModel.enabled = true;
            targetRemindCellModel.disableText = getString(R.string.settings_state_disabled);
            sectionModel.addCellModel(targetRemindCellModel);
        }

        // The sedentary reminder is the one row added in both device branches besides the step and
        // calorie goals, and it is always last.
        sedentaryRemindCellModel = new ReminderCellModel();
        sedentaryRemindCellModel.setCellId(CELL_ID_SEDENTARY);
        sedentaryRemindCellModel.setTitleText(getText(R.string.settings_sports_sedentary_alarm));
        sedentaryRemindCellModel.disableText = getString(R.string.settings_state_disabled);
        sedentaryRemindCellModel.hourUnit = getString(R.string.unit_hours_long);
        sedentaryRemindCellModel.sedentaryInterval = 60;
        sedentaryRemindCellModel.enabled = true;
        sedentaryRemindCellModel.ringSet = 0x21;
        sectionModel.addCellModel(sedentaryRemindCellModel);
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();

        if (getSupportNavigationBar() != null) {
            getSupportNavigationBar().setCenterTitle(getText(R.string.settings_sports));
        }

        // The delegate is started on every appearance, before deciding whether to request fresh
        // user info.
        mUserInfoDelegate.onStart();

        // After an editor returns, the fetch is skipped so device values cannot overwrite the
        // just-edited model. The else branch re-arms the flag so the following appearance fetches
        // again.
        if (needsResetUserModel) {
            mUserInfoDelegate.requireUserInfo();
        }
        else {
            needsResetUserModel = true;
        }
    }

    @Override
    protected void onViewDisappeared() {
        super.onViewDisappeared();
        mUserInfoDelegate.onStop();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onFinish() {
        // Every row's current value is pushed when the screen finishes, whether or not anything
        // was edited. The lint suppression covers the missing super call.
        saveWithCellId();
    }

    private TableViewDataSourceAdapter mDataSourceAdapter = new TableViewDataSourceAdapter(mTableViewModel) {

        @Override
        public UITableViewCell createTableViewCell(@NonNull UITableView tableView, int viewType) {
            UITableViewCell cell = super.createTableViewCell(tableView, viewType);

            // Each new cell gets a 60 dp minimum content height and a 16 dp indentation width,
            // converted to pixels for the current context.
            cell.getContentView().setMinimumHeight(DimensionUtils.dp2px(SportSettingsFragment.this.getContext(), 60));
            cell.setIndentationWidth(DimensionUtils.dp2px(SportSettingsFragment.this.getContext(), 16));

            return cell;
        }
    };

    private UITableViewDelegate mTableViewDelegate = new UITableViewDelegate() {
        @Override
        public void onTableViewCellClicked(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
            // Stored before navigation so the reload after the editor's result targets this row.
            mLastSelectedIndexPath = indexPath;
            UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);

            // Maps the row's cell id to its editor. An id without a case is ignored, and each cast
            // matches the model type created for that id in initTableViewModel.
            switch (cellModel.getCellId()) {
                case CELL_ID_RUN_STRIDE:
                case CELL_ID_WALK_STRIDE:
                    gotoStrideEditFragment((StrideCellModel)cellModel);
                    break;
                case CELL_ID_STEP_GOAL:
                case CELL_ID_CALORIE_GOAL:
                case CELL_ID_DISTANCE_GOAL:
                    gotoGoalEditFragment((GoalCellModel)cellModel);
                    break;
                case CELL_ID_HEART_RATE_REMINDER_HIGHEST:
                case CELL_ID_HEART_RATE_REMINDER_LOWEST:
                    gotoHeartRemindEdit((HrAlarmCellModel)cellModel);
                    break;
                case CELL_ID_SEDENTARY:
                    gotoRemindEditFragment((ReminderCellModel)cellModel);
                    break;
                case CELL_ID_TARGET_WARN:
                    gotoTargetWarnFragment((FuncSwitchCellModel) cellModel);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Passes the row's own model object (a reference assignment) plus the cell id as request code,
     * so onFragmentResult can tell which row came back.
     */
    private void gotoStrideEditFragment(StrideCellModel strideCellModel) {
        int reqCode = strideCellModel.getCellId();
        StrideEditFragment fragment = new StrideEditFragment();
        fragment.strideCellModel = strideCellModel;
        fragment.requestCode = reqCode;
        presentFragmentForResult(reqCode, fragment);
    }

    /**
     * Steps, calories and distance all share GoalEditFragment and differ only by the model and
     * request code.
     */
    private void gotoGoalEditFragment(GoalCellModel goalCellModel) {
        int reqCode = goalCellModel.getCellId();

        GoalEditFragment fragment = new GoalEditFragment();
        fragment.requestCode = reqCode;
        fragment.goalCellModel = goalCellModel;
        presentFragmentForResult(reqCode, fragment);
    }

    /**
     * The high and low alarms share one editor, and the passed model tells them apart.
     */
    private void gotoHeartRemindEdit(HrAlarmCellModel heartRemindCellModel){
        int reqCode = heartRemindCellModel.getCellId();

        HeartRemindEditFragment fragment = new HeartRemindEditFragment();

        fragment.requestCode = reqCode;
        fragment.heartRemindCellModel = heartRemindCellModel;
        presentFragmentForResult(reqCode, fragment);
    }

    private void gotoRemindEditFragment(ReminderCellModel remindCellModel) {
        int reqCode = remindCellModel.getCellId();
        RemindEditFragment fragment = new RemindEditFragment();

        fragment.requestCode = reqCode;
        // The sedentary editor is the only one that also receives deviceVersionHigh.
        fragment.deviceVersionHigh = deviceVersionHigh;
        fragment.remindCellModel = remindCellModel;
        presentFragmentForResult(reqCode, fragment);
    }

    private void gotoTargetWarnFragment(FuncSwitchCellModel functionSwitchCellModel) {
        int reqCode = functionSwitchCellModel.getCellId();
        FuncSwitchEditFragment fragment = new FuncSwitchEditFragment();

        fragment.requestCode = reqCode;
        fragment.functionSwitchCellModel = functionSwitchCellModel;
        presentFragmentForResult(reqCode, fragment);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle dataBundle) {
        // Cleared for every result, OK or not, so the next onViewAppeared only re-arms the flag
        // instead of refetching.
        needsResetUserModel = false;

        if (resultCode == Activity.RESULT_OK) {
            // The two heart rows share one ring setting, so whichever editor returned copies its
            // ringSet to the other row. These ids only occur when the heart rows exist.
            if (requestCode == CELL_ID_HEART_RATE_REMINDER_LOWEST) {
                highHeartRemindCellModel.ringSet = lowHeartRemindCellModel.ringSet;
            }
            else if (requestCode == CELL_ID_HEART_RATE_REMINDER_HIGHEST) {
                lowHeartRemindCellModel.ringSet = highHeartRemindCellModel.ringSet;
            }
            // Only the last tapped row is reloaded. The partner heart row's copied ringSet is not
            // redrawn here.
            mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
        }
    }

    @Override
    public void onUserInfoUpdate(@NonNull BHUserInfoExtension userInfoExtension, @NonNull BHDrinkInfoExtension drinkInfoExtension) {
        // The model updates are posted to the UI thread because the table reads these models when
        // it draws.
        runOnUiThread(() -> {
            // In the is_S_OR_Z branch every value comes from the two arguments. The else branch
            // ignores them and reads S_DataManager's received setting data.
            if (S_Tools.is_S_OR_Z){
                boolean isImperial = userInfoExtension.isImperial();

                walkStrideCellModel.strideMetric = userInfoExtension.getUserInfo().walkStride;
                walkStrideCellModel.isImperial = isImperial;
                // onImperialChanged runs after isImperial is set, so the stride text uses the
                // right units.
                walkStrideCellModel.onImperialChanged();

                runStrideCellModel.strideMetric = userInfoExtension.getUserInfo().runStride;
                runStrideCellModel.isImperial = isImperial;
                runStrideCellModel.onImperialChanged();

                stepGoalCellModel.goalValue = userInfoExtension.getUserInfo().stepsGoal;
                stepGoalCellModel.goalRingSet = userInfoExtension.getUserInfo().stepsReachRing;
                stepGoalCellModel.updateValueText();

                calorieGoalCellModel.goalValue = userInfoExtension.getUserInfo().caloriesGoal;
                calorieGoalCellModel.goalRingSet = userInfoExtension.getUserInfo().caloriesReachRing;
                calorieGoalCellModel.updateValueText();

                // The stored distance goal is ten times the shown value: a stored 40 shows as 4
                // here, and saveWithCellId multiplies by 10 again.
                distanceGoalCellModel.goalValue = userInfoExtension.getUserInfo().distanceGoal / 10;
                distanceGoalCellModel.goalRingSet = userInfoExtension.getUserInfo().distanceReachRing;
                distanceGoalCellModel.isImperial = isImperial;
                distanceGoalCellModel.onImperialChanged();

                sedentaryRemindCellModel.enabled = userInfoExtension.isSedentaryRemindEnabled();
                sedentaryRemindCellModel.startHour = userInfoExtension.getUserInfo().sedentaryRemindStartHour;
                sedentaryRemindCellModel.endHour = userInfoExtension.getUserInfo().sedentaryRemindEndHour;
                // The sedentary interval comes from the drink info rather than the user info, and
                // is written back into the drink extension on save.
                sedentaryRemindCellModel.sedentaryInterval = drinkInfoExtension.getDrinkInfo().sitlongInterval;
                sedentaryRemindCellModel.setIs12Hours(userInfoExtension.is12HourSystem());
                sedentaryRemindCellModel.ringSet = userInfoExtension.getUserInfo().sedentaryRemindRing;
                sedentaryRemindCellModel.updateValueText();

                highHeartRemindCellModel.enabled = userInfoExtension.isHighHeartRemindEnabled();
                // Both heart rows read the same heartRemindRing, which keeps them in agreement
                // after each fetch.
                highHeartRemindCellModel.ringSet = userInfoExtension.getUserInfo().heartRemindRing;
                highHeartRemindCellModel.heartRate = userInfoExtension.getUserInfo().highHeartAlarm;
                highHeartRemindCellModel.updateValueText();

                lowHeartRemindCellModel.enabled = userInfoExtension.isLowHeartRemindEnabled();
                lowHeartRemindCellModel.heartRate = userInfoExtension.getUserInfo().lowHeartAlarm;
                lowHeartRemindCellModel.ringSet = userInfoExtension.getUserInfo().heartRemindRing;
                lowHeartRemindCellModel.updateValueText();
            }else {
                ReceiveSettingData data = S_DataManager.getInstance().getRecSettingData();
                stepGoalCellModel.goalValue = data.goalSteps;
                stepGoalCellModel.updateValueText();
                calorieGoalCellModel.goalValue = data.goalCalorie;
                calorieGoalCellModel.updateValueText();
                // targetWarn 1 enables the switch and any other value disables it. The window is
                // then fixed to 00:00–23:59.
                targetRemindCellModel.enabled = data.targetWarn == 1 ? true : false;
                targetRemindCellModel.startHour = 0;
                targetRemindCellModel.startMinue = 0;
                targetRemindCellModel.endHour = 23;
                targetRemindCellModel.endMinuse = 59;
                // timeFormat 1 selects the 24-hour display and any other value selects 12-hour,
                // applied to both the sedentary and target-warning rows.
                if(data.timeFormat == 1){
                    sedentaryRemindCellModel.setIs12Hours(false);
                    targetRemindCellModel.setIs12Hours(false);
                }else {
                    sedentaryRemindCellModel.setIs12Hours(true);
                    targetRemindCellModel.setIs12Hours(true);
                }
                // This branch refreshes text through S_updateValueText rather than
                // updateValueText.
                targetRemindCellModel.S_updateValueText();

                if (data.sedentarySwitch == 0){
                    sedentaryRemindCellModel.enabled = false;
                }else {
                    sedentaryRemindCellModel.enabled = true;
                }
                sedentaryRemindCellModel.startHour = data.sedentaryStartHour;
                sedentaryRemindCellModel.startMinue = data.sedentaryStartMinues;
                sedentaryRemindCellModel.endHour = data.sedentaryEndHour;
                sedentaryRemindCellModel.endMinuse = data.sedentaryEndMinues;
                // A nonzero sedentaryAaronLi sets isAaronLi, and zero clears it.
                if(data.sedentaryAaronLi == 0){
                    sedentaryRemindCellModel.isAaronLi = false;
                }else {
                    sedentaryRemindCellModel.isAaronLi = true;
                }
                sedentaryRemindCellModel.S_updateValueText();
                 
            }
        });
    }

    /**
     * Writes every row back in the same device branch that filled it.
     */
    private void saveWithCellId() {
        if (S_Tools.is_S_OR_Z){
            // Edits go into the clone() results rather than the data manager's own extensions, and
            // those results are what the delegate saves.
            BHUserInfoExtension userInfoExtension = getDataManager().userInfoExtension.clone();
            BHDrinkInfoExtension drinkInfoExtension = getDataManager().drinkInfoExtension.clone();

            userInfoExtension.getUserInfo().runStride = runStrideCellModel.getStrideMetric();
            userInfoExtension.getUserInfo().walkStride = walkStrideCellModel.getStrideMetric();

            userInfoExtension.getUserInfo().stepsGoal = stepGoalCellModel.goalValue;
            userInfoExtension.getUserInfo().stepsReachRing = stepGoalCellModel.goalRingSet;

            userInfoExtension.getUserInfo().caloriesGoal = calorieGoalCellModel.goalValue;
            userInfoExtension.getUserInfo().caloriesReachRing = calorieGoalCellModel.goalRingSet;

            // The shown distance goal is scaled back up, e.g. 4 becomes 40.
            userInfoExtension.getUserInfo().distanceGoal = distanceGoalCellModel.goalValue * 10;
            userInfoExtension.getUserInfo().distanceReachRing = distanceGoalCellModel.goalRingSet;

            // Both enable flags are set in one call. The shared ring is taken from the high row,
            // which onFragmentResult keeps equal to the low row's.
            userInfoExtension.setHeartRemindEnabled(highHeartRemindCellModel.enabled, lowHeartRemindCellModel.enabled);
            userInfoExtension.getUserInfo().highHeartAlarm = highHeartRemindCellModel.heartRate;
            userInfoExtension.getUserInfo().lowHeartAlarm = lowHeartRemindCellModel.heartRate;
            userInfoExtension.getUserInfo().heartRemindRing = highHeartRemindCellModel.ringSet;

            userInfoExtension.setSedentaryRemindEnabled(sedentaryRemindCellModel.enabled);
            userInfoExtension.getUserInfo().sedentaryRemindRing = sedentaryRemindCellModel.ringSet;
            // The hours are narrowed to byte for the user info fields.
            userInfoExtension.getUserInfo().sedentaryRemindStartHour = (byte)sedentaryRemindCellModel.startHour;
            userInfoExtension.getUserInfo().sedentaryRemindEndHour = (byte)sedentaryRemindCellModel.endHour;
            drinkInfoExtension.getDrinkInfo().sitlongInterval = sedentaryRemindCellModel.sedentaryInterval;

            // User settings are always submitted. Drink settings, which carry the sedentary
            // interval, are only submitted when AppUtils.isFunction(deviceVersionHigh, 4) is true.
            mUserInfoDelegate.trySaveSettings(userInfoExtension);

            if(AppUtils.isFunction(deviceVersionHigh, 4)) {
                mUserInfoDelegate.trySaveDrinkSettings(drinkInfoExtension);
            }
        }else {
            // Builds a fresh record rather than editing the received one. A disabled switch or a
            // zero time field goes through setToDefault with its field name instead of being left
            // as 0. For example, a start of 0:30 sends sedentaryStartHour through setToDefault and
            // sets sedentaryStartMinues to 30.
            ReceiveSettingData data = new ReceiveSettingData();
            data.goalSteps = stepGoalCellModel.goalValue;
            data.goalCalorie = calorieGoalCellModel.goalValue;
            if (targetRemindCellModel.enabled){
                data.targetWarn = 1;
            }else {
                data.setToDefault("targetWarn");
            }

            if (sedentaryRemindCellModel.enabled) {
                data.sedentarySwitch = 1;
            }else {
                data.setToDefault("sedentarySwitch");
            }

            data.sedentaryStartHour = sedentaryRemindCellModel.startHour;
            if (data.sedentaryStartHour == 0){
                data.setToDefault("sedentaryStartHour");
            }
            data.sedentaryStartMinues = sedentaryRemindCellModel.startMinue;
            if (data.sedentaryStartMinues == 0){
                data.setToDefault("sedentaryStartMinues");
            }
            data.sedentaryEndHour = sedentaryRemindCellModel.endHour;
            if (data.sedentaryEndHour ==0){
                data.setToDefault("sedentaryEndHour");
            }
            data.sedentaryEndMinues = sedentaryRemindCellModel.endMinuse;
            if (data.sedentaryEndMinues ==0){
                data.setToDefault("sedentaryEndMinues");
            }
            if (sedentaryRemindCellModel.isAaronLi) {
                data.sedentaryAaronLi = 1;
            }else {
                data.setToDefault("sedentaryAaronLi");
            }
            
            // The record is only sent and stored while connected. Otherwise a toast is shown, and
            // neither the device nor the stored record changes, although the screen is still
            // finishing.
            if (S_DataManager.getInstance().connectOk()){                
                // The calorie goal is sent multiplied by 1000, so 400 goes out as 400000, while
                // the stored record keeps 400.
                S_DataManager.getInstance().sendGoal(data.goalSteps, data.goalCalorie*1000);
                S_DataManager.getInstance().sedentarySetting(data.sedentarySwitch, data.sedentaryAaronLi, 127, data.sedentaryStartHour,data.sedentaryStartMinues, data.sedentaryEndHour, data.sedentaryEndMinues);
                // The record is persisted only after both commands have been issued.
                data.updateAll();
            }else {
                Toast.makeText(getContext(), R.string.device_msg_no_connection, Toast.LENGTH_SHORT).show();               
            }    
            
        }
    }
}
