/*
 * Broadcast receiver that, for any intent it receives, has BHWeatherTask send its weather query
 * broadcast and then logs success; the intent's contents are not read.
 */
package com.zaltator.protocol.features.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltator.protocol.Logger;

public class BHWeatherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        BHWeatherTask.sendQueryBroadcast(context);

        Logger.d("发送广播成功");
    }
}
