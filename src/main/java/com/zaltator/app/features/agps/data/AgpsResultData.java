/*
 * Turns one recorded AgpsTrack into summary figures for a result screen. The public constructor
 * derives duration, distance, speeds and paces once, switching to imperial units when the global
 * setting asks for it. The format methods then turn these figures into display strings, chart
 * entries and start/end map annotations. Parceling also writes the derived fields, so a restored
 * copy needs no recomputation. Exercise data that arrives later is written into the wrapped track
 * and announced to observers through one named notification.
 */
package com.zaltator.app.features.agps.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltator.app.annotations.SportTypeExtension;
import com.zaltator.app.assets.Units;
import com.zaltator.app.features.agps.uitls.PaceUtils;
import com.zaltator.app.utils.CalendarUtils;
import com.zaltator.protocol.data.BHExerciseItem;
import com.zaltator.protocol.jkvo.JKVObservable;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.util.StringUtils;
import com.github.mikephil.charting.data.Entry;
import com.shirajo.ctfit.R;

import java.util.ArrayList;
import java.util.Date;

public class AgpsResultData extends JKVObservable implements Parcelable
{
    private static final String AGPS_DATE_FORMAT = "yyyy-MM-dd HH:mm";
    private static final String AGPS_TIME_FORMAT = "HH:mm";

    public static final String NOTIFICATION_EXERCISE_UPDATE = "AgpsResultData:NOTIFICATION_EXERCISE_UPDATE";

    /**
     * Shared with the caller, not copied, so updateExerciseItem changes this same track object.
     */
    private final AgpsTrack mTrack;
    private Date mTrackDate;
    private Date mTrackDateEnd;

    private long mDuration; // seconds
    private double mDistance; // meters, scaled by 0.62137 for imperial units

    private double mSpeedMax; // km/h or mi/h
    private double mSpeedAvg; // km/h or mi/h
    private double mSpeedMin; // km/h or mi/h

    private long mPaceMax; // per km or per mi
    private long mPaceAvg; // per km or per mi
    private long mPaceMin; // per km or per mi

    public AgpsResultData(@NonNull AgpsTrack track)
    {
        mTrack = track;
        handleTrack();
    }

    /**
     * Runs only from the public constructor. The Parcel constructor skips it and reads back the
     * stored results instead.
     */
    private void handleTrack()
    {
        mTrackDate = new Date(mTrack.startTime);
        mTrackDateEnd = new Date(mTrack.endTime);
        mDuration = (mTrack.endTime - mTrack.startTime) / 1000; // in seconds

        mDistance = mTrack.distance; // meters

        // Speeds stay in m/s inside this loop. The minimum takes the first reading while it is
        // still 0.0; after that it only takes readings above 0.3 that are lower. For example,
        // speeds 0, 2, 0.2, 1.5 give max 2 and min 1.5: the 0 is replaced by 2, and 0.2 is
        // ignored.
        for (AgpsTrackPoint point : mTrack.trackPoints)
        {

            double speed = point.speed; // (m/s)
            if (speed > mSpeedMax) mSpeedMax = speed;
            if (mSpeedMin == 0.0)
                mSpeedMin = speed;
            else if (speed > 0.3 && (speed < mSpeedMin))
                mSpeedMin = speed;
        }

        mSpeedMax *= 3.6; // 将m/s换算成km/h
        mSpeedMin *= 3.6; // 将m/s换算成km/h

        // The average comes from total distance over duration, not from the point speeds. For
        // example, 5000 m in 1500 s gives 12 km/h. A duration of zero or less yields 0.
        mSpeedAvg = mDuration > 0 ? mDistance / mDuration * 3.6 : 0.0; // 平均速度(km/h)

        // Scaling distance here means distanceFormatInKm prints miles under imperial units. For
        // example, 5000 m becomes 3106.85 and prints as 3.11.
        if( Units.Distance.isImperial )
        {
            mDistance *= 0.62137;

            mSpeedMax *= 0.62137;
            mSpeedMin *= 0.62137;
            mSpeedAvg *= 0.62137; // 平均速度(mi/h)
        }

        // Paces are derived after the unit switch, so they follow the same unit as the speeds.
        mPaceMax = PaceUtils.convertToPace(mSpeedMax);
        mPaceAvg = PaceUtils.convertToPace(mSpeedAvg);
        mPaceMin = PaceUtils.convertToPace(mSpeedMin);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding a field means
     * changing both methods.
     */
    private AgpsResultData(Parcel in)
    {
        mTrack = in.readParcelable(AgpsTrack.class.getClassLoader());
        mTrackDate = new Date(in.readLong());
        mTrackDateEnd = new Date(in.readLong());
        mDuration = in.readLong();
        mDistance = in.readDouble();
        mSpeedMax = in.readDouble();
        mSpeedAvg = in.readDouble();
        mSpeedMin = in.readDouble();
        mPaceMax = in.readLong();
        mPaceAvg = in.readLong();
        mPaceMin = in.readLong();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(mTrack, flags);
        // Neither date is null here, because both constructors set them.
        dest.writeLong(mTrackDate.getTime());
        dest.writeLong(mTrackDateEnd.getTime());
        dest.writeLong(mDuration);
        dest.writeDouble(mDistance);
        dest.writeDouble(mSpeedMax);
        dest.writeDouble(mSpeedAvg);
        dest.writeDouble(mSpeedMin);
        dest.writeLong(mPaceMax);
        dest.writeLong(mPaceAvg);
        dest.writeLong(mPaceMin);
    }

    /**
     * Writes the exercise figures into the shared track first, then notifies observers added
     * through registerNotification, passing this object as payload, so they read the updated
     * values.
     */
    public void updateExerciseItem(@NonNull BHExerciseItem exerciseItem)
    {
        mTrack.updateExercise(exerciseItem);
        postNotificationWithName(NOTIFICATION_EXERCISE_UPDATE, this);
    }

    public void registerNotification(JKVObserver observer)
    {
        registerNotificationWithName(observer, NOTIFICATION_EXERCISE_UPDATE);
    }

    public void unregisterNotification(JKVObserver observer)
    {
        unregisterNotificationWithName(observer, NOTIFICATION_EXERCISE_UPDATE);
    }

    public static final Creator<AgpsResultData> CREATOR = new Creator<AgpsResultData>()
    {
        @Override public AgpsResultData createFromParcel(Parcel in) { return new AgpsResultData(in); }

        @Override public AgpsResultData[] newArray(int size) { return new AgpsResultData[size]; }
    };

    public AgpsTrack getTrack()
    {
        return mTrack;
    }

    public Date getTrackDate()
    {
        return mTrackDate;
    }

    public Drawable sportIcon(Context context)
    {
        // The flag chooses which of the two lookup families supplies the icon; sportName makes the
        // same choice.
        if (S_Tools.is_S_OR_Z)
            return SportTypeExtension.getAgpsSportIcon(mTrack.sportType, context);
        else
            return SportTypeExtension.S_getAgpsSportIcon(mTrack.sportType, context);

    }

    public CharSequence sportName(Context context)
    {
        if (S_Tools.is_S_OR_Z)
            return SportTypeExtension.getAgpsSportName(mTrack.sportType, context);
        else
            return SportTypeExtension.S_getAgpsSportName(mTrack.sportType, context);
    }

    public CharSequence trackDateFormat(Context context)
    {
        CharSequence s;
        // A track from today shows the localized today label, two spaces and HH:mm. Anything older
        // than yesterday shows the full yyyy-MM-dd HH:mm.
        if (CalendarUtils.isDateInToday(mTrackDate))
        {
            s = TextUtils.concat(context.getString(R.string.all_today), "  ", DateFormat.format(AGPS_TIME_FORMAT, mTrackDate));
        }
        else if (CalendarUtils.isDateInYesterday(mTrackDate))
        {
            s = TextUtils.concat(context.getString(R.string.all_yesterday), "  ", DateFormat.format(AGPS_TIME_FORMAT, mTrackDate));
        }
        else
        {
            s = DateFormat.format(AGPS_DATE_FORMAT, mTrackDate);
        }

        return s;
    }

    public CharSequence startTimeFormat()
    {
        return DateFormat.format(AGPS_TIME_FORMAT, mTrackDate);
    }

    public CharSequence endTimeFormat()
    {
        return DateFormat.format(AGPS_TIME_FORMAT, mTrackDateEnd);
    }

    /**
     * Truncates the elapsed seconds, so 119 s gives 1.
     */
    public int durationInMinutes()
    {
        return (int) (mDuration/60);
    }

    /**
     * Counts the minute boundaries crossed between wall-clock start and end. For example, 10:00:50
     * to 10:01:10 gives 1, while durationInMinutes gives 0.
     */
    private int durationInMinutesFloor()
    {
        long startminute = (long) Math.floor(mTrackDate.getTime() / 60 / 1000);
        long endminute = (long) Math.floor(mTrackDateEnd.getTime() / 60 / 1000);

        return (int) (endminute - startminute);
    }

    public String durationFormat()
    {
        int minute = durationInMinutesFloor();

        return Integer.toString(minute);
    }

    public String durationFormatHms()
    {
        // Example: 3725 s gives hours 1 and remainder 125, which splits into 2 minutes and 5
        // seconds, printed as 01:02:05.
        int hours = (int)(mDuration/3600);
        int temp = (int)(mDuration - hours * 3600);
        int minutes = temp/60;
        int seconds = temp%60;

        return StringUtils.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    public String distanceFormatInKm()
    {
        // Divides by 1000 whatever the unit, so the result depends on the imperial scaling done in
        // handleTrack.
        return StringUtils.format("%.2f", mDistance/1000.0);
    }

    public String avgSpeedFormat()
    {
        // mSpeedAvg is already in km/h or mi/h, so it is printed as is.
        return StringUtils.format("%.2f", mSpeedAvg);
    }

    public String maxPaceFormat()
    {
        return PaceUtils.formatPace(mPaceMax);
    }

    public String minPaceFormat()
    {
        return PaceUtils.formatPace(mPaceMin);
    }

    public String avgPaceFormat()
    {
        return PaceUtils.formatPace(mPaceAvg);
    }

    @Nullable
    public ArrayList<Entry> realTimeSpeedEntries()
    {
        // Returns null, not an empty list, when the track has no points.
        ArrayList<Entry> yVals = null;

        int totalNum = mTrack.trackPoints.size();

        if (totalNum > 0)
        {
            yVals = new ArrayList<Entry>();

            // Thins the series by point count: up to 100 points keeps all of them, 101 to 499
            // keeps every 5th, 500 to 999 every 10th, and 1000 or more every 20th. For example,
            // 250 points yield 50 entries at indices 0, 5 and so on up to 245.
            int step = 1;
            if (totalNum > 100 && totalNum < 500)
            {
                step = 5;
            }
            else if (totalNum >= 500 && totalNum < 1000)
            {
                step = 10;
            }
            else if (totalNum >= 1000)
            {
                step = 20;
            }


            for (int i = 0; i < totalNum; i += step)
            {
                AgpsTrackPoint point = mTrack.trackPoints.get(i);
                // Uses the raw point speed in km/h even under imperial units, which matches the
                // km/h label that SpeedChartEntry adds.
                float speed = (float) (point.speed * 3.6); // 米/秒 --> 公里/小时

                // x is the original point index, so the thinned entries keep their spacing along
                // the track.
                yVals.add(new SpeedChartEntry(i, speed, point.timeStamp));
            }
        }

        return yVals;
    }

    /**
     * Returns null for a track without points. The title uses the default-locale medium time
     * format, and the content uses the context's medium date format.
     */
    public AGpsAnnotation startAnnotation(Context context)
    {
        AGpsAnnotation annotation = null;

        AgpsTrackPoint point = mTrack.firstPoint();
        if (point != null)
        {
            Date date = mTrackDate;
            annotation = new AGpsAnnotation(point);

            java.text.DateFormat timeInstance = java.text.DateFormat.getTimeInstance(java.text.DateFormat.MEDIUM);
            String timeString = timeInstance.format(date);
            annotation.setTitle(StringUtils.format("%s: %s", context.getString(R.string.agps_map_annotation_start), timeString));
            annotation.setContent(DateFormat.getMediumDateFormat(context).format(date));
            annotation.setAnnotationIconRes(R.drawable.agps_ic_annotation_start);
        }
        return annotation;
    }

    /**
     * Mirrors startAnnotation, but is placed at the last point and uses the end time.
     */
    public AGpsAnnotation endAnnotation(Context context)
    {
        AGpsAnnotation annotation = null;

        AgpsTrackPoint point = mTrack.lastPoint();
        if (point != null)
        {
            Date date = mTrackDateEnd;
            annotation = new AGpsAnnotation(point);

            java.text.DateFormat timeInstance = java.text.DateFormat.getTimeInstance(java.text.DateFormat.MEDIUM);
            String timeString = timeInstance.format(date);
            annotation.setTitle(StringUtils.format("%s: %s", context.getString(R.string.agps_map_annotation_end), timeString));
            annotation.setContent(DateFormat.getMediumDateFormat(context).format(date));
            annotation.setAnnotationIconRes(R.drawable.agps_ic_annotation_end);
        }
        return annotation;
    }

    /**
     * These read the track's fields directly, so they show whatever updateExerciseItem last wrote,
     * with no recomputation.
     */
    public String stepsFormat()
    {
        return Integer.toString(mTrack.steps);
    }

    public String caloriesFormat()
    {
        return Integer.toString(mTrack.calories);
    }

    public String avgSfFormat()
    {
        return Integer.toString(mTrack.sfAvg);
    }

    public String avgHeartRate()
    {
        return Integer.toString(mTrack.heartRateAvg);
    }
}
