/*
 * Turns play-control status codes into phone actions: media key presses sent through AudioManager,
 * music-volume steps, and a find-phone alert that plays the default ringtone at maximum ring
 * volume while vibrating. onMusicControl is the entry point for codes. The ringtone, vibrator and
 * saved ring volume are shared fields, so a later FIND_STOP_PHONE can stop the alert that
 * FIND_PHONE started and restore the volume. execByRuntime is a separate static helper that runs a
 * command and returns its output.
 */
package com.zaltator.protocol.features.playcontrol;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaltator.protocol.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class BHPlayControlHelper {

    private AudioManager mAudioManager;
    private Context mContext;
    /**
     * Set to the uptime at construction; onMusicControl ignores every code while this is zero or
     * negative.
     */
    private long mEventTime;
    /**
     * Length of the find-phone alert in milliseconds, also used as the minimum gap between two
     * accepted alerts.
     */
    private static final long RING_DURATION = 10 * 1000;
    private Ringtone ringtone;
    private Vibrator mVibrator;
    /**
     * Wall-clock time of the last accepted FIND_PHONE; it starts at zero, so the first request
     * always passes the 10 s gate.
     */
    private long mCurMillisecond;
    private MediaPlayer mMediaPlayer;
    /**
     * Ring volume captured before the alert raises it to maximum, put back when the alert ends or
     * is stopped.
     */
    private int savedRingVolume;

    public BHPlayControlHelper(Context context) {

        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mEventTime = SystemClock.uptimeMillis();
    }

    public void onMusicControl(int status) {

        if (mEventTime <= 0) {
            Logger.w(" ##### mEventTime <= 0");
            return;
        }

        Log.d("PlayControl", "#### onMusicControl: " + status);

        switch (status) {

            case BHPlayControlStatus.PREV:
                sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                break;
            case BHPlayControlStatus.NEXT:
                sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
                break;
            // PLAY and PAUSE both toggle: play_pause picks the key from whether music is currently
            // active, not from the code received.
            case BHPlayControlStatus.PLAY:
                play_pause();
                break;
            case BHPlayControlStatus.PAUSE:
                play_pause();
                break;
            case BHPlayControlStatus.VOLUME_UP:
                volumeUp();
                break;
            case BHPlayControlStatus.VOLUME_DOWN:
                volumeDown();
                break;
            case BHPlayControlStatus.FIND_PHONE:
                // Find requests within 10 s of the last accepted one are dropped; for example, one
                // at t=4 s after one at t=0 does nothing, while one at t=10.001 s rings again.
                if (System.currentTimeMillis() - mCurMillisecond > RING_DURATION) {
                    mCurMillisecond = System.currentTimeMillis();
                    findPhone();
                }
                break;
            case BHPlayControlStatus.FIND_STOP_PHONE:
                stopRingtone();
                break;

            // Codes with no case, including OPEN_SHOT and CLOSE_SHOT, are ignored.
            default:

        }
    }

    private static void postBroadcast(String action, Context context) {

        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void play_pause() {

        if (mAudioManager.isMusicActive()) {
            // 如果音乐正在播放，则暂停播放
            sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_PAUSE);
        } else {
            // 如果没有音乐播放，发送播放事件，将会启动上次激活的音乐播放器
            sendMusicKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY);
        }
    }

    private boolean sendMusicKeyEvent (int keyCode) {

        long current = SystemClock.uptimeMillis();
        // A full key press is a down event followed by an up event with the same timestamps; the
        // return value is always false.
        KeyEvent event = new KeyEvent(current, current, KeyEvent.ACTION_DOWN, keyCode, 0);
        dispatchMediaKeyToAudioService(event);
        dispatchMediaKeyToAudioService(KeyEvent.changeAction(event, KeyEvent.ACTION_UP));
        return false;
    }

    /**
     * 通过系统 AudioService 调用
     */
    private void dispatchMediaKeyToAudioService(KeyEvent event) {

        // Failures from the dispatch are printed and swallowed, so the up event is still sent
        // after a failed down event.
        try {
            // 使用android提供的AudioManager来模拟一次按键动作(默认实现是启动上次启动的播放器)
            mAudioManager.dispatchMediaKeyEvent(event);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void volumeUp () {

        mAudioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    private void volumeDown () {

        mAudioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    public void defaultCallMediaPlayer() {
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        // The current ring volume is saved before it is forced to maximum so that the timer thread
        // or stopRingtone can put it back.
        savedRingVolume=mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
        mAudioManager.setStreamVolume(AudioManager.STREAM_RING, max, AudioManager.FLAG_SHOW_UI);
        Uri notification;
        notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        ringtone = RingtoneManager.getRingtone(mContext, notification);
        if(ringtone.isPlaying()){
            ringtone.stop();
        }
        ringtone.play();
        if(mVibrator==null){
            mVibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
        }
        // Vibration runs for the same 10 s as the ringtone.
        if(mVibrator!=null) mVibrator.vibrate(RING_DURATION);
        // A background thread waits out the alert, then stops the ringtone and restores the saved
        // volume; an interrupt only cuts the wait short.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(RING_DURATION);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ringtone.stop();
                mAudioManager.setStreamVolume(AudioManager.STREAM_RING,savedRingVolume, AudioManager.FLAG_SHOW_UI);
            }
        }).start();


    }

    private void stopRingtone(){
        // 尚未响铃时无需停止
        if (ringtone == null) {
            return;
        }
        ringtone.stop();
        // Vibration stops and the volume is restored at once rather than after the timer; the
        // timer thread later stops the ringtone and restores the same saved volume again.
        mVibrator.cancel();
        mAudioManager.setStreamVolume(AudioManager.STREAM_RING,savedRingVolume, AudioManager.FLAG_SHOW_UI);
    }

    private void findPhone() {

        try {
            // Exceptions from the ringtone, volume or vibrator setup are printed rather than
            // thrown back into onMusicControl.
            defaultCallMediaPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the command as a separate process and returns everything it writes to standard output,
     * or null if starting it or reading from it fails.
     */
    public static String execByRuntime(String command) {

        String result = null;
        Process process = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;

        try {
            process = Runtime.getRuntime().exec(command);
            inputStreamReader = new InputStreamReader(process.getInputStream());
            bufferedReader = new BufferedReader(inputStreamReader);

            char[] buffer = new char[4096];
            int readSize;
            StringBuilder output = new StringBuilder();
            // Reads in chunks of up to 4096 characters until read returns -1 at the end of the
            // stream.
            while ((readSize = bufferedReader.read(buffer)) > 0) {
                output.append(buffer, 0, readSize);
            }
            result = output.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Throwable ignored) {
                }
            }

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable ignored) {
                }
            }

            if (process != null) {
                try {
                    process.destroy();
                } catch (Throwable ignored) {
                }
            }
        }
        return result;
    }

}
