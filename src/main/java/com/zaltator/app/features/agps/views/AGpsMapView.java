/*
 * A frame layout that stacks a map view under a scale button at the bottom end and a GPS signal
 * icon at the top start. The stored map-source setting decides which map view is used. The map
 * implementation is picked in setupMapView and exposed only through the MapViewCompat interface,
 * so callers work the same against either implementation. updateMapSource re-reads the setting and
 * swaps the map view when it has changed.
 */
package com.zaltator.app.features.agps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltator.app.assistant.Dimens;
import com.zaltator.app.features.agps.models.AGpsUserDefaults;
import com.shirajo.ctfit.R;

public class AGpsMapView extends FrameLayout {
    private ImageButton mScaleButton;

    private ImageView mGpsSignalIv;

    private MapViewCompat mMapViewCompat;

    private int mCurrentMapSource;

    public AGpsMapView(@NonNull Context context) {
        super(context);
        this.initialize(context, null);
    }

    public AGpsMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initialize(context, attrs);
    }

    // region initialize
    private void initialize(Context context, AttributeSet attrs) {
        // Read before setupMapView, which branches on it.
        mCurrentMapSource = AGpsUserDefaults.getMapSource(context);

        // Added first, so the button and icon added after it are drawn above the map.
        this.setupMapView();

        this.mScaleButton = new ImageButton(context);
        this.mScaleButton.setId(R.id.agps_btn_scale);
        this.mScaleButton.setBackground(null);
        this.mScaleButton.setImageResource(R.drawable.agps_btn_hide);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END | Gravity.BOTTOM;
        this.addView(mScaleButton, lp);

        mGpsSignalIv = new ImageView(this.getContext());
        mGpsSignalIv.setBackground(null);
        mGpsSignalIv.setImageResource(R.drawable.agps_signal0);
        lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.START | Gravity.TOP;
        // Insets the signal icon 8 dp from the top and start edges.
        lp.leftMargin = lp.topMargin = Dimens.dp2px(this.getContext(), 8);
        this.addView(mGpsSignalIv, lp);
    }
    // endregion

    // region Internal Methods
    private void setupMapView() {
        // Source 1 selects GMapViewCompat; any other stored value falls back to AMapViewCompat.
        if (mCurrentMapSource == 1) {
            mMapViewCompat = new GMapViewCompat(this.getContext());
        } else {
            mMapViewCompat = new AMapViewCompat(this.getContext());
        }

        this.addView(mMapViewCompat.getView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
    // endregion

    // region Public Methods
    public boolean updateMapSource() {
        // Returns true only when the stored source differs from the one in use. In that case the
        // old map view is removed and a new MapViewCompat is created, so a reference obtained
        // earlier from getMapViewCompat no longer points at the shown map.
        int mapSource = AGpsUserDefaults.getMapSource(getContext());
        if (mCurrentMapSource != mapSource) {
            mCurrentMapSource = mapSource;

            if (mMapViewCompat != null) {
                removeView(mMapViewCompat.getView());
                mMapViewCompat = null;
            }

            this.setupMapView();

            return true;
        }

        return false;
    }

    public MapViewCompat getMapViewCompat() {
        return mMapViewCompat;
    }

    public ImageButton getScaleButton() {
        return mScaleButton;
    }

    public void setGpsSignalDrawable(int resID) {
        mGpsSignalIv.setImageResource(resID);
    }
    // endregion
}
