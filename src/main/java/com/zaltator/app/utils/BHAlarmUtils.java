/*
 * Turns alarm vibration type codes into localized display names: a raw byte is first mapped
 * through BHRingSet.getRingVibrateType, codes 1 to 7 select the named patterns, and any other code
 * gets the vibration_non text.
 */
package com.zaltator.app.utils;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.zaltator.protocol.manager.BHRingSet;
import com.shirajo.ctfit.R;

/**
 * 闹钟提醒
 */
public
class BHAlarmUtils {

    public static
    CharSequence parseVibrationTypeName(Context c, byte type)
    {
        int tp = BHRingSet.getRingVibrateType(type);
        return getVibrationName(c, tp);
    }
    public static
    CharSequence getVibrationName(Context c, int type)
    {
        Resources r = c.getResources();

        switch(type){
            case 1:
                return r.getText(R.string.vibration_Staccato);
            case 2:
                return r.getText(R.string.vibration_Wave);
            case 3:
                return r.getText(R.string.vibration_Heartbeat);
            case 4:
                return r.getText(R.string.vibration_Radiate);
            case 5:
                return r.getText(R.string.vibration_Lighthouse);
            case 6:
                return r.getText(R.string.vibration_Symphony);
            case 7:
                return r.getText(R.string.vibration_Quick);
            default:
                return r.getText(R.string.vibration_non);
        }
    }

    public static
    String[] getVibrationTypeOptions(Context c, @NonNull int[] vts)
    {
        // One name per code in the same order, so the result lines up index for index with vts;
        // e.g. {1, 0} gives the Staccato text, then the vibration_non text.
        int l = vts.length;
        String[] v = new String[l];
        for(int i = 0; i<l; i++)
            v[i] = getVibrationName(c, vts[i]).toString();

        return v;
    }
}
