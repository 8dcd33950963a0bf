/**
 * Stand-in for AMap's AMap controller (the real SDK renders through native libraries that cannot
 * load here): keeps the markers, the camera and the marker-click listener, and feeds my-location
 * updates from Android's LocationManager (GPS) to the OnMyLocationChangeListener.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final View view;
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    LatLng target = new LatLng(0, 0);
    float zoom = 10;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationChangeListener myLocationListener;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private boolean updating;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (myLocationListener != null) {
                myLocationListener.onMyLocationChange(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    AMap(View view) {
        this.view = view;
    }

    public void moveCamera(CameraUpdate update) {
        if (update == null) {
            return;
        }
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        view.postInvalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options == null ? new MarkerOptions() : options, markers, view);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    /** A copy, so markers can be removed while the list is walked. */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    /** A new interval takes effect at once when updates are running. */
    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style == null ? new MyLocationStyle() : style;
        if (updating) {
            stopUpdates();
            startUpdates();
        }
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            startUpdates();
        } else {
            stopUpdates();
        }
    }

    /** MapView.onResume: updates start again when my location is on (e.g. once permission was granted). */
    void resume() {
        if (myLocationEnabled) {
            startUpdates();
        }
    }

    /** MapView.onPause and onDestroy. */
    void pause() {
        stopUpdates();
    }

    private void startUpdates() {
        if (updating) {
            return;
        }
        LocationManager manager = locationManager();
        if (manager == null) {
            return;
        }
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, myLocationStyle.getInterval(), 0f, locationListener, Looper.getMainLooper());
            updating = true;
        } catch (SecurityException | IllegalArgumentException e) {
            // No location permission yet, or no GPS on this device: resume() tries again.
        }
    }

    private void stopUpdates() {
        LocationManager manager = locationManager();
        if (updating && manager != null) {
            manager.removeUpdates(locationListener);
        }
        updating = false;
    }

    private LocationManager locationManager() {
        return (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Each visible marker as a dot with its title, placed by its offset from the camera target. */
    void draw(Canvas canvas) {
        float density = view.getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
        for (Marker marker : markers) {
            if (!marker.isVisible()) {
                continue;
            }
            float[] p = toScreen(marker.getPosition());
            paint.setColor(Color.rgb(0xFF, 0x88, 0x00));
            canvas.drawCircle(p[0], p[1], 6 * density, paint);
            if (marker.getTitle() != null) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(marker.getTitle(), p[0] + 9 * density, p[1] + 4 * density, paint);
            }
        }
    }

    /** A tap on a visible marker goes to the click listener; unhandled, it shows the info window. */
    boolean tap(float x, float y) {
        float reach = 16 * view.getResources().getDisplayMetrics().density;
        for (Marker marker : markers) {
            float[] p = toScreen(marker.getPosition());
            if (marker.isVisible() && Math.hypot(p[0] - x, p[1] - y) <= reach) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return true;
            }
        }
        return false;
    }

    /** 256 pixels span the world at zoom 0, doubling with each zoom level. */
    private float[] toScreen(LatLng position) {
        double pixelsPerDegree = 256 * Math.pow(2, zoom) / 360 * view.getResources().getDisplayMetrics().density;
        float x = (float) (view.getWidth() / 2f + (position.longitude - target.longitude) * pixelsPerDegree);
        float y = (float) (view.getHeight() / 2f - (position.latitude - target.latitude) * pixelsPerDegree);
        return new float[]{x, y};
    }
}
