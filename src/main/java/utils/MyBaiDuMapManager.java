package utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.PlaceSearch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// 百度地图: 定位和地点搜索。
/**
 * The map services of the app: the device's position and the place search. AppTrainingDb makes
 * the one manager when the application starts; everybody else reaches it through getInstance().
 * Every result is delivered on the main thread, after the call has returned.
 */
public class MyBaiDuMapManager {
    /** onLocationUpdated type: the position is the device's last known one. */
    public static final int LOCATION_TYPE_DEVICE = 1;
    /** onLocationUpdated type: no position is known (no permission or no fix); it is null. */
    public static final int LOCATION_TYPE_NONE = 0;

    /** Nearby searches look this far around the centre, in metres. */
    private static final int SEARCH_RADIUS_METRES = 3000;

    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

    private static MyBaiDuMapManager mInstance = null;

    private Context mContext = null;    // application context, when a caller gives none
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** One place found by getLocationDetail. */
    public static class BaiDuPoiHolder {
        public LatLng Position;     // 坐标
        public String Name;         // 名称
        public String Address;      // 地址

        public BaiDuPoiHolder(LatLng position, String name, String address) {
            Position = position;
            Name = name;
            Address = address;
        }
    }

    public interface OnLocationUpdatedListener {
        /**
         * @param location the device's position, or null when none is known
         * @param type     LOCATION_TYPE_DEVICE with a position, LOCATION_TYPE_NONE without
         */
        void onLocationUpdated(LatLng location, int type);
    }

    public interface OnSearchedPoiResultListener {
        /**
         * @param locations one holder per place found, or null when the search failed or found
         *                  nothing
         */
        void onLocationUpdated(ArrayList<BaiDuPoiHolder> locations);
    }

    /**
     * Makes the manager that getInstance() returns from now on, replacing any earlier one.
     */
    public MyBaiDuMapManager(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
        mInstance = this;
    }

    /**
     * Returns null before the application has made the manager, and after OnDestroy.
     */
    public static MyBaiDuMapManager getInstance() {
        return mInstance;
    }

    /**
     * Drops results not yet delivered and lets go of the instance. Called when the application
     * terminates.
     */
    public void OnDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mInstance == this) {
            mInstance = null;
        }
    }

    /**
     * Asks for the location permission through MyUserPermissionManager when neither fine nor
     * coarse location is granted. Asking needs an Activity (it shows a dialog); with any other
     * context nothing is asked.
     */
    public void checkPermission(Context context) {
        if (context == null || isLocationGranted(context)) return;
        if (context instanceof Activity) {
            MyUserPermissionManager.requestPermission(context, LOCATION_PERMISSIONS, "兴趣地图",
                    "需要获取 位置信息 权限, 用于定位和搜索附近的培训地点");
        }
    }

    /**
     * Reports the device's last known position (the newer of the GPS and network fixes) with
     * LOCATION_TYPE_DEVICE, or null with LOCATION_TYPE_NONE when there is no fix or no location
     * permission.
     */
    public void getLocation(Context context, final OnLocationUpdatedListener listener) {
        if (listener == null) return;
        final Location last = getLastKnownLocation(context == null ? mContext : context);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (last != null) {
                    listener.onLocationUpdated(new LatLng(last.getLatitude(), last.getLongitude()),
                            LOCATION_TYPE_DEVICE);
                } else {
                    listener.onLocationUpdated(null, LOCATION_TYPE_NONE);
                }
            }
        });
    }

    /**
     * Searches the places whose name or address contains keyword: within SEARCH_RADIUS_METRES of
     * center, nearest first, when nearby is true; in the whole city otherwise (center is then not
     * used). Reports one holder per place, or null when nothing is found, the keyword is empty, a
     * nearby search has no center, or the search fails.
     */
    public void getLocationDetail(LatLng center, String keyword, boolean nearby,
                                  final OnSearchedPoiResultListener listener) {
        if (listener == null) return;
        final ArrayList<BaiDuPoiHolder> holders = searchPlaces(center, keyword, nearby);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationUpdated(holders);
            }
        });
    }

    private ArrayList<BaiDuPoiHolder> searchPlaces(LatLng center, String keyword, boolean nearby) {
        if (nearby && center == null) return null;
        List<PlaceSearch.Place> places;
        try {
            places = nearby ? PlaceSearch.searchNearby(keyword, center, SEARCH_RADIUS_METRES)
                    : PlaceSearch.searchInCity(keyword);
        } catch (IOException e) {
            return null;
        }
        if (places.isEmpty()) return null;
        ArrayList<BaiDuPoiHolder> holders = new ArrayList<>();
        for (PlaceSearch.Place place : places) {
            holders.add(new BaiDuPoiHolder(place.location, place.name, place.address));
        }
        return holders;
    }

    private static boolean isLocationGranted(Context context) {
        for (String permission : LOCATION_PERMISSIONS) {
            if (MyUserPermissionManager.isPermissionGranted(context, permission)) return true;
        }
        return false;
    }

    /**
     * The newer of the GPS and network providers' last fixes; null without permission or fix.
     */
    private static Location getLastKnownLocation(Context context) {
        if (context == null || !isLocationGranted(context)) return null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        Location best = null;
        for (String provider : new String[] { LocationManager.GPS_PROVIDER,
                LocationManager.NETWORK_PROVIDER }) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                // 权限被收回, 或没有这个定位方式
                location = null;
            }
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
