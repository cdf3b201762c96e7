/*
 * Shows one finished track: sport icon, date, distance, duration, slowest, average and fastest
 * pace, and a map with the track line plus start and end markers. The result data arrives as a
 * parcelable argument stored by create and read back in onCreate; each Android lifecycle callback
 * is forwarded to the map wrapper taken from the layout's map view. Views are filled by updateData
 * when the view appears, and again whenever the data posts its exercise-update notification, which
 * is only heard between onResume and onPause.
 */
package com.zaltator.app.features.agps.fragments;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltator.app.assets.Units;
import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.views.AGpsMapView;
import com.zaltator.app.features.agps.views.AgpsThreeTextView;
import com.zaltator.app.features.agps.views.AgpsTwoTextView;
import com.zaltator.app.features.agps.views.MapViewCompat;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.protocol.jkvo.BaseJKVOObserver;
import com.shirajo.ctfit.R;

public class AgpsResultTrackFragment extends BaseFragment{
    private static final String ARGUMENT_RESULT_DATA = "ARGUMENT_RESULT_DATA";

    /**
     * Use this instead of the constructor so the data sits under the same key that onCreate reads.
     */
    public static AgpsResultTrackFragment create(AgpsResultData data){
        AgpsResultTrackFragment fragment = new AgpsResultTrackFragment();
        fragment.Arguments().putParcelable(ARGUMENT_RESULT_DATA, data);
        return fragment;
    }

    /**
     * Reacts only to the exercise-update name and ignores all others; it is registered in onResume
     * and unregistered in onPause, so refreshes happen only while the fragment is resumed.
     */
    private final BaseJKVOObserver mObserver = new BaseJKVOObserver() {
        @Override
        public void receivedNotification(String name, Object arg) {
            if (name.equals("AgpsResultData:NOTIFICATION_EXERCISE_UPDATE")){
                updateData();
            }
        }
    };

    /**
     * Null when no argument was stored; onResume, onPause and updateData each check for this.
     */
    private AgpsResultData mAgpsResultData;

    private TextView mSportDateTv;
    private ImageView mSportIconIv;
    private AgpsThreeTextView mDistanceCell;
    private AgpsThreeTextView mDurationCell;
    private AgpsTwoTextView mSlowestPaceTv;
    private AgpsTwoTextView mAvgPaceTv;
    private AgpsTwoTextView mFastestPaceTv;
    private MapViewCompat mMapViewCompat;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAgpsResultData = ((AgpsResultData) Arguments().getParcelable(ARGUMENT_RESULT_DATA));
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        mSportDateTv = findViewById(R.id.agps_result_track_tv_sportDate);
        mSportIconIv = findViewById(R.id.agps_result_track_iv_sportIcon);
        mDistanceCell = findViewById(R.id.agps_result_track_cell_distance);
        mDurationCell = findViewById(R.id.agps_result_track_cell_duration);
        mSlowestPaceTv = findViewById(R.id.agps_result_track_tv_slowestPace);
        mAvgPaceTv = findViewById(R.id.agps_result_track_tv_avgPace);
        mFastestPaceTv = findViewById(R.id.agps_result_track_tv_fastestPace);

        // Kilometres is the default unit label and is replaced by miles right below when the
        // imperial flag is set.
        mDistanceCell.setUnit(getResources().getText(R.string.unit_km));
        if (Units.Distance.isImperial)
            mDistanceCell.setUnit(getResources().getText(R.string.unit_mile));

        AGpsMapView aGpsMapView =findViewById(R.id.agps_result_track_mapView);
        // Lifecycle callbacks from onActivityCreated to onLowMemory forward to this wrapper.
        mMapViewCompat = aGpsMapView.getMapViewCompat();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only this callback checks for null; onStart, onResume, onPause, onStop, onDestroy and
        // onLowMemory call the wrapper directly and so rely on onViewCreated having set it.
        if (mMapViewCompat != null) {
            mMapViewCompat.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mMapViewCompat.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause so the observer is never left attached while
        // paused.
        if (mAgpsResultData != null) {
            mAgpsResultData.registerNotification(mObserver);
        }
        mMapViewCompat.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAgpsResultData != null){
            mAgpsResultData.unregisterNotification(mObserver);
        }
        mMapViewCompat.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapViewCompat.onStop();
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // Map controls are configured before updateData draws the track and markers on it.
        initMapView();
        updateData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapViewCompat.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapViewCompat.onLowMemory();
    }

    private void initMapView(){
        mMapViewCompat.setLocationButtonEnable(false);
        mMapViewCompat.setZoomControlEnable(false);
        mMapViewCompat.hideLogo();
    }

    private void updateData() {
        // With no data this does nothing, leaving the views as the layout built them.
        if (mAgpsResultData != null) {
            mSportIconIv.setImageDrawable(mAgpsResultData.sportIcon(getContext()));

            mSportDateTv.setText(mAgpsResultData.trackDateFormat(getContext()));

            mDistanceCell.setValue(mAgpsResultData.distanceFormatInKm());
            mDurationCell.setValue(mAgpsResultData.durationFormatHms());

            mSlowestPaceTv.setValue(mAgpsResultData.minPaceFormat());
            mAvgPaceTv.setValue(mAgpsResultData.avgPaceFormat());
            mFastestPaceTv.setValue(mAgpsResultData.maxPaceFormat());

            final int color = getColor(R.color.colorBlue);
            // The track line is drawn in the blue colour resource, and the two markers come from
            // the data's start and end annotations.
            mMapViewCompat.updateTrackOverlay(mAgpsResultData.getTrack().trackPoints, color, true);
            mMapViewCompat.addAnnotation(mAgpsResultData.startAnnotation(getContext()));
            mMapViewCompat.addAnnotation(mAgpsResultData.endAnnotation(getContext()));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_agps_result_track;
    }


}
