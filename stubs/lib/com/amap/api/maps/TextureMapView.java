// Stand-in for AMap's TextureMapView, not the real library (a map SDK is not rebuilt): a plain view that draws the
// polylines, markers and my-location dot its AMap keeps, in Web Mercator around the camera target, on a blank background. A tap on a
// marker goes to the marker click listener, and shows the marker's info window when the listener does not take it.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.List;

public class TextureMapView extends FrameLayout {
    private static final String KEY_CAMERA = "com.amap.api.maps.TextureMapView.camera";
    private static final float TAP_SLOP_PX = 48f;

    private final AMap mMap = new AMap(getContext(), this::postInvalidate);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public TextureMapView(Context context) {
        this(context, null);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xFFF2EFE9);
    }

    public AMap getMap() {
        return mMap;
    }

    // region lifecycle, forwarded by the hosting fragment
    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState != null ? savedInstanceState.getDoubleArray(KEY_CAMERA) : null;
        if (camera != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(camera[0], camera[1]), (float) camera[2]));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putDoubleArray(KEY_CAMERA, new double[]{mMap.target.latitude, mMap.target.longitude, mMap.zoom});
    }

    /**
     * These lifecycle bodies are empty here. AMap's view resumes and pauses map rendering in
     * onResume and onPause, and frees memory in onLowMemory.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        // Only my-location is switched off here, whereas AMap's view also releases the map itself.
        mMap.setMyLocationEnabled(false);
    }

    public void onLowMemory() {
    }
    // endregion

    /** Screen position of a point: Web Mercator, 256 px tiles, camera target at the view's centre. */
    private PointF toScreen(LatLng latLng) {
        double size = 256 * Math.pow(2, mMap.zoom);
        return new PointF((float) (mercatorX(latLng) - mercatorX(mMap.target)) * (float) size + getWidth() / 2f,
                (float) (mercatorY(latLng) - mercatorY(mMap.target)) * (float) size + getHeight() / 2f);
    }

    private static double mercatorX(LatLng latLng) {
        return (latLng.longitude + 180) / 360;
    }

    private static double mercatorY(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latLng.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline line : mMap.polylines) {
            List<LatLng> points = line.getPoints();
            mPath.reset();
            for (int i = 0; i < points.size(); i++) {
                PointF p = toScreen(points.get(i));
                if (i == 0) mPath.moveTo(p.x, p.y);
                else mPath.lineTo(p.x, p.y);
            }
            mPaint.setColor(line.getColor());
            mPaint.setStrokeWidth(line.getWidth());
            canvas.drawPath(mPath, mPaint);
        }

        mPaint.setStyle(Paint.Style.FILL);
        if (mMap.myLocation != null && mMap.getMyLocationStyle() != null) {   // the my-location dot
            PointF p = toScreen(mMap.myLocation);
            mPaint.setColor(mMap.getMyLocationStyle().getRadiusFillColor());
            canvas.drawCircle(p.x, p.y, 24, mPaint);
            mPaint.setColor(mMap.getMyLocationStyle().getStrokeColor());
            canvas.drawCircle(p.x, p.y, 10, mPaint);
        }
        for (Marker marker : mMap.markers) {
            if (marker.getPosition() == null) continue;
            PointF p = toScreen(marker.getPosition());
            Bitmap icon = marker.getIconBitmap();
            float top = p.y;
            if (icon != null) {
                top = p.y - icon.getHeight();
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, top, null);
            } else {
                mPaint.setColor(Color.RED);
                canvas.drawCircle(p.x, p.y, 12, mPaint);
            }
            if (marker.isInfoWindowShown()) {
                mPaint.setColor(Color.BLACK);
                mPaint.setTextSize(32);
                String text = (marker.getTitle() != null ? marker.getTitle() : "")
                        + (marker.getSnippet() != null ? "  " + marker.getSnippet() : "");
                canvas.drawText(text, p.x - mPaint.measureText(text) / 2, top - 16, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a tap's ACTION_UP is acted on and every event is consumed, so dragging or pinching
        // never pans or zooms the camera here, unlike AMap's view.
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        for (int i = mMap.markers.size() - 1; i >= 0; i--) {
            Marker marker = mMap.markers.get(i);
            if (marker.getPosition() == null) continue;
            PointF p = toScreen(marker.getPosition());
            if (Math.hypot(p.x - event.getX(), p.y - event.getY()) <= TAP_SLOP_PX) {
                if (mMap.markerClickListener == null || !mMap.markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return true;
            }
        }
        return true;
    }
}
