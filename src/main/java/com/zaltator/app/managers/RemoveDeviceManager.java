/*
 * Drives unbinding the device from a fragment. tryingRemoveDevice checks that a link is up, asks
 * for confirmation, then either disconnects and forgets the S device locally or asks the data
 * manager to remove the device. In the second case the outcome arrives later as notifications.
 * start and stop subscribe to these, and receivedNotification turns them into a progress dialog,
 * toasts and popping the fragment.
 */
package com.zaltator.app.managers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.shirajo.ctfit.R;

import org.litepal.LitePalApplication;

public class RemoveDeviceManager implements JKVObserver {

    private BaseFragment mParentFragment;
    public RemoveDeviceManager(BaseFragment parentFragment){
        mParentFragment = parentFragment;
    }

    public void start(){
        BHDataManager.getInstance().registerNotificationForRemovingDevice(this);
    }

    public void stop(){
        BHDataManager.getInstance().unregisterNotificationForRemovingDevice(this);
    }

    public void tryingRemoveDevice(){
        // Proceeds if either link reports a connection; only when both are down does it show the
        // no-connection toast and stop.
        if (!BHUartBinder.getInstance().isConnected() && !S_DataManager.getInstance().connectOk())
        {
            ToastUtils.toast(mParentFragment.getContext(), R.string.device_msg_no_connection);
            return;
        }

        // A different confirmation text is chosen while the binder reports that data is syncing.
        int messageID = BHUartBinder.getInstance().isSyncingData() ?
                R.string.device_confirm_to_unbind_when_syncing :
                R.string.device_confirm_to_unbind;

        new AlertDialog.Builder(mParentFragment.getContext()).setMessage(messageID).
                setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When the flag is false, the unbind finishes right here: disconnect,
                        // clear the stored S address, toast success and pop the fragment, with no
                        // notifications involved. When true, removeDevice only starts the request,
                        // and the result comes back through receivedNotification.
                        if (!S_Tools.is_S_OR_Z)
                        {
                            S_DataManager.getInstance().disConnect();
                            BHDeviceInfoExtension.newInstance(LitePalApplication.getContext()).clearS_Address(LitePalApplication.getContext());
                            Toast.makeText(mParentFragment.getContext(), R.string.device_unbind_success, Toast.LENGTH_SHORT).show();
                            if (mParentFragment.isAttachedToNavigationFragment())
                            {
                                mParentFragment.requireNavigationFragment().popFragment(true);
                            }
                        }else
                            removeDevice();

                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.openshare_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    private void removeDevice(){
        BHDataManager.getInstance().removeDevice();
    }

    @Override
    public void receivedNotification(final String notificationName, Object value) {
        // All UI work is posted through the fragment's runOnUiThread; notification names other
        // than the three below are ignored.
        mParentFragment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (notificationName){
                    case "REMOVING_DEVICE_SUCCESS":
                        // Success and failure both dismiss the progress dialog shown on
                        // REMOVING_DEVICE; only success pops the fragment, and only when it sits
                        // inside a navigation fragment.
                        mParentFragment.dismissProgressDialog();
                        Toast.makeText(mParentFragment.getContext(), R.string.device_unbind_success, Toast.LENGTH_SHORT).show();
                        if (mParentFragment.isAttachedToNavigationFragment())
                            mParentFragment.requireNavigationFragment().popFragment(true);
                        break;
                    case "REMOVING_DEVICE_FAILED":
                        mParentFragment.dismissProgressDialog();
                        Toast.makeText(mParentFragment.getContext(), R.string.device_unbind_failed, Toast.LENGTH_SHORT).show();
                        break;
                    case "REMOVING_DEVICE":
                        mParentFragment.showProgressWithMessage(R.string.device_unbinding);
                        break;
                }
            }
        });
    }

    @Override
    public void observeValue(Object value, String key, String kvoName) {

    }
}
