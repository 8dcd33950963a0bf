/** Stand-in for AMap's Marker (the real SDK cannot run here): a marker on an AMap; removing it takes it off that map. */
package com.amap.api.maps.model;

import android.view.View;
import android.widget.Toast;

import java.util.List;

public final class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;
    private final List<Marker> map;
    private final View view;
    private boolean visible = true;

    /** Made by AMap.addMarker; map is the AMap's marker list. */
    public Marker(MarkerOptions options, List<Marker> map, View view) {
        this.position = options.position == null ? new LatLng(0, 0) : options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.map = map;
        this.view = view;
    }

    public LatLng getPosition() {
        return position;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getTitle() {
        return title;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        view.postInvalidate();
    }

    /** The info window is shown as a toast with the title and snippet. */
    public void showInfoWindow() {
        String text = snippet == null ? title : title + "\n" + snippet;
        if (text != null) {
            Toast.makeText(view.getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public void remove() {
        map.remove(this);
        view.postInvalidate();
    }
}
