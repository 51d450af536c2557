// A stand-in for the map SDK's OverlayOptions (anything that can be put on a map), used by
// FragmentMap; MarkerOptions is the only kind the app makes.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
