/** Stand-in for AMap's MyLocationStyle (the real SDK cannot run here): how often my location is updated, and how it is shown. */
package com.amap.api.maps.model;

public class MyLocationStyle {

    /** Milliseconds between location updates. */
    private long interval = 1000;
    private int myLocationType;
    private BitmapDescriptor myLocationIcon;

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.myLocationIcon = icon;
        return this;
    }
}
