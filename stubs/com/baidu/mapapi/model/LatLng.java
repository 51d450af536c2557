// A stand-in for the map SDK's LatLng (a geographic position), used by FragmentMap,
// ActivityAddTraining (as an ArrayMap key), MyUtils and utils.MyBaiDuMapManager.
package com.baidu.mapapi.model;

/**
 * A position in degrees. Two positions are equal when both coordinates are equal, so it can be a
 * map key.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LatLng)) return false;
        LatLng other = (LatLng) o;
        return Double.compare(latitude, other.latitude) == 0
                && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }
}
