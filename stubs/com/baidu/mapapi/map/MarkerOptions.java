// A stand-in for the map SDK's MarkerOptions (a marker to put on the map), used by FragmentMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    /** How the marker appears. */
    public enum MarkerAnimateType {
        grow,
        drop
    }

    private LatLng mPosition = null;
    private BitmapDescriptor mIcon = null;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    /** Nothing is drawn, so the way the marker appears is not kept. */
    public MarkerOptions animateType(MarkerAnimateType type) {
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
