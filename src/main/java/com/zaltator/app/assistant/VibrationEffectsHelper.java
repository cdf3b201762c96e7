/*
 * Plays fixed vibration patterns on a given Vibrator. Callers pick an effect by one of the
 * VIBRATOR_EFFECT codes, and vibrateWithEffect maps it to the matching pattern array, while two
 * shortcuts play the heartbeat and lighthouse patterns directly. Every call plays its pattern once
 * with no repeat.
 */
package com.zaltator.app.assistant;

import android.os.Vibrator;

import androidx.annotation.NonNull;

public class VibrationEffectsHelper {

    /**
     * Effect codes accepted by vibrateWithEffect; VIBRATOR_EFFECT_NONE and any value outside 1 to
     * 7 produce no vibration.
     */
    public static final int VIBRATOR_EFFECT_NONE = 0;
    public static final int VIBRATOR_EFFECT_STACCATO = 1;
    public static final int VIBRATOR_EFFECT_WAVE = 2;
    public static final int VIBRATOR_EFFECT_HEARTBEAT = 3;
    public static final int VIBRATOR_EFFECT_RADIATE = 4;
    public static final int VIBRATOR_EFFECT_LIGHTHOUSE = 5;
    public static final int VIBRATOR_EFFECT_SYMPHONY = 6;
    public static final int VIBRATOR_EFFECT_QUICK = 7;


    /**
     * Vibrator.vibrate reads each array as alternating off and on times in milliseconds, starting
     * with an off delay, so the leading 0 starts at once. Staccato thus vibrates for 1200, 1000
     * and 800 ms, with gaps of 400 and 300 ms, and ends with a 200 ms pause, about 3.9 s in all.
     */
    public static final long VIBRATOR_PATTERN_STACCATO[] = { 0, 1200, 400, 1000, 300, 800, 200 };
    public static final long VIBRATOR_PATTERN_WAVE[] = { 0, 400, 1200, 400, 1200, 400, 1200, 400 };
    public static final long VIBRATOR_PATTERN_RADIATE[] = { 0, 600, 200, 400, 200, 200, 200 };
    /**
     * Heartbeat gives short double pulses: 60 ms on, 400 off, 30 on, 800 off, then again 60 on,
     * 400 off, 30 on.
     */
    public static final long VIBRATOR_PATTERN_HEARTBEAT[] = { 0, 60, 400, 30, 800, 60, 400, 30 };
    public static final long VIBRATOR_PATTERN_LIGHTHOUSE[] = { 0, 1000, 1000, 1000, 1000, 1000, 1000, 1000 };
    public static final long VIBRATOR_PATTERN_SOS[] = { 0, 1000, 1000, 1000, 1000, 1000, 1000, 1000 };
    public static final long VIBRATOR_PATTERN_QUICK[] = { 0, 200, 200, 200, 200, 200, 200, 200 };
    public static final long VIBRATOR_PATTERN_SYMPHONY[] = { 0, 200, 200, 200, 200, 200, 200, 200, 200, 1200 };


    public static void vibrateWithHeartBeat(@NonNull Vibrator vibrator) {
        // A repeat index of -1 makes the pattern play once instead of looping from that index.
        vibrator.vibrate(VIBRATOR_PATTERN_HEARTBEAT, -1);
    }

    public static void vibrateWithLightHouse(@NonNull Vibrator vibrator) {
        vibrator.vibrate(VIBRATOR_PATTERN_LIGHTHOUSE, -1);
    }

    public static void vibrateWithEffect(@NonNull Vibrator vibrator, int effect) {
        switch (effect){
            case VIBRATOR_EFFECT_STACCATO:{
                vibrator.vibrate(VIBRATOR_PATTERN_STACCATO, -1);
                break;
            }
            case VIBRATOR_EFFECT_WAVE:{
                vibrator.vibrate(VIBRATOR_PATTERN_WAVE, -1);
                break;
            }
            case VIBRATOR_EFFECT_HEARTBEAT:{
                vibrator.vibrate(VIBRATOR_PATTERN_HEARTBEAT, -1);
                break;
            }
            case VIBRATOR_EFFECT_RADIATE:{
                vibrator.vibrate(VIBRATOR_PATTERN_RADIATE, -1);
                break;
            }
            case VIBRATOR_EFFECT_LIGHTHOUSE:{
                vibrator.vibrate(VIBRATOR_PATTERN_LIGHTHOUSE, -1);
                break;
            }
            case VIBRATOR_EFFECT_SYMPHONY:{
                vibrator.vibrate(VIBRATOR_PATTERN_SYMPHONY, -1);
                break;
            }
            case VIBRATOR_EFFECT_QUICK:{
                vibrator.vibrate(VIBRATOR_PATTERN_QUICK, -1);
                break;
            }
            case VIBRATOR_EFFECT_NONE:
            default:{
                // Do nothing
            }
        }
    }
}
