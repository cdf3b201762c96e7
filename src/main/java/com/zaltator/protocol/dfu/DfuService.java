/*
 * The DFU service run by the Nordic library; its one override makes the progress notification open
 * the app's launcher activity.
 */
package com.zaltator.protocol.dfu;

import android.app.Activity;
import android.content.Intent;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Nordic DFU库的升级服务，点击升级通知时打开App。
 */
public class DfuService extends DfuBaseService {

    @SuppressWarnings("unchecked")
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        // Looks up the launcher activity by class name. If there is no launch intent or the class
        // cannot be loaded, it returns null instead of throwing.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        try {
            return (Class<? extends Activity>) Class.forName(launchIntent.getComponent().getClassName());
        } catch (ClassNotFoundException | NullPointerException e) {
            return null;
        }
    }
}
