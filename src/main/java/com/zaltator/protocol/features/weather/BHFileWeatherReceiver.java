/*
 * Deprecated broadcast receiver whose onReceive does nothing, so every broadcast it receives is
 * ignored.
 */
package com.zaltator.protocol.features.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

@Deprecated
public class BHFileWeatherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
