/*
 * Lazily created singleton that owns one SoundPool for a click sound. Call load() before
 * playGearSound(), since playback uses the sound id that load() stores. Playback is skipped when
 * the user setting for sound effects is off. destroy() releases the pool and drops the instance,
 * so the next getInstance() builds a fresh pool.
 */
package com.zaltator.app.assistant;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import com.zaltator.app.UserDefaults;
import com.shirajo.ctfit.R;

public class SoundEffectHelper {

    private SoundPool mSoundPool;
    private int gearSoundId;

    private static SoundEffectHelper ourInstance = null;

    public static SoundEffectHelper getInstance() {
        if (ourInstance == null) {
            ourInstance = new SoundEffectHelper();
        }
        return ourInstance;
    }

    public static void destroy() {
        if (ourInstance == null) {
            return;
        }
        ourInstance.mSoundPool.release();
        ourInstance = null;
    }

    private SoundEffectHelper() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build();
        // One stream means only one click sounds at a time.
        mSoundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(audioAttributes)
                .build();
    }

    public void load(Context context) {
        gearSoundId = mSoundPool.load(context, R.raw.click, 1);
    }

    public void release() {
        mSoundPool.release();
    }

    public void playGearSound(Context context) {
        if (!UserDefaults.isSoundEffectEnable(context)) {
            return;
        }
        float leftVolume = 1;
        float rightVolume = 1;
        int priority = 0;
        int loop = 0;
        float rate = 1;
        // Full volume on both channels, lowest priority, no looping (loop 0) and normal speed
        // (rate 1).
        mSoundPool.play(gearSoundId, leftVolume, rightVolume, priority, loop, rate);
    }
}
