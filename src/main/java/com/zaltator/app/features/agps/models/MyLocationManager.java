/*
 * Delivers GPS fixes on a dedicated background thread. startUpdatingLocation starts a thread that
 * prepares its own Looper, registers the listener with a 1000 ms minimum interval and a 1 m
 * minimum distance, and then loops, so the callbacks run on that thread. stopUpdatingLocation
 * unregisters the listener, interrupts the thread and quits its Looper; it should receive the same
 * listener that was passed to start.
 */
package com.zaltator.app.features.agps.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class MyLocationManager
{
    private final Context mContext;
    private final LocationManager mLocationManager;
    private Thread mLocationThread;
    /**
     * Volatile because the location thread writes it while stopUpdatingLocation reads it on the
     * caller's thread.
     */
    private volatile Looper mLocationLooper;

    public MyLocationManager(Context context)
    {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation()
    {
        return mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void startUpdatingLocation(LocationListener locationListener)
    {
        mLocationThread = new Thread(new Runnable()
        {
            @Override
            @SuppressLint("MissingPermission")
            public void run()
            {
                Looper.prepare();
                mLocationLooper = Looper.myLooper();
                // If stop was already called, the thread returns here before registering for
                // updates.
                if (Thread.currentThread().isInterrupted())
                {
                    return;
                }
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                                        1000 * 1, /* 1s 更新一次 */
                                                        1,  /* 1m 更新一次 */
                                                        locationListener,
                                                        Looper.myLooper());
                Looper.loop();
            }
        });
        mLocationThread.start();
    }

    public void stopUpdatingLocation(LocationListener locationListener)
    {
        mLocationManager.removeUpdates(locationListener);

        Thread tmp = mLocationThread;
        // The field is cleared before the thread is interrupted, so a second stop call finds null
        // and only removes the updates.
        mLocationThread = null;
        if (tmp != null)
        {
            tmp.interrupt();
            Looper looper = mLocationLooper;
            mLocationLooper = null;
            if (looper != null)
            {
                looper.quit();
            }
        }
    }
}
