/*
 * Tracks whether Bluetooth is on for an activity or fragment host, warns with a blocking dialog
 * when it is off, and asks the system to turn it on. onStart registers a receiver for adapter
 * state changes and checks the current state once. onStop dismisses the dialog and unregisters the
 * receiver, so the two must be paired. The dialog's buttons either start the system enable
 * request, whose outcome the host must pass to onActivityResult, or report an exit to the
 * BluetoothStateCallback.
 */
package com.zaltator.app.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.ralnovan.assistant.utils.ToastUtils;

import com.shirajo.ctfit.R;

public class BluetoothDelegate extends BaseManager {
    private static final String TAG = "BluetoothDelegate";
    /**
     * Matches the enable request when its result comes back through onActivityResult.
     */
    private static final int REQUEST_CODE_ENABLE_BLE = 0x7652;

    /**
     * Exactly one of mActivity and mFragment is set, depending on which constructor was used.
     */
    private Activity mActivity;
    private Fragment mFragment;
    private BluetoothStateCallback mBluetoothStateCallback;
    private AlertDialog bltWarningDialog;

    public BluetoothDelegate(Activity activityObject, BluetoothStateCallback callback) {
        mActivity = activityObject;
        mBluetoothStateCallback = callback;
    }

    public BluetoothDelegate(Fragment fragmentObject, BluetoothStateCallback callback) {
        mFragment = fragmentObject;
        mBluetoothStateCallback = callback;
    }

    /**
     * The activity takes priority; a detached fragment yields a null context, which callers check.
     */
    private Context getContext() {
        if (mActivity != null) return mActivity;
        if (mFragment != null) return mFragment.getContext();
        return null;
    }

    @Override
    public void onStart() {
        if (getContext() != null) {
            // The receiver is registered on this context, so onStop must unregister it from the
            // same context.
            getContext().registerReceiver(bltStateChangedReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            // The result is only logged here, but when Bluetooth is off the check has already
            // shown the toast and the warning dialog.
            if (checkBluetoothEnabled()) {
                Log.i(TAG, "onStart: bluetooth has been enabled.");
            } else {
                Log.i(TAG, "onStart: bluetooth has been disabled.");
            }
        }
    }

    @Override
    public void onStop() {
        if (getContext() != null) {
            // The dialog is dismissed before the host stops, so its window is not left behind.
            if (bltWarningDialog != null && bltWarningDialog.isShowing()) bltWarningDialog.dismiss();
            getContext().unregisterReceiver(bltStateChangedReceiver);
        }
    }

    private boolean checkBluetoothEnabled() {
        if (!isBluetoothEnabled()){
            warnBluetoothDisabled();
        } else {
            return true;
        }
        return false;
    }

    /**
     * A missing adapter counts as disabled. Each disabled result also shows a toast, so this check
     * has a visible side effect.
     */
    private boolean isBluetoothEnabled(){
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            ToastUtils.toast(getContext(), R.string.all_msg_ble_off);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The request is started from whichever host is set, so the result returns to that host's
     * onActivityResult, which must forward it here.
     */
    public void requireBluetooth(){
        Intent enableBltIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        if (mActivity != null)
            mActivity.startActivityForResult(enableBltIntent, REQUEST_CODE_ENABLE_BLE);
        else if (mFragment != null)
            mFragment.startActivityForResult(enableBltIntent, REQUEST_CODE_ENABLE_BLE);
    }

    /**
     * Only the enable request is handled. If the user refuses, the callback receives false and the
     * warning dialog returns.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_ENABLE_BLE:
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(getContext(), R.string.all_msg_ble_on, Toast.LENGTH_SHORT).show();
                    notifyBluetoothStateChanged(true);
                } else {
                    notifyBluetoothStateChanged(false);
                    warnBluetoothDisabled();
                }
                break;
        }
    }

    private void warnBluetoothDisabled(){
        // A hidden existing dialog is shown again; otherwise a new dialog is built.
        if (bltWarningDialog != null && !bltWarningDialog.isShowing())
            bltWarningDialog.show();
        else{//request open bluetooth
            // The dialog cannot be cancelled, so the user must choose either open or exit.
            bltWarningDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.dialog_title_alert)
                    .setMessage(R.string.all_msg_ble_off)
                    .setPositiveButton(R.string.btn_open, btnsListener)
                    .setNegativeButton(R.string.btn_exit, btnsListener)
                    .setCancelable(false).create();
            bltWarningDialog.show();
        }
    }


    private BroadcastReceiver bltStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
                // The default of 0 is neither STATE_OFF nor STATE_ON, so a missing extra does
                // nothing.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (state == BluetoothAdapter.STATE_OFF){
                    warnBluetoothDisabled();
                }

                if (state == BluetoothAdapter.STATE_ON) {
                    if (bltWarningDialog != null && bltWarningDialog.isShowing()) {
                        bltWarningDialog.dismiss();
                        // Clearing the reference makes the next off event build a fresh dialog.
                        bltWarningDialog = null;
                    }
                }
            }
        }
    };

    private DialogInterface.OnClickListener btnsListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The positive button asks the system to enable Bluetooth, the negative button tells
            // the callback to exit, and any other button is ignored.
            if (which == DialogInterface.BUTTON_POSITIVE) {//open
                requireBluetooth();
            }else if (which == DialogInterface.BUTTON_NEGATIVE) {//exit
                notifyExit();
            }
        }
    };

    private void notifyBluetoothStateChanged (boolean enabled) {
        if (mBluetoothStateCallback != null) {
            mBluetoothStateCallback.onBluetoothStateChanged(enabled);
        }
    }

    private void notifyExit() {
        if (mBluetoothStateCallback != null) {
            mBluetoothStateCallback.onExitWhenBleDisabled();
        }
    }

    /**
     * onBluetoothStateChanged is fired only from onActivityResult, not from the broadcast
     * receiver.
     */
    public interface BluetoothStateCallback {
        void onBluetoothStateChanged(boolean enabled);
        void onExitWhenBleDisabled();
    }
}
