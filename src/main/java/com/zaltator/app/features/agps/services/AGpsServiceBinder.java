/*
 * Binder returned to bound clients so they can reach the running AGpsService instance directly.
 */
package com.zaltator.app.features.agps.services;

import android.os.Binder;

public class AGpsServiceBinder extends Binder {
    private final AGpsService mGpsService;

    AGpsServiceBinder(AGpsService gpsService) {
        mGpsService = gpsService;
    }

    public AGpsService getGpsService() {
        return mGpsService;
    }
}
