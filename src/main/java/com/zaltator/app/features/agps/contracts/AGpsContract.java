/*
 * Defines the two sides of the tracking screen. The presenter receives lifecycle events and user
 * commands to start, stop, save or clear a track, and answers through the view's update and show
 * methods.
 */
package com.zaltator.app.features.agps.contracts;

import android.location.Location;

import androidx.annotation.NonNull;

import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.data.AgpsTrackPoint;

import java.util.List;

public class AGpsContract
{
    /**
     * Receiving side of the screen. These methods take values the presenter has already worked
     * out, such as formatted distance text with a separate unit label, or a finished result
     * object.
     */
    public interface AGpsView
    {
        void setFinish();
        void updateWeather(int tempC, int status);
        void updateGpsSignal(int level);
        void setStarted(long startTime, int sportType, boolean voiceEnable);
        void showUserPosition(Location location);
        void updateTrackOverlay(List<AgpsTrackPoint> trackPoints);
        void updateTrackingDistance(String value, CharSequence unit, int flags);
        void updateTrackingSpeed(String speed, CharSequence unit);
        void showAlertToSaveTracking(CharSequence message);
        void showToast(CharSequence message);
        void showBottomMessage(CharSequence message);
        void showTrackingResult(@NonNull AgpsResultData resultData);
    }

    /**
     * Command side. isTracking lets callers ask about the recording state before they issue stop
     * or save.
     */
    public interface AGpsPresenter
    {
        boolean isTracking();
        void setVoiceEnable(boolean enable);

        void onViewAppeared();
        void onViewDisappeared();
        void onDestroy();

        void clear();
        void saveTrack();
        void stopTracking();
        void startTracking(int sportType, boolean enableVoice);
    }
}
