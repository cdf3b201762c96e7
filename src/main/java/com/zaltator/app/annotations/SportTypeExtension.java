/*
 * Maps an integer sport type to an icon drawable or a display name, using two separate code sets.
 * The plain methods key on 119, 9 and 136, and the S_ methods key on 7, 15 and 2, each set leading
 * to the walking, climbing and biking resources in that order. Any other code, including zero or
 * negative values, falls back to the running resource, so callers always get a result.
 */
package com.zaltator.app.annotations;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.shirajo.ctfit.R;

public class SportTypeExtension {

    /**
     * Lint's SwitchIntDef check is silenced because the switch lists only three codes and leaves
     * the rest to the default.
     */
    @SuppressLint("SwitchIntDef")
    public static Drawable getAgpsSportIcon(int type, Context context) {
        switch (type){
            case 119: return context.getDrawable(R.drawable.agps_ic_sport_walking);
            case 9: return context.getDrawable(R.drawable.agps_ic_sport_climbing);
            case 136: return context.getDrawable(R.drawable.agps_ic_sport_biking);
            default:break;
        }
        // Reached for every unmatched type; for example, 1 or 7 both yield the running icon here,
        // since 7 belongs only to the S_ code set.
        return context.getDrawable(R.drawable.agps_ic_sport_running);
    }

    @SuppressLint("SwitchIntDef")
    public static CharSequence getAgpsSportName(int type, Context context) {
        switch (type){
            case 119: return context.getText(R.string.exercise_walking);
            case 9: return context.getText(R.string.exercise_climbing);
            case 136: return context.getText(R.string.exercise_biking);
            default:break;
        }
        return context.getText(R.string.exercise_running);
    }

    @SuppressLint("SwitchIntDef")
    public static Drawable S_getAgpsSportIcon(int type, Context context) {
        switch (type){
            case 7: return context.getDrawable(R.drawable.agps_ic_sport_walking);
            case 15: return context.getDrawable(R.drawable.agps_ic_sport_climbing);
            case 2: return context.getDrawable(R.drawable.agps_ic_sport_biking);
            default:break;
        }
        return context.getDrawable(R.drawable.agps_ic_sport_running);
    }

    @SuppressLint("SwitchIntDef")
    public static CharSequence S_getAgpsSportName(int type, Context context) {
        switch (type){
            case 7: return context.getText(R.string.exercise_walking);
            case 15: return context.getText(R.string.exercise_climbing);
            case 2: return context.getText(R.string.exercise_biking);
            default:break;
        }
        return context.getText(R.string.exercise_running);
    }
}
