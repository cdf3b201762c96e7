/*
 * Connects a fragment's alarm screen to the shared BHDataManager. It observes the cached alarms
 * value and listens for the manager's alarm read and save notifications, showing a toast for each
 * stage. Changed alarms are forwarded to an AlarmsCallback on the UI thread. onStart attaches both
 * listeners and onStop detaches them, so the two calls must be paired. Read and save requests go
 * straight to the data manager, and the base class turns their immediate result code into a toast.
 */
package com.zaltator.app.managers;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.data.BHAlarmsInfo;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.shirajo.ctfit.R;

/**
 * Alarms delegate
 * Manage callbacks of alarms
 */
public class AlarmsDelegate extends BaseManager implements JKVObserver {
    private Fragment mFragment;
    private AlarmsCallback mAlarmsCallback;

    public AlarmsDelegate(Fragment fragment, AlarmsCallback callback) {
        mFragment = fragment;
        mAlarmsCallback = callback;
    }

    private BHDataManager getDataManager() {
        return BHDataManager.getInstance();
    }

    @Override
    public void onStart() {
        // The key must match the one checked in observeValue and removed in onStop, or change
        // events are lost or the observer stays attached.
        getDataManager().addObserverForKey(this, "AlarmsInfo");

        //add alarms callbacks
        getDataManager().registerNotificationForReadingAlarms(this);
    }

    @Override
    public void onStop() {
        // Undoes both registrations made in onStart, so the data manager stops calling into a
        // stopped fragment.
        getDataManager().removeObserver(this, "AlarmsInfo");
        //remove alarms callbacks
        getDataManager().unregisterNotificationForReadingAlarms(this);
    }

    /**
     * Notify the callback with the cached alarms
     */
    public void requestUpdate() {
        // Pushes the currently cached alarms without contacting the device, which lets a screen
        // fill itself right after onStart.
        notifyAlarmsUpdated(getDataManager().alarmsInfo);
    }

    /**
     * Reading alarms data from device
     */
    public void readAlarmsData() {
        int result = getDataManager().readAlarmsData();
        // The returned code only reports whether the request could be issued; later progress and
        // the final outcome arrive through receivedNotification.
        alertRequestResult(mFragment.getContext(), result);
    }

    /**
     * Saving alarms data to device
     */
    public void saveAlarmsData(@NonNull BHAlarmsInfo time) {
        // When the edited alarms compare equal to the cached ones, the device write is skipped, so
        // an unchanged edit causes no saving toasts.
        if (time.equals(getDataManager().alarmsInfo)) {
            Logger.d("savingAlarmsModel is equal to cached.");
            return;
        }
        int result = getDataManager().saveAlarmsData(time);
        alertRequestResult(mFragment.getContext(), result);
    }

    @Override
    public void observeValue(Object value, String keyPath, String tag) {
        // Only the did-change tag for the alarms key path is handled; every other tag or key is
        // ignored.
        if (tag.equals("com.davergame.util.jkvo.kvo.did.change")) {
            if (keyPath.equals("AlarmsInfo")) {
                notifyAlarmsUpdated((BHAlarmsInfo) value);
            }
        }
    }

    @Override
    public void receivedNotification(final String notificationName, final Object theObject) {
        // The toast is posted to the activity's UI thread. It is dropped when the fragment has no
        // activity or is being removed.
        if (mFragment.getActivity() != null && !mFragment.isRemoving()) {
            mFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each read and save stage maps to one message; unknown notification names
                    // fall through to the default and show nothing.
                    switch (notificationName) {
                        case "READING_ALARMS":
                            ToastUtils.toast(mFragment.getContext(), R.string.settings_alarms_syncing);
                            break;

                        case "READING_ALARMS_SUCCESS":
                            ToastUtils.toast(mFragment.getContext(), R.string.settings_alarms_syncing_success);
                            break;

                        case "READING_ALARMS_FAILED":
                            ToastUtils.toast(mFragment.getContext(), R.string.settings_alarms_syncing_failed);
                            break;

                        case "SAVING_ALARMS":
                            ToastUtils.toast(mFragment.getContext(), R.string.settings_alarms_saving);
                            break;

                        case "SAVING_ALARMS_SUCCESS":
                            ToastUtils.toast(mFragment.getContext(), R.string.settings_alarms_saving_success);
                            break;

                        case "SAVING_ALARMS_FAILED":
                            ToastUtils.toast(mFragment.getContext(), R.string.settings_alarms_saving_failed);
                            break;

                        default:
                            break;
                    }
                }
            });
        }
    }

    private void notifyAlarmsUpdated(final BHAlarmsInfo alarmsInfo) {
        if (mAlarmsCallback != null) {
            // Returning early avoids a null activity and avoids calling back into a screen that is
            // going away.
            if (mFragment == null || mFragment.getActivity() == null || mFragment.isRemoving()) return;

            // The callback always runs on the UI thread, so implementations can touch views
            // directly.
            mFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAlarmsCallback.onAlarmsUpdated(alarmsInfo);
                }
            });
        }
    }

    /**
     * Implemented by the screen that shows the alarms; it receives each new value after
     * observation or requestUpdate.
     */
    public interface AlarmsCallback {
        /**
         * alarms update
         */
        void onAlarmsUpdated(BHAlarmsInfo alarmsInfo);
    }
}
