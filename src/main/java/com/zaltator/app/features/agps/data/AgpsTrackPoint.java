/*
 * A single recorded location sample: coordinates, time, altitude, bearing, speed and provider
 * taken from an Android Location, plus a distance supplied by the caller. It is Parcelable, so
 * whole tracks can be passed inside an AgpsTrack. Gson writes its public fields when a track
 * stores its points as JSON.
 */
package com.zaltator.app.features.agps.data;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class AgpsTrackPoint implements Parcelable
{
    public double latitude;
    public double longitude;
    public long   timeStamp;
    public double elevation;
    public double magneticVariation;

    public String name;
    public String comment;
    public String desc;
    public String src;

    public double speed; // m/s
    public double distance; // meter

    /**
     * The no-argument constructor lets Gson and callers build a point field by field.
     */
    public AgpsTrackPoint() {}


    public AgpsTrackPoint(Location location)
    {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        timeStamp = location.getTime();
        elevation = location.getAltitude();
        // The Location's bearing is stored in magneticVariation.
        magneticVariation = location.getBearing();
        speed = location.getSpeed();
        // name, comment and desc stay null. distance stays 0 unless the two-argument constructor
        // sets it.
        src = location.getProvider();
    }

    public AgpsTrackPoint(Location location, double distance)
    {
        this(location);
        this.distance = distance;
    }

    /**
     * Reads in the same order writeToParcel writes; the two methods must change together.
     */
    protected AgpsTrackPoint(Parcel in)
    {
        latitude = in.readDouble();
        longitude = in.readDouble();
        timeStamp = in.readLong();
        elevation = in.readDouble();
        magneticVariation = in.readDouble();
        name = in.readString();
        comment = in.readString();
        desc = in.readString();
        src = in.readString();
        speed = in.readDouble();
        distance = in.readDouble();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeLong(timeStamp);
        dest.writeDouble(elevation);
        dest.writeDouble(magneticVariation);
        dest.writeString(name);
        dest.writeString(comment);
        dest.writeString(desc);
        dest.writeString(src);
        dest.writeDouble(speed);
        dest.writeDouble(distance);
    }

    public static final Creator<AgpsTrackPoint> CREATOR = new Creator<AgpsTrackPoint>()
    {
        @Override public AgpsTrackPoint createFromParcel(Parcel in) { return new AgpsTrackPoint(in); }

        @Override public AgpsTrackPoint[] newArray(int size) { return new AgpsTrackPoint[size]; }
    };
}
