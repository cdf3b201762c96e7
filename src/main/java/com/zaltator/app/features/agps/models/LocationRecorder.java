/*
 * Records one GPS workout: startTracking resets the running state and opens an AgpsTrack,
 * addLocation adds each fix's distance from the previous fix to the running total and to the
 * track, and finishTracking stamps the end time and total distance. Along the way it reports
 * start, progress and finish to S_DataManager whenever S_Tools.is_S_OR_Z is false. When voice is
 * enabled it speaks the start, the finish and a reminder at each new whole kilometre through a
 * TextToSpeech engine. prepareNotification formats the same distance, minutes and pace as
 * notification text, in miles when Units.Distance.isImperial is set.
 */
package com.zaltator.app.features.agps.models;

import android.content.Context;
import android.location.Location;
import android.speech.tts.TextToSpeech;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.app.assets.Units;
import com.zaltator.app.features.agps.data.AgpsTrack;
import com.zaltator.app.features.agps.data.AgpsTrackPoint;
import com.zaltator.app.features.agps.uitls.PaceUtils;
import com.zaltator.protocol.manager.BHLanguageHelper;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.shirajo.ctfit.R;

import java.util.Locale;

public class LocationRecorder
{
    //播报提醒 间隔米数
    private static final int VOICE_REMINDER_DISTANCE = 1000;

    private Context mContext;

    /**
     * Starts from the stored AGpsUserDefaults setting and afterwards changes only through
     * setVoiceEnable, which also creates or shuts down the speech engine.
     */
    private boolean mVoiceEnable;

    private boolean mSyncWithBand;
    private double mCurrentDistance;
    private long mStartTime;
    /**
     * Fix used as the start of the next segment; it is null until the first fix of a session, so
     * that first fix adds no distance.
     */
    private Location mPreLocation;
    private int mCurrentSportType;
    private AgpsTrack mCurrentTrack;
    private TextToSpeech mTextToSpeech;
    /**
     * Number of 1000 m steps already announced; a reminder is spoken only when the total crosses
     * into a higher step.
     */
    private int mLastReminderIndex = 0;

    public LocationRecorder(Context context)
    {
        mContext = context;
        mVoiceEnable = AGpsUserDefaults.isVoiceEnable(context);
        // TextToSpeech starts asynchronously and reports through onInit, so speaking right after
        // construction may happen before the engine is ready.
        initTextToSpeech();
    }

    private void initTextToSpeech()
    {
        mTextToSpeech = new TextToSpeech(mContext, new TextToSpeech.OnInitListener()
        {
            @Override
            public void onInit(int status)
            {
                if (status == TextToSpeech.SUCCESS)
                {
                    mTextToSpeech.setPitch(1);
                    mTextToSpeech.setSpeechRate(1);
                    // Uses the device locale when BHLanguageHelper.getSupportLanguage() is true
                    // and English otherwise. isLanguageAvailable returns a negative code for
                    // missing or unsupported language data, so a negative result falls through to
                    // the same toast as a failed init.
                    int result = BHLanguageHelper.getSupportLanguage() ?
                            mTextToSpeech.isLanguageAvailable(Locale.getDefault()) :
                            mTextToSpeech.isLanguageAvailable(Locale.ENGLISH);
                    if (result >= 0)
                    {
                        return;
                    }
                }
                ToastUtils.toast(mContext, R.string.agps_message_speech_unsupported);
            }
        });
    }

    public void setVoiceEnable(boolean voiceEnable)
    {
        // Acts only on a real change, so setting the current value again neither recreates nor
        // shuts down the engine.
        if (mVoiceEnable != voiceEnable)
        {
            mVoiceEnable = voiceEnable;
            onVoiceStateChanged();
        }
    }

    public AgpsTrack getCurrentTrack()
    {
        return mCurrentTrack;
    }

    public double getCurrentDistance()
    {
        return mCurrentDistance;
    }

    public long getStartTime()
    {
        return mStartTime;
    }

    public int getCurrentSportType()
    {
        return mCurrentSportType;
    }

    public boolean isSyncWithBand()
    {
        return mSyncWithBand;
    }

    /**
     * Start time, sport type, sync flag and reminder index are left as they are; startTracking
     * resets them.
     */
    public void clear()
    {
        mCurrentTrack = null;
        mCurrentDistance = 0;
        mPreLocation = null;
    }

    public void closeSpeech()
    {
        if (mTextToSpeech != null)
        {
            mTextToSpeech.stop();
            mTextToSpeech.shutdown();
            // Nulling the engine lets onVoiceStateChanged detect that it must create a new one
            // when voice is turned back on.
            mTextToSpeech = null;
        }
    }

    /**
     * 开始轨迹记录
     */
    public void startTracking(int sportType, boolean syncWithBand)
    {
        mSyncWithBand = syncWithBand;
        mCurrentSportType = sportType;
        mCurrentDistance = 0;
        mPreLocation = null;
        // Resetting the reminder index makes the first reminder of a new session come at 1000 m
        // again.
        mLastReminderIndex = 0;

        mStartTime = System.currentTimeMillis();    //开始时间

        //创建轨迹对象
        mCurrentTrack = new AgpsTrack(mCurrentSportType);
        mCurrentTrack.startTime = mStartTime;

        if (!S_Tools.is_S_OR_Z)
            S_DataManager.getInstance().appGpsSport(mCurrentSportType, 1, 0, 0);

        if (mVoiceEnable)
        {
            speak(mContext.getString(R.string.agps_voice_sport_start), "Sport Start");
        }
    }

    /**
     * 停止记录轨迹
     */
    public void finishTracking()
    {
        if (mCurrentTrack != null)
        {
            mCurrentTrack.endTime = System.currentTimeMillis();
            mCurrentTrack.distance = mCurrentDistance;

            //播报结束参数
            if (mVoiceEnable)
            {
                // Whole minutes, truncated: 125000 ms gives 2.
                int time = (int) ((mCurrentTrack.endTime - mCurrentTrack.startTime) / 60000);
                if (Units.Distance.isImperial)
                {
                    // Converts metres to miles, for example 5000 m / 1000 * 0.62137 = 3.10685.
                    speak(mContext.getString(R.string.agps_voice_sport_end_mile, time, mCurrentDistance / 1000 * 0.62137), "Sport End");
                }
                else
                {
                    speak(mContext.getString(R.string.agps_voice_sport_end, time, mCurrentDistance / 1000), "Sport End");
                }
            }

            // The band receives the elapsed time in whole seconds and the distance in whole
            // metres, both truncated.
            if (!S_Tools.is_S_OR_Z)
                S_DataManager.getInstance().appGpsSport(mCurrentSportType,
                                                        0,
                                                        (int) ((mCurrentTrack.endTime - mCurrentTrack.startTime) / 1000),
                                                        (int) mCurrentDistance);
        }
    }

    /**
     * 添加一个位置点
     */
    public void addLocation(@NonNull Location location)
    {
        // Fixes that arrive before startTracking or after clear are dropped.
        if (mCurrentTrack == null)
            return;

        double distance = 0;

        //已经有位置 计算两点直接距离
        if (mPreLocation != null)
            distance = location.distanceTo(mPreLocation);

        // The segment length comes from Location.distanceTo, the straight-line distance in metres
        // between the two fixes.
        mCurrentDistance += distance;

        // Elapsed seconds are truncated and then increased by one, so a fix 0.4 s after start
        // reports 1.
        if (!S_Tools.is_S_OR_Z)
            S_DataManager.getInstance()
                         .appGpsSport(mCurrentSportType,
                                      3,
                                      (int) ((System.currentTimeMillis() - mCurrentTrack.startTime) / 1000 + 1),
                                      (int) mCurrentDistance);

        //记录轨迹
        mCurrentTrack.addPoint(new AgpsTrackPoint(location, distance));

        // The previous fix is replaced only after the segment has been measured against it.
        mPreLocation = location;

        // Runs after the total is updated, so the reminder sees the distance that includes this
        // fix.
        checkVoiceReminder();
    }

    public long getCurrentTrackDuration()
    {
        return mCurrentTrack != null ? mCurrentTrack.durationInSeconds() : 0;
    }

    @Nullable
    public Location getPreLocation()
    {
        return mPreLocation;
    }

    private void onVoiceStateChanged()
    {
        if (mVoiceEnable)
        {
            if (mTextToSpeech == null)
                initTextToSpeech();
        }
        else
        {
            closeSpeech();
        }
    }

    private void checkVoiceReminder()
    {
        if (!mVoiceEnable)
            return;

        // For example, 2350 m gives step 2; if step 1 was the last one announced, this speaks and
        // records 2, and later fixes below 3000 m stay silent.
        int reminderIndex = (int) (mCurrentDistance / VOICE_REMINDER_DISTANCE);
        if (reminderIndex <= mLastReminderIndex)
            return;

        mLastReminderIndex = reminderIndex;
        double disKm = mCurrentDistance / 1000.0;
        double disMile = mCurrentDistance / 1000 * 0.62137;

        long duration = (System.currentTimeMillis() - mStartTime) / 1000;
        int durMin = (int) (duration / 60);

        String message;
        if (Units.Distance.isImperial)
        {
            // Reaching this point needs at least 1000 m, so the divisor is never zero; 600 s over
            // 0.62137 mi gives 965 s, spoken as 16 min 5 s per mile.
            int secPerMile = (int) (duration / disMile);
            message = mContext.getString(R.string.agps_voice_reminder_pattern_mile, disMile, durMin, secPerMile / 60, secPerMile % 60);
        }
        else
        {
            // For example, 600 s over 2.0 km gives 300 s, passed as 5 minutes and 0 seconds.
            int secPerKm = (int) (duration / (disKm));
            message = mContext.getString(R.string.agps_voice_reminder_pattern, disKm, durMin, secPerKm / 60, secPerKm % 60);
        }

        speak(message, "Tracking Reminder");
    }

    private void speak(CharSequence message, String utteranceId)
    {
        // QUEUE_ADD plays this message after anything already queued instead of cutting it off.
        mTextToSpeech.speak(message, TextToSpeech.QUEUE_ADD, null, utteranceId);
    }

    /**
     * 准备开始运动的通知栏内容
     */
    public String prepareStartNotification()
    {
        int pattern = Units.Distance.isImperial ? R.string.agps_notification_pattern_mile : R.string.agps_notification_pattern;
        // Same pattern as prepareNotification, filled with zero distance, zero minutes and a zero
        // pace.
        return mContext.getString(pattern, 0f, 0, PaceUtils.formatPace(0));
    }

    public String prepareNotification()
    {
        double disKm = mCurrentDistance / 1000.0;
        int pattern;

        if (Units.Distance.isImperial)
        {
            // In imperial mode this variable holds miles, so the pace below becomes seconds per
            // mile.
            disKm = disKm * 0.62137;
            pattern = R.string.agps_notification_pattern_mile;
        }
        else
        {
            pattern = R.string.agps_notification_pattern;
        }

        long duration = (System.currentTimeMillis() - mStartTime) / 1000;

        int durMin = (int) (duration / 60);
        // With no distance yet the pace is shown as 0 rather than dividing by zero.
        int secPerKm = (disKm == 0) ? 0 : (int) (duration / (disKm));

        return mContext.getString(pattern, disKm, durMin, PaceUtils.formatPace(secPerKm));
    }
}
