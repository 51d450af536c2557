// A stand-in for the map SDK's TextureMapView (the map renderer's view), used by FragmentMap
// through layout fragment_map. Nothing is drawn; the view only hands out its BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An empty view group that layouts can inflate. Its map keeps what the app gives it.
 */
public class TextureMapView extends FrameLayout {
    private final BaiduMap mMap = new BaiduMap();

    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Always the same map for this view. */
    public BaiduMap getMap() {
        return mMap;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
