/*
 * Hosts the main screen as four tabs (BHSportsFragment, AGpsFragment, SupperCenterFragment,
 * SettingsFragment), each wrapped in its own NavigationFragment stack and kept in
 * mNavigationFragments at the index of its tab position. onCreate shows startup dialogs, builds
 * the presenter and Bluetooth delegate, and registers a receiver for share broadcasts. onStart and
 * onStop drive the Bluetooth delegate, presenter and sound effects as a pair. While
 * AGpsFragment.trackingState is 1 the activity holds the user on tab 1. Activity results go to the
 * Bluetooth delegate and to the Google sign-in handler, which records the Google Fit flag and asks
 * for fitness permissions.
 */
package com.zaltator.app;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import app.ralnovan.assistant.fragment.NavigationFragment;
import app.ralnovan.assistant.fragment.TabActivity;
import app.ralnovan.assistant.fragment.TabViewController;
import app.ralnovan.assistant.helper.ActivityHelper;
import app.ralnovan.assistant.tabbar.TabBar;
import app.ralnovan.assistant.tabbar.TabBarItem;
import app.ralnovan.assistant.utils.StatusBarUtils;
import app.ralnovan.openshare.OpenShareHelper;
import app.ralnovan.openshare.OpenShareSheet;
import app.ralnovan.openshare.wxapi.WxShareEntry;

import com.zaltator.app.assistant.SoundEffectHelper;
import com.zaltator.app.features.agps.fragments.AGpsFragment;
import com.zaltator.app.fragments.BHSportsFragment;
import com.zaltator.app.fragments.settings.SettingsFragment;
import com.zaltator.app.fragments.supper.SupperCenterFragment;
import com.zaltator.app.managers.BluetoothDelegate;
import com.zaltator.app.share.FaceBookActivity;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.app.utils.NotificationUtils;
import com.zaltator.app.utils.Util;
import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.googlefit.GoogleFitSync;
import com.zaltator.protocol.s.data.S_DataManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.zzh;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.fitness.FitnessOptions;
import com.shirajo.ctfit.R;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends TabActivity implements EasyPermissions.PermissionCallbacks, BluetoothDelegate.BluetoothStateCallback, S_DataManager.onBack {
    private static final int REQUEST_CODE_PERMISSION = 0x1001;
    private MainPresenter       mMainPresenter;
    private BluetoothDelegate   mBluetoothDelegate;
    /**
     * Decides in shouldOnBack whether a back press finishes the activity or only moves the task to
     * the background.
     */
    private ActivityHelper      mActivityHelper = new ActivityHelper();
    /**
     * Direct handle to the tab-1 stack, so AGps navigation and refreshes need not index
     * mNavigationFragments.
     */
    private NavigationFragment  mAGpsNavFragment;
    /**
     * Filled in onCreateTabs in tab order, so get(getCurrentItem()) returns the stack of the
     * selected tab: 0 sports, 1 AGps, 2 SupperCenterFragment, 3 settings.
     */
    private ArrayList<NavigationFragment> mNavigationFragments = new ArrayList<>();
    private Button              mConnectButton;
    /**
     * Request code for both the sign-in result and the fitness permission request, so both results
     * reach handleSignInResult through onActivityResult.
     */
    private static int GOOGLE_SIGN_IN = 10;
    /**
     * Set in onCreate and read by requestFitnessPermissions, so fitness permissions can only be
     * requested after onCreate.
     */
    private FitnessOptions fitnessOptions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the activity is being recreated; SplashActivity is started with
        // NEW_TASK and CLEAR_TASK to restart the task, but no return follows, so the rest of
        // onCreate still runs for this instance.
        if(savedInstanceState != null){
            Intent intent = new Intent(MainActivity.this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(intent);
        }


        StatusBarUtils.setStatusBarTransparent(this, true);

        Logger.d("#### onCreate");

        // Registers this activity for the onSuccess and onFaile callbacks that produce the
        // save-result toasts.
        S_DataManager.getInstance().setOnBack(this);
        // The UserDefaults here is the one in this package; Google Fit uses the qualified
        // com.zaltator.protocol.UserDefaults further down.
        boolean isSettingSelf = UserDefaults.isSettingPower(this);
        // Runs on every create, so the notification dialog comes back each launch until the
        // authority check passes.
        notificationPopout();
        // When the flag is set, both dialogs are shown at once (the power one only on API 23 and
        // up), and the flag is cleared straight away so they appear on a single launch only.
        if(isSettingSelf){
            settingSelf_Starting();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                settingPower();
            }
            UserDefaults.setSettingPower(false, MainActivity.this);
        }

        // mMainPresenter is always null on a fresh instance; the check stops a second presenter
        // being made if onCreate runs again on the same object.
        if (mMainPresenter == null) {
            mMainPresenter = new MainPresenter(this);
        }
        // Publishes the presenter through a static field so other code can reach it without a
        // reference to this activity.
        AppUtils.mMainPresenter = mMainPresenter;
        mMainPresenter.onCreate();

        mBluetoothDelegate = new BluetoothDelegate(this, this);

        fitnessOptions = GoogleFitSync.getInstance().getFitnessOptions();

        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("share_facebook");
        intentFilter.addAction("ENTER_INTO_SHARE");
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to this receiver; onDestroy
        // unregisters it, so create and destroy must stay paired.
        ContextCompat.registerReceiver(this, myReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private MyReceiver myReceiver;

    @Override
    protected void onCreateTabs(TabViewController tabViewController) {
        // Swiping is turned off, so pages change only through the tab bar listener below or
        // through setCurrentPage.
        tabViewController.mViewPagerExt.setPagingEnabled(false);
        tabViewController.getTabBar().setActiveColor(R.color.color_tabbar_selected);
        tabViewController.getTabBar().setInActiveColor(R.color.lightGray);

        // Clearing first stops entries from piling up if tabs are built again, which would break
        // the index-to-position match.
        mNavigationFragments.clear();
        // With tracking at 1, the bar opens on the AGps tab instead of the sports tab.
        if(AGpsFragment.trackingState == 1){
            tabViewController.getTabBar().setFirstSelectedPosition(1);
        }

        TabBarItem sportsTab = new TabBarItem(R.drawable.selector_tabbar_home, getString(R.string.main_tab_home));
        NavigationFragment sportsNavFragment = NavigationFragment.wrapWithRootFragment(new BHSportsFragment());
        sportsNavFragment.setForceHideBottomBarWhenPushed(true);
        tabViewController.addTab(sportsTab, sportsNavFragment);
        mNavigationFragments.add(sportsNavFragment);

        {
            TabBarItem agpsTab = new TabBarItem(R.drawable.selector_tabbar_agps, R.string.agps_title);
            mAGpsNavFragment = NavigationFragment.wrapWithRootFragment(new AGpsFragment());
            mAGpsNavFragment.setForceHideBottomBarWhenPushed(true);
            tabViewController.addTab(agpsTab, mAGpsNavFragment);
            mNavigationFragments.add(mAGpsNavFragment);
        }

        {
            TabBarItem supperTab = new TabBarItem(R.drawable.selector_yabbar_help, getString(R.string.supper_center));
            NavigationFragment hHomeFragment = NavigationFragment.wrapWithRootFragment(new SupperCenterFragment());
            hHomeFragment.setForceHideBottomBarWhenPushed(true);
            tabViewController.addTab(supperTab, hHomeFragment);
            mNavigationFragments.add(hHomeFragment);
        }

        {
            TabBarItem setingTab = new TabBarItem(R.drawable.selector_tabbar_setting, R.string.settings_title);
            NavigationFragment settingsFragment = NavigationFragment.wrapWithRootFragment(new SettingsFragment());
            settingsFragment.setForceHideBottomBarWhenPushed(true);
            tabViewController.addTab(setingTab, settingsFragment);
            mNavigationFragments.add(settingsFragment);
        }

        tabViewController.getTabBar().setOnTabSelectedListener(new TabBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // While the first-run guide flag is set, every tab tap is ignored and the page
                // stays put.
                if(UserDefaults.isGuideFirst(MyApplication.getInstance())){
                    return;
                }
                // Tracking at 1 refuses the switch with a toast; onTabUnselected then selects tab
                // 1 again so the bar does not show another tab as active.
                if(AGpsFragment.trackingState == 1){
                    Toast.makeText(getApplication(), R.string.end_exercise_back, Toast.LENGTH_SHORT).show();
                }else{
                    tabViewController.mViewPagerExt.setCurrentItem(position, false);

                    // Only tabs 0 and 1 refresh on selection; the casts rely on those stacks
                    // having the root fragments created above.
                    if(position ==0){
                        BHSportsFragment bhSportsFragment = (BHSportsFragment) sportsNavFragment.getRootFragment();
                        bhSportsFragment.refreshView();
                    }else if(position == 1){
                        AGpsFragment aGpsFragment = (AGpsFragment) mAGpsNavFragment.getRootFragment();
                        aGpsFragment.refreshView();
                    }
                }
            }

            @Override
            public void onTabUnselected(int position) {
                if(AGpsFragment.trackingState == 1){
                    tabViewController.getTabBar().selectTab(1);
                }
            }

            @Override
            public void onTabReselected(int position) {

            }
        });

    }

    //AGps运动状态下跳过首页默认显示运动
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(AGpsFragment.trackingState == 1){
            mTabViewController.onTabSelected(1);
        }
    }

    @Override
    public void onSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                makeText(R.string.settings_saving_success);
            }
        });
    }
    private void makeText(int id){
        Toast.makeText(this,id,Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onFaile() {
        makeText(R.string.settings_saving_failed);
    }

    private void notificationPopout(){
        // The dialog appears only when NotificationUtils reports the authority as missing;
        // Continue opens the notification-listener settings screen.
        boolean isNoEnable = !NotificationUtils.checkNotificationAuthority(this);
        if (isNoEnable) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.turn_on_message_receiving_permissions);
            // Add the buttons
            builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    MainActivity.this.startActivity(intent);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }
    }

    private void settingSelf_Starting(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the only way out is the positive button, which opens the auto-start
        // settings through Util.
        builder.setCancelable(false);
        builder.setMessage(R.string.dialog_settingSelf_starting);
        builder.setPositiveButton(R.string.dialog_affirm_skip_settingSelf_starting, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Util.startToAutoStartSettingNotCompatibility(getApplicationContext());
                dialog.dismiss();
            }
        });

        builder.create().show();
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private void settingPower(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.dialog_setting_power);
        builder.setPositiveButton(R.string.dialog_affirm_skip_power, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
                startActivity(intent);
                dialog.dismiss();
            }
        });

        builder.create().show();
    }


    @Override
    protected void onStart() {
        super.onStart();

        Logger.d("#### onStart");
        // Each call here has a matching call in onStop, keeping the delegate, presenter and sound
        // effects in step with the visible lifecycle.
        mBluetoothDelegate.onStart();
        mMainPresenter.onStart(getApplicationContext());

        // Sounds are loaded on each start because onStop destroys the SoundEffectHelper instance.
        SoundEffectHelper.getInstance().load(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        Logger.d("#### onStop");
        mBluetoothDelegate.onStop();
        mMainPresenter.onStop();

        SoundEffectHelper.destroy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.e("#### onDestroy");
        // The receiver registered in onCreate is removed here, after the presenter has been torn
        // down.
        mMainPresenter.onDestroy();
        unregisterReceiver(myReceiver);
        mMainPresenter = new MainPresenter(getApplicationContext());
    }

    @Override
    public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Captures the screen and inserts it into MediaStore. A failed capture or insert leaves
     * sharedUri null, and the custom OpenShareSheet is used instead of the system chooser.
     */
    public void onShareAction(){
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.setType("image/*");

        String sharedUri = null;
        try{
            Bitmap bitmap = OpenShareHelper.captureScreen(MainActivity.this);
            sharedUri = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
        }catch (Exception e){
            e.printStackTrace();
        }
        // 启动分享发送的属性
        if(sharedUri != null) {
            // The inserted image's content URI string becomes the stream extra for the ACTION_SEND
            // chooser.
            share_intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(sharedUri));
            share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(share_intent, "分享"));
        }else{
            WxShareEntry wxShareEntry = new WxShareEntry(1);
            // The screen is captured again here because the first bitmap was local to the try
            // block.
            wxShareEntry.sharedBitmap = OpenShareHelper.captureScreen(MainActivity.this);
            OpenShareSheet openShareSheet = new OpenShareSheet(ProductConfig.isAbyxpFlavor(), ProductConfig.isWrangler());
            openShareSheet.show(MainActivity.this, wxShareEntry);
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The delegate sees every result first; a sign-in result is then handled only when the
        // request code matches GOOGLE_SIGN_IN.
        if (mBluetoothDelegate != null) {
            mBluetoothDelegate.onActivityResult(requestCode, resultCode, data);
        }
        if(requestCode == GOOGLE_SIGN_IN){
            handleSignInResult(data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onBluetoothStateChanged(boolean enabled) {

    }

    @Override
    public void onExitWhenBleDisabled() {
        // Closes the main screen when the Bluetooth delegate reports the exit case for disabled
        // Bluetooth.
        finish();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only permissions marked as never ask again trigger the dialog that sends the user to app
        // settings; a plain denial does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // User denied permission and check [Do not show again]
            // Open Settings to grant permission
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    protected boolean shouldOnBack() {
        // When the helper returns false, the task goes to the background and back handling stops;
        // only a true result lets the default back behaviour run.
        if (!mActivityHelper.onTwicePressedToFinish()) {
            moveTaskToBack(false);
            return false;
        } else {
            return super.shouldOnBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private int getCurrentItem() {
        // Reads the tab bar's selection, not the pager, so it keeps matching the
        // mNavigationFragments index.
        return mTabViewController.getTabBar().getCurrentSelectedPosition();
    }

    private void setCurrentPage(int index) {
        mTabViewController.mViewPagerExt.setCurrentItem(index);
    }

    public void banSkip(){
        if(getCurrentItem() == 1){
            if(AGpsFragment.trackingState == 1){

            }
        }
    }

    public void showAGpsFragment(){
        // From another tab, that tab's stack is popped to its root before the pager moves to page
        // 1, so it opens clean on the next visit; on tab 1 only the AGps stack is popped, and only
        // when something is pushed.
        if (getCurrentItem() != 1 ) {
            mNavigationFragments.get(getCurrentItem()).popToRoot(true);
            setCurrentPage(1);
        }else{
            if(mAGpsNavFragment.getTopFragment() != mAGpsNavFragment.getRootFragment()){
                mAGpsNavFragment.popToRoot(true);
            }
        }
    }
    /**
     * Navigates the same way as showAGpsFragment, then passes the request action and sport type to
     * the AGps root fragment, so the root is the fragment that receives them.
     */
    public void showAgpsFragment(int requestAction, int sportType) {
        if (getCurrentItem() != 1 ) {
            mNavigationFragments.get(getCurrentItem()).popToRoot(true);
            setCurrentPage(1);
        }else{
            if(mAGpsNavFragment.getTopFragment() != mAGpsNavFragment.getRootFragment()){
                mAGpsNavFragment.popToRoot(true);
            }
        }
        AGpsFragment aGpsFragment = (AGpsFragment) mAGpsNavFragment.getRootFragment();
        aGpsFragment.setRequestAction(requestAction, sportType, true);
    }

    public void handleSignInResult(Intent data) {

        GoogleSignInResult result = zzh.getSignInResultFromIntent (data);
        // A null result returns early and leaves the stored Google Fit flag unchanged.
        if (result == null) {
            return;
        }
        try {
            if (result.isSuccess()) {
                // If getResult throws ApiException, the catch below runs before setGoogleFit, so
                // the flag is not updated on that path.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                requestFitnessPermissions(account);
                // Stores true once the account is obtained, even while the fitness permission
                // request is still pending.
                com.zaltator.protocol.UserDefaults.setGoogleFit(MyApplication.getInstance(),true);
            } else {
                com.zaltator.protocol.UserDefaults.setGoogleFit(MyApplication.getInstance(), false);
            }
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    private void requestFitnessPermissions(GoogleSignInAccount account) {
        // Permissions are requested only when the account lacks them; the result comes back with
        // request code GOOGLE_SIGN_IN and runs through handleSignInResult again.
        if(!GoogleSignIn.hasPermissions(account, fitnessOptions)){
            GoogleSignIn.requestPermissions(
                    this,
                    GOOGLE_SIGN_IN,
                    account,
                    fitnessOptions);
        }
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("share_facebook")) {
                // Reuses the received intent with all its extras, retargeted to FaceBookActivity,
                // so the sender's data is passed on without change.
                intent.setClass(MainActivity.this, FaceBookActivity.class);
                startActivity(intent);
            }else if(action.equals("ENTER_INTO_SHARE")){
                // Only sets the two static flags in AppUtils; code elsewhere is left to act on
                // them.
                AppUtils.isShare = true;
                AppUtils.isFirst = false;
            }
        }

    }
}
