/*
 * Receives the local broadcasts that BHDataManager sends when the band asks the phone to open,
 * stop or cancel GPS tracking. Each action is routed to one Callback method. The open request
 * carries the sport type as an extra.
 */
package com.zaltator.protocol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltator.protocol.core.BHDataManager;

/**
 * 手环发起的 GPS 运动请求（BHDataManager 的本地广播）转给回调。
 * 用 BHDataManager.registerGpsReceiver / unregisterGpsReceiver 注册。
 */
public class BHGpsReceiver extends BroadcastReceiver {

    public interface Callback {
        void onOpenGpsRequest(int sportType);

        void onStopGpsRequest();

        void onCancelGpsRequest();
    }

    private final Callback mCallback;

    public BHGpsReceiver(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents without an action, and a receiver built with a null callback, are silently
        // ignored.
        if (action == null || mCallback == null) {
            return;
        }
        switch (action) {
            case BHDataManager.NOTIFICATION_GPS_OPEN:
                // A missing sport-type extra is delivered as 0.
                mCallback.onOpenGpsRequest(intent.getIntExtra(BHDataManager.EXTRA_GPS_SPORT_TYPE, 0));
                break;
            case BHDataManager.NOTIFICATION_GPS_STOP:
                mCallback.onStopGpsRequest();
                break;
            case BHDataManager.NOTIFICATION_GPS_CANCEL:
                mCallback.onCancelGpsRequest();
                // Actions other than the three GPS ones fall through without any call.
                break;
        }
    }
}
