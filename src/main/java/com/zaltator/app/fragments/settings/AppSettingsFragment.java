/*
 * Builds the app settings screen as a single-section table of rows. Each tap on a row opens a
 * pushed screen, a system settings page, a permission request or a confirmation dialog. The row
 * list is built once in initTableViewModel, and which rows appear depends on product flags and the
 * Android version. A user-info delegate is started and stopped with the view's visibility, and its
 * callback onUserInfoUpdate refreshes the notification-access status text and reloads the table.
 * The needsResetUserModel flag lets a return from a pushed screen or from the notification-access
 * page reload one row instead of asking for user info again.
 */
package com.zaltator.app.fragments.settings;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import app.ralnovan.assistant.actionsheet.ActionHandler;
import app.ralnovan.assistant.actionsheet.ActionSheet;
import app.ralnovan.assistant.actionsheet.AlertAction;
import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.TableViewDataSourceAdapter;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCell;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;
import app.ralnovan.assistant.utils.ToastUtils;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.MyApplication;
import com.zaltator.app.SplashActivity;
import com.zaltator.app.assistant.Dimens;
import com.zaltator.app.features.agps.models.AGpsSqlHelper;
import com.zaltator.app.features.agps.uitls.Tools;
import com.zaltator.app.fragments.AboutFragment;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.feedback.ProblemFeedbackFragment;
import com.zaltator.app.fragments.settings.csv.CsvFragment;
import com.zaltator.app.managers.UserInfoDelegate;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.app.utils.NotificationUtils;
import com.zaltator.app.utils.Util;
import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.UserDefaults;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.extension.BHDrinkInfoExtension;
import com.zaltator.protocol.extension.BHUserInfoExtension;
import com.zaltator.protocol.googlefit.GoogleFitSync;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.fitness.FitnessOptions;
import com.shirajo.ctfit.R;

/**
 * Registered as the user-info listener through the UserInfoDelegate created in onCreate.
 */
public class AppSettingsFragment extends BaseFragment implements UserInfoDelegate.OnUserInfoUpdateListener {

    public AppSettingsFragment() {}

    /**
     * Row identifiers stored on each cell model with setCellId and matched in
     * onTableViewCellClicked, so each must be distinct.
     */
    private static final int CELL_ID_AUTHORITY = 0, CELL_ID_ABOUT = 1, CELL_ID_PROBLEM_FEEDBACK = 2, CELL_ID_EXPORT_DATA = 3, CELL_ID_DELETE_DATA = 4, CELL_ID_SELF_STARTING = 5, CELL_ID_PRIVACY_POLICY = 6;
    /**
     * Request code passed to the notification-access request and recognised in onActivityResult to
     * refresh that row.
     */
    private static final int REQUEST_CODE_AUTHORITY = 0x1507;

    private UITableView mTableView;
    /**
     * Table model shared by the data-source adapter and the click delegate; rows are added in
     * initTableViewModel, which runs in onViewCreated before the adapter is attached.
     */
    private UITableViewModel mTableViewModel = new UITableViewModel();
    private TableViewDataSourceAdapter mDataSourceAdapter = new TableViewDataSourceAdapter(mTableViewModel) {
        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            UITableViewCell cell;
            // Switch rows get their own cell class, and every other view type falls back to the
            // base adapter's cells.
            if (viewType == SwitchTableViewCell.VIEW_TYPE) {
                cell = new SwitchTableViewCell(mActivity.getApplicationContext());
            } else {
                cell = super.createTableViewCell(tableView, viewType);
            }
            // Both kinds of cell get the same 60 dp minimum height and 16 dp indentation, so
            // switch rows line up with plain rows.
            cell.getContentView().setMinimumHeight(Dimens.dp2px(mActivity.getApplicationContext(), 60));
            cell.setIndentationWidth(Dimens.dp2px(mActivity.getApplicationContext(), 16));
            return cell;
        }
    };
    /**
     * Row last tapped, reloaded by onFragmentResult when a pushed screen returns RESULT_OK.
     */
    private NSIndexPath mLastSelectedIndexPath;
    /**
     * True means the next appearance asks the delegate for user info again; the result callbacks
     * clear it so that one reappearance skips that request.
     */
    private boolean needsResetUserModel = true;
    private UITableViewDelegate mTableViewDelegate = new UITableViewDelegate() {
        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // Recorded before dispatch so onFragmentResult can later reload the row that opened
            // the returning screen.
            mLastSelectedIndexPath = indexPath;
            UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
            // Cell ids with no matching case do nothing on tap.
            switch (cellModel.getCellId()) {
                case CELL_ID_DELETE_DATA:
                    alertToDeleteUserData();
                    break;
                case CELL_ID_AUTHORITY:
                    NotificationUtils.requestAuthorityForMonitoringNotifications(AppSettingsFragment.this, REQUEST_CODE_AUTHORITY);
                    break;
                case CELL_ID_SELF_STARTING:
                    Util.startToAutoStartSetting(getContext());
                    break;
                case CELL_ID_ABOUT:
                    // About, feedback, export and privacy rows each push a new instance of their
                    // screen onto the navigation stack.
                    requireNavigationFragment().pushFragment(new AboutFragment(), true);
                    break;
                case CELL_ID_PROBLEM_FEEDBACK:
                    requireNavigationFragment().pushFragment(new ProblemFeedbackFragment(), true);
                    break;
                case CELL_ID_EXPORT_DATA://导出CSV
                    requireNavigationFragment().pushFragment(new CsvFragment(), true);
                    break;
                case CELL_ID_PRIVACY_POLICY:
                    requireNavigationFragment().pushFragment(new PrivacyFragment(), true);
                    break;
            }
        }
    };
    private UserInfoDelegate mUserInfoDelegate;
    private Tools tools;
    private FitnessOptions fitnessOptions;
    /**
     * One request code serves both the Google sign-in intent and the fitness-permission request.
     */
    private static final int GOOGLE_SIGN_IN = 10;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this registers the fragment as the listener whose onUserInfoUpdate the delegate
        // calls.
        mUserInfoDelegate = new UserInfoDelegate(getContext(), this);
        tools = Tools.getInstance(getContext());
        // Read once here for requestFitnessPermissions; hasOAuthPermission fetches the options
        // again on every call.
        fitnessOptions = GoogleFitSync.getInstance().getFitnessOptions();
    }

    @Override
    protected View onCreateViewInProgram(@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The whole screen is one table view created in code, so no layout resource is used.
        mTableView = new UITableView(getContext());
        return mTableView;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // The model must be filled before the data source is set, so the table's first load
        // already sees every row.
        initTableViewModel();
        mTableView.setTableViewDataSource(mDataSourceAdapter);
        mTableView.setTableViewDelegate(mTableViewDelegate);
    }

    @Override
    protected void onNavigationBarCreated(@NonNull NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setTitle(R.string.settings_app);

        Drawable shareIcon = getResources().getDrawable(R.drawable.btn_action_share);
        navigationBar.setRightButtonDrawable(shareIcon);
        // Sharing is handed to the host activity. AppUtils.isSwatch decides which activity class
        // is expected, and a host of any other class makes the tap do nothing.
        navigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                FragmentActivity fragmentActivity = getActivity();
                if(AppUtils.isSwatch) {
                    if (fragmentActivity instanceof MainActivity2) {
                        MainActivity2 mainActivity2 = (MainActivity2) fragmentActivity;
                        mainActivity2.onShareAction();
                    }
                }else {
                    if (fragmentActivity instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) fragmentActivity;
                        mainActivity.onShareAction();
                    }
                }
            }
        });

        navigationBar.setFillStatusBar(true);
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // Started on every appearance and stopped in onViewDisappeared, so the delegate only
        // listens while the screen is visible.
        mUserInfoDelegate.onStart();
        // Example: returning from the notification-access page clears the flag in
        // onActivityResult. This appearance then skips requireUserInfo and sets the flag back to
        // true, so the next appearance fetches again.
        if (needsResetUserModel) {
            mUserInfoDelegate.requireUserInfo();
        } else {
            needsResetUserModel = true;
        }
    }

    @Override
    protected void onViewDisappeared() {
        super.onViewDisappeared();
        mUserInfoDelegate.onStop();
    }

    /**
     * Kept as a field so the notification-access row's detail text can be rewritten and its index
     * path looked up after a result arrives.
     */
    UITableViewCellModel mMonitoringNotificationCellModel;

    private void initTableViewModel() {
        // All rows go into this one section and are shown in the order they are added.
        UITableViewSectionModel section0 = mTableViewModel.appendNewSectionModel();

//        setNAVauthority
        UITableViewCellModel NAV_cellModel = new UITableViewCellModel();
        NAV_cellModel.setTitleText(getText(R.string.settting_app_background_runtime_permission));
        NAV_cellModel.setCellId(CELL_ID_SELF_STARTING);
        section0.addCellModel(NAV_cellModel);

        //setMonitoringNotification
        mMonitoringNotificationCellModel = new UITableViewCellModel();
        mMonitoringNotificationCellModel.setCellId(CELL_ID_AUTHORITY);
        mMonitoringNotificationCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        mMonitoringNotificationCellModel.accessoryType = 3;
        mMonitoringNotificationCellModel.setTitleText(getText(R.string.settings_permission_access_notification));
        section0.addCellModel(mMonitoringNotificationCellModel);

        //        set Sound effect on or off
        if(AppUtils.isSwatch) {
            SwitchTableViewCellModel DayTotalSteps = new SwitchTableViewCellModel();
            DayTotalSteps.onCheckedValueChangedListener = new SwitchTableViewCellModel.OnCheckedValueChangedListener() {
                @Override
                public void onCheckedValueChanged(SwitchTableViewCellModel cellModel) {

                    //set sound effect
                    UserDefaults.setPrefSoundEffectEnable(getContext(), cellModel.checked);
                }
            };
            DayTotalSteps.setTitleText(getString(R.string.settings_other_sound_effect));
            DayTotalSteps.checked = UserDefaults.isSoundEffectEnable(getContext());
            section0.addCellModel(DayTotalSteps);
        }
        if(ProductConfig.isGoogleFit()){
            SwitchTableViewCellModel googleFit = new SwitchTableViewCellModel();
            googleFit.onCheckedValueChangedListener = new SwitchTableViewCellModel.OnCheckedValueChangedListener() {
                @Override
                public void onCheckedValueChanged(SwitchTableViewCellModel cellModel) {
                    // Without the fitness permission, toggling starts sign-in or the permission
                    // request and leaves the stored preference unchanged; with it, the new switch
                    // state is saved.
                    if(!hasOAuthPermission()){
                        connectGoogle();
                    }else {
                        if (cellModel.checked) {
                            UserDefaults.setGoogleFit(MyApplication.getInstance(),true);

                        }else {

                            UserDefaults.setGoogleFit(MyApplication.getInstance(),false);

                        }
                    }
                }
            };
            googleFit.setTitleText("Google Fit");
            // Shown on only when the signed-in account already holds the fitness permissions and
            // the stored preference is on.
            googleFit.checked = hasOAuthPermission()?UserDefaults.isGoogleFit(getContext()):false;
            section0.addCellModel(googleFit);
        }
        // Home-page switcher row. Its initial state mirrors AppUtils.isSwatch, and toggling asks
        // for confirmation before the app restarts.
        if(ProductConfig.isCtfit()){
            SwitchTableViewCellModel googleFit = new SwitchTableViewCellModel();
            googleFit.onCheckedValueChangedListener = new SwitchTableViewCellModel.OnCheckedValueChangedListener() {
                @Override
                public void onCheckedValueChanged(SwitchTableViewCellModel cellModel) {
                    notificationSwitchHomePage(cellModel.checked);
                }
            };
            googleFit.setTitleText(getString(R.string.switcher_view));
            googleFit.checked = AppUtils.isSwatch;
            section0.addCellModel(googleFit);
        }
        //set csv
        UITableViewCellModel exportDataCellModel = new UITableViewCellModel();
        exportDataCellModel.setCellId(CELL_ID_EXPORT_DATA);
        exportDataCellModel.setTitleText(getString(R.string.settings_export_personal_data));
        section0.addCellModel(exportDataCellModel);

        //set delete
        UITableViewCellModel deleteCellModel = new UITableViewCellModel();
        deleteCellModel.setCellId(CELL_ID_DELETE_DATA);
        deleteCellModel.setTitleText(getString(R.string.settings_remove_user_data));
        section0.addCellModel(deleteCellModel);

        // The feedback row is added only on Android 10 (API 29) and lower.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
        //problem_feedback
        UITableViewCellModel problemFeedbackCellModel = new UITableViewCellModel();
        problemFeedbackCellModel.setTitleText(getString(R.string.setting_proplem_feedback_title));
        problemFeedbackCellModel.setCellId(CELL_ID_PROBLEM_FEEDBACK);
            section0.addCellModel(problemFeedbackCellModel);
        }
        //about
        UITableViewCellModel aboutCellModel = new UITableViewCellModel();
        aboutCellModel.setTitleText(getText(R.string.about_title));
        aboutCellModel.setCellId(CELL_ID_ABOUT);
        section0.addCellModel(aboutCellModel);

        //privacy policy
        UITableViewCellModel privacyCellModel = new UITableViewCellModel();
        privacyCellModel.setTitleText(getText(R.string.settings_app_privacy_agreement));
        privacyCellModel.setCellId(CELL_ID_PRIVACY_POLICY);
        section0.addCellModel(privacyCellModel);

    }

    /**
     * Asks only for basic sign-in plus email; the fitness scopes are requested afterwards in
     * requestFitnessPermissions.
     */
    private Intent getSignInIntent() {
        GoogleSignInOptions gso = new GoogleSignInOptions.
                Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(mActivity, gso);
        return googleSignInClient.getSignInIntent();
    }

    private void signIn() {
        Intent intent = getSignInIntent();
        // Started from the activity, so the sign-in result goes to the host activity's
        // onActivityResult with GOOGLE_SIGN_IN rather than to this fragment.
        mActivity.startActivityForResult(intent, GOOGLE_SIGN_IN);
    }

    /**
     * With no remembered account the user is sent to sign-in; with one, only the fitness
     * permissions are requested. Exceptions are printed and swallowed, so a failing Google call
     * does not leave this method.
     */
    public void connectGoogle(){

            try {
                GoogleSignInAccount lastGoogleSignInAccount = GoogleSignIn.getLastSignedInAccount(mActivity);
                if (null == lastGoogleSignInAccount) {
                    signIn();
                }else {
                    requestFitnessPermissions(lastGoogleSignInAccount);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


    }

    /**
     * True when the last signed-in account holds the scopes in the fitness options; used both to
     * set and to gate the Google Fit switch.
     */
    private boolean hasOAuthPermission() {

            FitnessOptions fitnessOptions = GoogleFitSync.getInstance().getFitnessOptions();
            GoogleSignInAccount lastGoogleSignInAccount = GoogleSignIn.getLastSignedInAccount(mActivity);
            return GoogleSignIn.hasPermissions(lastGoogleSignInAccount, fitnessOptions);

    }
    private void requestFitnessPermissions(GoogleSignInAccount account) {

        // Asks only when the permissions are missing; otherwise the method does nothing.
        if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
            GoogleSignIn.requestPermissions(
                    mActivity,
                    GOOGLE_SIGN_IN,
                    account,
                    fitnessOptions);
        }
    }

    /**
     * checked is the switch's new state, stored under SWITCH_HOME_PAGE_INTERFACE only if the user
     * chooses continue.
     */
    private void notificationSwitchHomePage( final boolean checked){
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.notification_switcher_home_page);
        builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tools.putBoolean("SWITCH_HOME_PAGE_INTERFACE",checked);
                dialog.dismiss();
                // Restart the app through the splash screen so the chosen home page takes effect
                Intent mStartActivity = new Intent(getContext(), SplashActivity.class);
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mStartActivity);
                int mPendingIntentId = 0;
                // One-shot pending intent for the same splash intent, which the alarm fires about
                // 1000 ms from now.
                PendingIntent mPendingIntent = PendingIntent.getActivity(mActivity.getApplicationContext(), mPendingIntentId, mStartActivity,PendingIntent.FLAG_ONE_SHOT);
                AlarmManager mgr = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
                // Ends the process right after the relaunch is scheduled, so the app comes back up
                // in a fresh process with the saved value.
                System.exit(0);
            }
        });
        builder.setNegativeButton(R.string.openshare_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Confirmation sheet: data is deleted only when the delete action is tapped, and the cancel
     * action has no handler.
     */
    private void alertToDeleteUserData() {
        ActionSheet actionSheet = new ActionSheet(getContext());
        actionSheet.setMessage(R.string.settings_msg_confirm_to_delete_userdata);
        actionSheet.addAlertAction(new AlertAction(2, R.string.btn_delete, new ActionHandler() {
            @Override
            public void onActionClicked(@NonNull ActionSheet sheet, @NonNull AlertAction action) {
                // S_Tools.is_S_OR_Z picks which stores are wiped: the full BHDataManager data plus
                // the AGPS table, or else the S user data plus the S database.
                if(S_Tools.is_S_OR_Z){
                    BHDataManager.getInstance().deleteAllUserData();
                    new AGpsSqlHelper(getContext()).clearTable();
                }else{
                    BHDataManager.getInstance().deleteSUserData();
                    S_DataManager.getInstance().deleteSDatabase();
                }
                // The success toast is shown as soon as the delete calls return.
                ToastUtils.toast(getContext(), R.string.settings_msg_remove_userdata_success);
            }
        }));
        actionSheet.addAlertAction(new AlertAction(1, R.string.btn_cancel, null));
        actionSheet.show(true);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle data) {
        // Any returning pushed screen suppresses the next user-info request, and the selected row
        // is reloaded only on RESULT_OK.
        needsResetUserModel = false;
        if (resultCode == Activity.RESULT_OK) {
            mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the notification-access request is handled: the status text is recomputed and just
        // that row is reloaded.
        if (requestCode == REQUEST_CODE_AUTHORITY) {
            needsResetUserModel = false;
            updateNotificationMonitoringAuthority();
            mTableView.reloadRowAtIndexPath(mTableViewModel.indexPathForCellModel(mMonitoringNotificationCellModel));
        }
    }

    /**
     * Sets the row's detail text to authorized or unauthorized from
     * NotificationUtils.checkNotificationAuthority; callers must reload the row to show it.
     */
    private void updateNotificationMonitoringAuthority() {
        NotificationManagerCompat notificationCompat = NotificationManagerCompat.from(mActivity);
        notificationCompat.areNotificationsEnabled();
        boolean authorityState = NotificationUtils.checkNotificationAuthority(mActivity.getApplicationContext());
        if (authorityState) {
            mMonitoringNotificationCellModel.setDetailText(getText(R.string.settings_state_authorized));
        } else {
            mMonitoringNotificationCellModel.setDetailText(getText(R.string.settings_state_unauthorized));
        }
    }

    @Override
    public void onUserInfoUpdate(@NonNull BHUserInfoExtension userInfoExtension, @NonNull BHDrinkInfoExtension drinkInfoExtension) {
        // Posted to the UI thread so the cell model and the table are only touched there.
        runOnUiThread(() -> {
            updateNotificationMonitoringAuthority();
            mTableView.reload(false);
        });
    }

    @Override
    protected int getLayoutId() {
        // Zero, because the view comes from onCreateViewInProgram instead of a layout resource.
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

}
