/*
 * Device page presenter. Between onStart and onStop it keeps a JKVO observer registered on
 * BHDataManager, requests device info on demand, and hands each device-info update to the view.
 */
package com.zaltator.app.fragments.device.presenters;

import android.os.Handler;
import android.os.Looper;

import com.zaltator.app.fragments.device.contracts.DeviceContract;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;

/**
 * 设备页：读取手表信息，信息更新时交给页面显示。
 */
public class DevicePresenter {
    private final DeviceContract.View mView;
    /**
     * Posting through a main-looper handler means the view is updated on the UI thread, whichever
     * thread sends the notification.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final BaseJKVOObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void observeValue(Object value, String keyPath, String kind) {
            // Only the device-info key path is forwarded. Other notifications are dropped.
            if (BHDataManager.VAR_DEVICE_INFO.equals(keyPath)) {
                mHandler.post(() -> mView.updateDeviceInfo((BHDeviceInfoExtension) value));
            }
        }
    };

    public DevicePresenter(DeviceContract.View view) {
        mView = view;
    }

    /**
     * Call in pairs with onStop. A readDeviceInfo result reaches the view only while the observer
     * is registered.
     */
    public void onStart() {
        BHDataManager.getInstance().addObserverForDeviceInfo(mObserver);
    }

    public void onStop() {
        BHDataManager.getInstance().removeObserverForDeviceInfo(mObserver);
    }

    public void readDeviceInfo() {
        BHDataManager.getInstance().readDeviceInfo();
    }
}
