/*
 * Keeps a persisted "needs rescanning" flag in the private preferences file "BootHelper". As a
 * broadcast receiver, it sets the flag to true on boot-completed and on shutdown. Other code reads
 * the flag with isNeedsReScanning and can clear it with setNeedsReScanning.
 */
package com.zaltator.protocol.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltator.protocol.Logger;

public class BootHelper extends BroadcastReceiver {

    private static final String ACTION_BOOT  = "android.intent.action.BOOT_COMPLETED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An intent without an action is ignored.
        if (TextUtils.isEmpty(action))
            return;

        if (action.equals(ACTION_BOOT)) {
            BootHelper.setNeedsReScanning(context, true);
            Logger.d("boot completed");
        } else if (action.equals(Intent.ACTION_SHUTDOWN)) {
            BootHelper.setNeedsReScanning(context, true);
            Logger.d("shut down");
        }

    }


    public static boolean isNeedsReScanning(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("BootHelper", Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install reports that rescanning is needed.
        return sharedPreferences.getBoolean("NeedsReScanning", true);
    }

    public static void setNeedsReScanning(Context context, boolean val) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("BootHelper", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("NeedsReScanning", val).apply();
    }
}
