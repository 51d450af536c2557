// A stand-in for the map SDK's MapStatusUpdate (a change of map status), used by FragmentMap;
// made by MapStatusUpdateFactory and given to BaiduMap.setMapStatus.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    final MapStatus mMapStatus;

    MapStatusUpdate(MapStatus mapStatus) {
        mMapStatus = mapStatus;
    }
}
