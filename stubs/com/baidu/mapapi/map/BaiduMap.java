// A stand-in for the map SDK's BaiduMap (the map controller of a TextureMapView), used by
// FragmentMap. It draws nothing: it keeps the overlays and the map status it is given, so that
// they can be read back.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class BaiduMap {
    private final List<OverlayOptions> mOverlays = new ArrayList<>();
    private MapStatus mMapStatus = null;

    BaiduMap() {
    }

    /** Nothing is drawn, so the map type and the location layer change nothing. */
    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    /** Keeps the overlay after the ones already added; null is skipped. */
    public void addOverlay(OverlayOptions options) {
        if (options != null) {
            mOverlays.add(options);
        }
    }

    /**
     * Keeps the overlays in list order; a null list is skipped. Each entry is used as an overlay,
     * so a null entry throws NullPointerException.
     */
    public void addOverlays(List<OverlayOptions> options) {
        if (options == null) return;
        for (OverlayOptions option : options) {
            mOverlays.add(Objects.requireNonNull(option));
        }
    }

    /** Removes every overlay. The map status stays. */
    public void clear() {
        mOverlays.clear();
    }

    /** Keeps the update's status as the current one; a null update is ignored. */
    public void setMapStatus(MapStatusUpdate update) {
        if (update != null) {
            mMapStatus = update.mMapStatus;
        }
    }

    /** The overlays kept, in the order added (a read-only copy). */
    public List<OverlayOptions> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<>(mOverlays));
    }

    /** The last status set, or null before any. */
    public MapStatus getMapStatus() {
        return mMapStatus;
    }
}
