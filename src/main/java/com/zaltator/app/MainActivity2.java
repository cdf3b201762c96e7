/*
 * Hosts the main screen of the app: onCreate builds a navigation fragment rooted at HomeFragment,
 * shows the one-time permission dialogs, and wires a MainPresenter, a BluetoothDelegate and a
 * broadcast receiver that the later lifecycle callbacks start, stop and release in step. Save
 * results from S_DataManager come back through onSuccess and onFaile as toasts. AGPS screens are
 * opened by reusing an AGpsFragment already on the navigation back stack or by pushing a new one.
 * Google sign-in and Fitness permission results both return through onActivityResult under the
 * same request code, which feeds handleSignInResult.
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
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ralnovan.assistant.fragment.ASFragment;
import app.ralnovan.assistant.fragment.NavigationFragment;
import app.ralnovan.assistant.helper.ActivityHelper;
import app.ralnovan.assistant.utils.StatusBarUtils;
import app.ralnovan.openshare.OpenShareHelper;
import app.ralnovan.openshare.OpenShareSheet;
import app.ralnovan.openshare.wxapi.WxShareEntry;

import com.zaltator.app.assistant.SoundEffectHelper;
import com.zaltator.app.features.agps.fragments.AGpsFragment;
import com.zaltator.app.fragments.HomeFragment;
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
import com.google.android.gms.tasks.Task;
import com.shirajo.ctfit.R;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 程序主界面
 */
public class MainActivity2 extends AppCompatActivity implements EasyPermissions.PermissionCallbacks, BluetoothDelegate.BluetoothStateCallback, S_DataManager.onBack {
    /**
     * Created in onCreate and also published through AppUtils.mMainPresenter, so other code
     * reaches this same instance while the activity lives.
     */
    private  MainPresenter mMainPresenter;
    /**
     * Decides in onBackPressed whether a fragment consumed the back press and whether the press
     * counts as the second of a pair.
     */
    private  ActivityHelper mActivityHelper = new ActivityHelper();
    private  BluetoothDelegate mBluetoothDelegate;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or the
     * receiver leaks or the unregister throws.
     */
    private MyReceiver myReceiver;

    @Override
    public void onSuccess() {
        // Posted to the UI thread because a Toast needs a Looper thread, and this callback can be
        // invoked off the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                makeText(R.string.settings_saving_success);
            }
        });
    }

    private  void  makeText(int resid){
        Toast.makeText(this, resid, Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onFaile(){
        makeText(R.string.settings_saving_failed);
    }

    private void notificationPopout() {
        // The dialog appears only while notification access is missing; the sole button opens the
        // notification-listener settings page.
        if (!NotificationUtils.checkNotificationAuthority(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable and with only a positive button, so the user can leave the dialog
            // only through the settings jump.
            builder.setCancelable(false);
            builder.setMessage(R.string.turn_on_message_receiving_permissions);
            builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Asks the user to enable auto-start for the app; the button hands off to Util's settings
     * launcher using the application context.
     */
    private void settingSelf_Starting() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.dialog_settingSelf_starting);
        builder.setPositiveButton(R.string.dialog_affirm_skip_settingSelf_starting, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Util.startToAutoStartSettingNotCompatibility(getApplicationContext());
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Sends the user to the battery-optimization exemption list; onCreate calls this only on API
     * 23 and above, where that settings action exists.
     */
    private void settingPower() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.dialog_setting_power);
        builder.setPositiveButton(R.string.dialog_affirm_skip_power, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Used both as the request code for the Fitness permission request and as the code
     * onActivityResult matches, so both results arrive through handleSignInResult.
     */
    private static int GOOGLE_SIGN_IN=10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Logger.d("####Appliaction onCreate1");
        // After a system-driven recreation the splash screen is started in a cleared task; the
        // rest of onCreate still runs on this instance.
        if (savedInstanceState != null) {
            // 被系统重建时，重新走SplashActivity
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        StatusBarUtils.setStatusBarTransparent(this, true);
        setupView(savedInstanceState);
        S_DataManager.getInstance().setOnBack(this);
        // True only until the block below stores false, so the auto-start and battery dialogs are
        // shown once per install while the notification check runs on every create.
        boolean isfirst = UserDefaults.isSettingPower(this);

        // Shown before the first-run dialogs, so on first launch those open on top of it and the
        // user meets them first.
        notificationPopout();
        if (isfirst){
            settingSelf_Starting();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                settingPower();
            }
            UserDefaults.setSettingPower(false,this);

        }
        Logger.e("mMainPresenter  MainActivity2 == "+mMainPresenter);
        // Builds the presenter on the activity context when the field is empty, then starts it
        // with onCreate before the lifecycle calls in onStart run.
        if(mMainPresenter == null){
            mMainPresenter = new MainPresenter(MainActivity2.this);
        }
        AppUtils.mMainPresenter = mMainPresenter;
        mMainPresenter.onCreate();

        mBluetoothDelegate = new BluetoothDelegate(this, this);
        // Cached here because requestFitnessPermissions compares the signed-in account against
        // these options.
        fitnessOptions = GoogleFitSync.getInstance().getFitnessOptions();
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        //分享到facebook链接
        intentFilter.addAction("share_facebook");
        intentFilter.addAction("ENTER_INTO_SHARE");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, myReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter offFilter = new IntentFilter();
        offFilter.addAction(Intent.ACTION_SCREEN_OFF);

    }


    @Override
    protected void onStart() {
        super.onStart();
        Logger.d("#### onStart");
        mBluetoothDelegate.onStart();
        mMainPresenter.onStart(getApplicationContext());
        // Sound effects are loaded on every start and released in onStop, so they are held only
        // while the activity is visible.
        SoundEffectHelper.getInstance().load(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d("Appliaction#### onStop");
        mBluetoothDelegate.onStop();
        mMainPresenter.onStop();
        SoundEffectHelper.destroy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.e("#### onDestroy    Main");
        mMainPresenter.onDestroy();
        unregisterReceiver(myReceiver);
        // Leaves a presenter built on the application context in the shared field after teardown.
        mMainPresenter = new MainPresenter(getApplicationContext());
    }
    
    @Override
    public void onBluetoothStateChanged(boolean enabled) {
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setupView(Bundle savedInstanceState) {
        // When the activity is restored, the fragment manager has already recreated the navigation
        // fragment; reusing it avoids stacking a second HomeFragment tree over the first.
        if (savedInstanceState != null) {
            mNavigationFragment = (NavigationFragment) getSupportFragmentManager().getPrimaryNavigationFragment();
            if (mNavigationFragment != null) {
                // 如果系统重新创建，则不再重新添加
                return;
            }
        }
        HomeFragment homeFragment = new HomeFragment();
        NavigationFragment navigationFragment = NavigationFragment.wrapWithRootFragment(homeFragment);
        // Swipe-back is disabled on the root so the home screen cannot be dismissed by a gesture.
        navigationFragment.setRootSwipeEnable(false);

        mNavigationFragment = navigationFragment;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.main_framelayout_root, navigationFragment, navigationFragment.getBackStackName());
        transaction.addToBackStack(navigationFragment.getBackStackName());
        // Marking it primary is what lets setupView find it again through
        // getPrimaryNavigationFragment after recreation.
        transaction.setPrimaryNavigationFragment(mNavigationFragment);
        transaction.commit();
    }

    private FitnessOptions fitnessOptions;
    private NavigationFragment mNavigationFragment;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 分享APP截图
     */
    public void onShareAction() {
        String url = null;
        try {
            Bitmap snapshot = OpenShareHelper.captureScreen(this);
            // insertImage returns the content URI as a string, or null when the image cannot be
            // stored; an exception also leaves url null.
            url = MediaStore.Images.Media.insertImage(this.getContentResolver(), snapshot, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With a stored image the system chooser shares it by URI; otherwise the screen is
        // captured again and passed as a bitmap to the in-app share sheet.
        if (url != null) {
            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);
            share_intent.setType("image/*");

            Uri imageUri = Uri.parse(url);
            share_intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(share_intent, "分享"));
        } else {
            WxShareEntry shareEntry = new WxShareEntry(1);
            shareEntry.sharedBitmap = OpenShareHelper.captureScreen(this);

            OpenShareSheet sheet = new OpenShareSheet(ProductConfig.isAbyxpFlavor(), ProductConfig.isWrangler());
            sheet.show(this, shareEntry);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the Bluetooth delegate first so it can handle a request to
        // enable Bluetooth; the sign-in code is checked separately afterwards.
        if (mBluetoothDelegate != null) {
            mBluetoothDelegate.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == GOOGLE_SIGN_IN) {
            handleSignInResult(data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw arrays into the onPermissionsGranted and
        // onPermissionsDenied callbacks on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onExitWhenBleDisabled() {
        finish();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // The settings dialog appears only when at least one denied permission is permanently
        // blocked and the ProductConfig.isPermissionx flag is off.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            if(!ProductConfig.isPermissionx) {
                new AppSettingsDialog.Builder(this).build().show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Fragments get the back press first; only when none consumes it does the activity decide
        // between finishing and going to the background.
        boolean handled = mActivityHelper.dispatchBackPressed(getSupportFragmentManager());
        if (!handled) {
            boolean twicePressed = mActivityHelper.onTwicePressedToFinish();
            if (twicePressed) {
                finish();
            } else {
                // A single unhandled press sends the task to the background instead of finishing,
                // so the activity and its Bluetooth session stay alive.
                moveTaskToBack(false);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void showAGpsFragment() {
        // Nothing is done when an AGpsFragment is already on top.
        ASFragment topF = mNavigationFragment.getTopFragment();
        if (topF instanceof AGpsFragment) {
            return;
        }
        FragmentManager subFragmentManager = mNavigationFragment.getChildFragmentManager();
        int subBackCount = subFragmentManager.getBackStackEntryCount();
        String tag = null;
        // Scans the navigation fragment's child back stack in order and keeps the first entry
        // whose name contains AGpsFragment's simple name; for entries named HomeFragment then
        // AGpsFragment, the tag becomes the second name.
        for (int idx = 0; idx < subBackCount; ++idx) {
            FragmentManager.BackStackEntry entry = subFragmentManager.getBackStackEntryAt(idx);
            String name = entry.getName();
            if (name.contains(AGpsFragment.class.getSimpleName())) {
                tag = name;
                break;
            }
        }

        // An existing entry is popped back to rather than pushed again, so at most one such screen
        // is added by this method.
        if (tag != null) {
            mNavigationFragment.popToFragment(tag, true);
        } else {
            ASFragment fragment = new AGpsFragment();
            mNavigationFragment.pushFragment(fragment, true);
        }
    }

    public void showAgpsFragment(int requestAction, int extra) {
        try {
            ASFragment topF = mNavigationFragment.getTopFragment();
            if (topF instanceof AGpsFragment) {
                ((AGpsFragment) topF).setRequestAction(requestAction, extra, true);
                return;
            }

            FragmentManager subFragmentManager = mNavigationFragment.getChildFragmentManager();
            int subBackCount = subFragmentManager.getBackStackEntryCount();
            String tag = null;
            for (int idx = 0; idx < subBackCount; ++idx) {
                FragmentManager.BackStackEntry entry = subFragmentManager.getBackStackEntryAt(idx);
                String name = entry.getName();
                if (name.contains(AGpsFragment.class.getSimpleName())) {
                    tag = name;
                    break;
                }
            }

            if (tag != null) {
                Fragment fragment = subFragmentManager.findFragmentByTag(tag);
                if (fragment instanceof AGpsFragment) {
                    ((AGpsFragment) fragment).setRequestAction(requestAction, extra, false);
                }
                mNavigationFragment.popToFragment(tag, true);
            } else {
                ASFragment fragment = AGpsFragment.create(requestAction, extra);
                mNavigationFragment.pushFragment(fragment, true);
            }
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }
    /**
     * 处理谷歌账号登录结果
     */
    public void handleSignInResult(Intent result) {
        // A null result means the intent carried no sign-in data, and nothing is stored.
        GoogleSignInResult googleSignInResult = zzh.getSignInResultFromIntent(result);
        if (googleSignInResult == null) {
            return;
        }
        try {
            if (googleSignInResult.isSuccess()) {
                Task<GoogleSignInAccount> signedInAccountFromIntent = GoogleSignIn.getSignedInAccountFromIntent(result);
                // getResult throws ApiException when the task failed, which skips the flag write
                // below and leaves the stored Google Fit setting untouched.
                requestFitnessPermissions(signedInAccountFromIntent.getResult(ApiException.class));
                com.zaltator.protocol.UserDefaults.setGoogleFit(MyApplication.getInstance(),true);
            }else {
                com.zaltator.protocol.UserDefaults.setGoogleFit(MyApplication.getInstance(),false);
            }

        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    private void requestFitnessPermissions(GoogleSignInAccount account) {
        // The permission request starts only when the account lacks the fitness scopes; its
        // outcome returns to onActivityResult under GOOGLE_SIGN_IN.
        if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
            GoogleSignIn.requestPermissions(this, GOOGLE_SIGN_IN, account, fitnessOptions);
        }
    }


    public class  MyReceiver extends BroadcastReceiver   {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action==null){
                return;
            }
            if (action.equals("share_facebook")) {
                // The received intent is retargeted and started as-is, so its extras reach
                // FaceBookActivity unchanged.
                intent.setClass(MainActivity2.this,FaceBookActivity.class);
                startActivity(intent);
            }
            else if (action.equals("ENTER_INTO_SHARE") ) {
                // Only sets the shared AppUtils flags; code that reads isShare and isFirst acts on
                // them.
                AppUtils.isShare = true;
                AppUtils.isFirst = false;
                Logger.d("Appliaction  time"+System.currentTimeMillis());
            }

        }
    }
}
