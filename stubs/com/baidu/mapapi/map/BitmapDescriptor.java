// A stand-in for the map SDK's BitmapDescriptor (a marker's picture), used by FragmentMap; made by
// BitmapDescriptorFactory.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * Either a picture resource (fromResource) or a picture of a view (fromView).
 */
public final class BitmapDescriptor {
    private final int mResourceId;
    private final Bitmap mBitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        mResourceId = resourceId;
        mBitmap = bitmap;
    }

    /** The resource id given to fromResource; 0 for a picture of a view. */
    public int getResourceId() {
        return mResourceId;
    }

    /** The picture taken by fromView; null for a resource. */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
