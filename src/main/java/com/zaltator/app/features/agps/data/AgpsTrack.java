/*
 * Holds one recorded route: the ordered points, start and end times, total distance, and exercise
 * figures such as steps, calories and heart rates that updateExercise copies in. It travels
 * between components as a Parcelable. It converts its points and heart rates to and from JSON with
 * Gson. firstPoint and lastPoint return the route ends, or null when the route is empty.
 */
package com.zaltator.app.features.agps.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltator.protocol.data.BHExerciseItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class AgpsTrack implements Parcelable
{
    /**
     * Public, and replaced by both jsonToTrackPoints and the Parcel constructor, so a list
     * reference held across those calls goes stale.
     */
    public    List<AgpsTrackPoint> trackPoints = new java.util.ArrayList<>();

    /**
     * Milliseconds, since AgpsResultData turns these into Dates and divides their difference by
     * 1000.
     */
    public    long                 startTime;
    public    long                 endTime;
    public    double               distance;

    public String name;
    public String comment;
    public String desc;
    public String source;


    public int sportType;

    public int steps;

    public int calories;
    public int sfMax;
    public int sfAvg;
    public int heartRateMax;
    public int heartRateAvg;
    public int[] heartRates;

    public String series;

    public AgpsTrack(int sportType)
    {
        this.sportType = sportType;
    }

    /**
     * Field order must match writeToParcel exactly.
     */
    protected AgpsTrack(Parcel in)
    {
        startTime = in.readLong();
        endTime = in.readLong();
        distance = in.readDouble();
        trackPoints = in.createTypedArrayList(AgpsTrackPoint.CREATOR);
        name = in.readString();
        comment = in.readString();
        desc = in.readString();
        source = in.readString();
        sportType = in.readInt();
        steps = in.readInt();
        calories = in.readInt();
        sfMax = in.readInt();
        sfAvg = in.readInt();
        heartRateMax = in.readInt();
        heartRateAvg = in.readInt();

        // createIntArray returns null when a null array was written, so a missing heartRates stays
        // null.
        heartRates = in.createIntArray();
        series = in.readString();
    }

    public void addPoint(AgpsTrackPoint trackPoint)
    {
        trackPoints.add(trackPoint);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * heartRates takes the item's array reference, so the two objects share one array rather than
     * holding a copy.
     */
    public void updateExercise(@NonNull BHExerciseItem exerciseItem)
    {
        steps = exerciseItem.exerciseSteps;
        calories = exerciseItem.exerciseCalories;
        sfMax = exerciseItem.maxSPM;
        sfAvg = exerciseItem.averSPM;
        heartRateMax = exerciseItem.maxHeart;
        heartRateAvg = exerciseItem.averHeart;
        heartRates = exerciseItem.exerciseHearts;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeDouble(distance);
        dest.writeTypedList(trackPoints);
        dest.writeString(name);
        dest.writeString(comment);
        dest.writeString(desc);
        dest.writeString(source);
        dest.writeInt(sportType);
        dest.writeInt(steps);
        dest.writeInt(calories);
        dest.writeInt(sfMax);
        dest.writeInt(sfAvg);
        dest.writeInt(heartRateMax);
        dest.writeInt(heartRateAvg);
        dest.writeIntArray(heartRates);
        dest.writeString(series);
    }

    public static final Creator<AgpsTrack> CREATOR = new Creator<AgpsTrack>()
    {
        @Override public AgpsTrack createFromParcel(Parcel in) { return new AgpsTrack(in); }

        @Override public AgpsTrack[] newArray(int size) { return new AgpsTrack[size]; }
    };

    /**
     * Serializes the whole object, all points included; it is visible only within the package.
     */
    String toJson()
    {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public String trackPointsToJson()
    {
        Gson gson = new Gson();
        return gson.toJson(trackPoints);
    }

    /**
     * Replaces the list instance rather than filling the existing one.
     */
    public void jsonToTrackPoints(String trackPointsJson)
    {
        Gson gson = new Gson();
        trackPoints = gson.fromJson(trackPointsJson, new TypeToken<ArrayList<AgpsTrackPoint>>(){}.getType());
    }

    /**
     * Returns null for missing heart rates instead of JSON text.
     */
    @Nullable
    public String heartRatesToJson()
    {
        if (heartRates == null)
        {
            return null;
        }

        Gson gson = new Gson();
        return gson.toJson(heartRates);
    }

    public void jsonToHeartRates(String heartRatesJson)
    {
        Gson gson = new Gson();
        heartRates = gson.fromJson(heartRatesJson, int[].class);
    }

    /**
     * Integer division drops the remainder, so 61999 ms gives 61.
     */
    public long durationInSeconds()
    {
        return (endTime - startTime)/1000;
    }

    /**
     * Null for an empty track; the start and end annotations in AgpsResultData check for this.
     */
    @Nullable
    public AgpsTrackPoint firstPoint()
    {
        AgpsTrackPoint  point = null;
        if (trackPoints.size() > 0)
            point = trackPoints.get(0);

        return point;
    }

    @Nullable
    public AgpsTrackPoint lastPoint()
    {
        AgpsTrackPoint  point = null;
        if (trackPoints.size() > 0)
            point = trackPoints.get(trackPoints.size()-1);

        return point;
    }
}
