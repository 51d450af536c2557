/*
 * Shows a Baidu map beside a list, in one of two modes picked by two toggle buttons: training
 * places stored per user in the local TrainingInfo table, or places found by a keyword search
 * around the current position. Each button press clears both buttons before selecting one, and the
 * list click handler reads that selection to decide what a row means. Position fixes arrive
 * asynchronously from MyBaiDuMapManager and are kept in mCurrentLocation, which the search and the
 * camera moves depend on. Each redraw clears all overlays, then adds numbered markers rendered
 * from one reusable marker view.
 */
package com.gardelia.trainingrecorder;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;

import utils.MyBaiDuMapManager;
import utils.MyEmoji;
import utils.MyUtils;

public class FragmentMap extends Fragment implements View.OnClickListener {

    private TextView mRegisteredButton = null;
    private TextView mRecommendedButton = null;

    private TextureMapView mBaiduMapView = null;
    private BaiduMap mBaiDuMap = null;

    private LinearLayout mListLayout = null;
    private TextView mReturnCenter = null;

    private RelativeLayout mMapLayout = null;

    private ListView mListView = null;

    /**
     * Last fix delivered by the location callback; it stays null until the first one arrives, and
     * while null the keyword search is skipped.
     */
    private LatLng mCurrentLocation = null;

    /**
     * Inflated only to be rendered into marker bitmaps and never attached to the screen; its text
     * is set to a number right before each snapshot.
     */
    private View mMapMarkerView = null;
    private TextView mMapMarkerText = null;

    /**
     * Places from the latest keyword search, keyed by name; a repeated name keeps only the last
     * place, so every list row with that name centers on it.
     */
    private ArrayMap<String, MyBaiDuMapManager.BaiDuPoiHolder> mBaiduPoiHolders = null;
    /**
     * Training name to stored location string for the user currently drawn, filled by
     * mapTrainingInfo.
     */
    private ArrayMap<String, String> mUserRegisteredHolders = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_map, container, false);

        mRegisteredButton = fragmentView.findViewById(R.id.map_registered_button);
        mRecommendedButton = fragmentView.findViewById(R.id.map_recommended_button);
        mRegisteredButton.setOnClickListener(this);
        mRecommendedButton.setOnClickListener(this);

        mMapLayout = fragmentView.findViewById(R.id.map_layout);
        mBaiduMapView = fragmentView.findViewById(R.id.bMapView);
        mBaiDuMap = mBaiduMapView.getMap();
        // 设置普通地图图层
        mBaiDuMap.setMapType(1);
        // 开启定位图层
        mBaiDuMap.setMyLocationEnabled(true);

        mListLayout = fragmentView.findViewById(R.id.map_list_layout);
        mListView = fragmentView.findViewById(R.id.map_list_view);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseAdapter baseAdapter = (BaseAdapter)mListView.getAdapter();
                if (baseAdapter != null && baseAdapter.getItem(position) != null) {

                    // Row text is looked up in whichever map matches the selected button. The row
                    // is resolved through the name key, not through its position. A row that is not
                    // a place found by the last search (user names still listed) does nothing.
                    if (mRecommendedButton.isSelected() && mBaiduPoiHolders != null
                            && mBaiduPoiHolders.containsKey(baseAdapter.getItem(position))) {
                        LatLng location = mBaiduPoiHolders.get((String)baseAdapter.getItem
                                (position)).Position;
                        centerLocation(location);
                    } else if (mRegisteredButton.isSelected()) {
                        mapTrainingInfo((String)baseAdapter.getItem(position));
                    }
                }
            }
        });

        mReturnCenter = fragmentView.findViewById(R.id.map_center);
        mReturnCenter.setOnClickListener(this);

        // 地图标记文字
        mMapMarkerView = inflater.inflate(R.layout.map_marker, container, false);
        mMapMarkerText = mMapMarkerView.findViewById(R.id.map_marker_text);

        // Starting in registered mode means the first stored user's places are drawn as soon as
        // the view is created.
        mRegisteredButton.setSelected(true);
        updateRegisteredInfo();

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // TextureMapView is driven by the fragment lifecycle, so resume, pause and destroy are
        // each forwarded to it.
        mBaiduMapView.onResume();

        // 设置百度地图的权限
        MyBaiDuMapManager.getInstance().checkPermission(getContext());

        // A fresh fix is requested on every resume; each answer adds another center marker and
        // moves the camera.
        centerCurrentLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
        mBaiduMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBaiduMapView.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.map_registered_button:
                // Clearing both flags before setting one keeps exactly one button selected, which
                // the list click handler relies on.
                muteButtons();
                mRegisteredButton.setSelected(true);
                view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim
                        .button_alpha));
                updateRegisteredInfo();
                break;
            case R.id.map_recommended_button:
                muteButtons();
                mRecommendedButton.setSelected(true);
                view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim
                        .button_alpha));
                // The search runs only from the dialog's confirm button; until then the map and
                // list keep their previous content.
                showRecommendedDialog();
                break;
            case R.id.map_center:
                view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim
                        .button_alpha));
                centerCurrentLocation();
                break;
            default:
                break;
        }
    }

    /**
     * Moves the map's ZoomControls child, if any, left by the list width so the list does not
     * cover it, and sizes the list to the map layout height minus two big margins, e.g. 600 px
     * minus 2 × 20 px gives 560 px.
     */
    private void adjustZoomControlsAndList() {
        int count = mBaiduMapView.getChildCount();
        ZoomControls zoomControls = null;
        for (int i = 0; i < count; i++) {
            View child = mBaiduMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                zoomControls = (ZoomControls)child;
                break;
            }
        }

        if (zoomControls != null) {
            zoomControls.setLeft(zoomControls.getLeft() - MyUtils.dp2px(getContext(), (int)getContext().getResources().getDimension(R.dimen.map_list_width)));
        }

        ViewGroup.LayoutParams li = mMapLayout.getLayoutParams();
        int height = li.height;
        ViewGroup.LayoutParams listLay = mListLayout.getLayoutParams();
        listLay.height = height - MyUtils.dp2px(getContext(), (int)getContext().getResources()
                .getDimension(R.dimen.margin_big)) * 2;
        mListLayout.setLayoutParams(listLay);
    }

    /**
     * Handles the answer asynchronously: the camera moves there, the center label turns one color
     * for a LOCATION_TYPE_DEVICE fix and blue for any other type, and the fix is stored for later
     * searches.
     */
    private void centerCurrentLocation() {
        MyBaiDuMapManager.getInstance().getLocation(getContext(), new MyBaiDuMapManager
                .OnLocationUpdatedListener() {
            @Override
            public void onLocationUpdated(LatLng location, int type) {

                centerLocation(location);

                if (type == MyBaiDuMapManager.LOCATION_TYPE_DEVICE) {
                    mReturnCenter.setTextColor(getResources().getColor(R.color
                            .return_center_text_color));
                } else {
                    mReturnCenter.setTextColor(getResources().getColor(R.color.blue));
                }
                mCurrentLocation = location;
            }
        });
    }

    /**
     * Adds a center marker and moves the camera to the location at zoom 16 without removing
     * earlier overlays; a null location leaves the map untouched.
     */
    private void centerLocation(LatLng location) {
        if (location != null) {
            // 标记中心位置
            BitmapDescriptor markerCenter = BitmapDescriptorFactory.fromResource(R.mipmap
                    .bd_marker_center);
            OverlayOptions marker = new MarkerOptions()
                    .position(location)
                    .icon(markerCenter)
                    .animateType(MarkerOptions.MarkerAnimateType.grow);
            mBaiDuMap.addOverlay(marker);

            // 移动到中心地点
            MapStatus mapStatus = new MapStatus.Builder().target(location).zoom(16.f).build();
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
            mBaiDuMap.setMapStatus(mapStatusUpdate);
        }
    }

    /**
     * Searches around mCurrentLocation and rebuilds markers, list rows and mBaiduPoiHolders from
     * the results in the same order; nothing happens without a fix or a keyword.
     */
    private void updateRecommendedInfo(String keyWord) {
        if (mCurrentLocation != null && keyWord != null) {
            // Clearing before the asynchronous search means the old markers are gone even if the
            // search later returns null.
            mBaiDuMap.clear();
            MyBaiDuMapManager.getInstance().getLocationDetail(mCurrentLocation, keyWord, true, new
                    MyBaiDuMapManager
                    .OnSearchedPoiResultListener() {
                        @Override
                        public void onLocationUpdated(ArrayList<MyBaiDuMapManager.BaiDuPoiHolder>
                                                              locations) {
                            if (locations != null) {
                                mBaiduPoiHolders = null;
                                ArrayList<OverlayOptions> options = new ArrayList<>();
                                ArrayList<String> infoList = new ArrayList<String>();
                                mBaiduPoiHolders = new ArrayMap<>();

                                BitmapDescriptor bd;
                                OverlayOptions ol;
                                for (int i = 0; i < locations.size(); ++i) {
                                    MyBaiDuMapManager.BaiDuPoiHolder location = locations.get(i);

                                    // Marker i is labeled i + 1, so the first result reads 1,
                                    // matching row "1. name" produced by FragmentMapListAdapter.
                                    mMapMarkerText.setText(String.valueOf(i + 1));
                                    // fromView snapshots the view as it is at this moment, which
                                    // is why one view can serve every marker as long as its text
                                    // is set first.
                                    bd = BitmapDescriptorFactory.fromView(mMapMarkerView);

                                    ol = new MarkerOptions()
                                            .position(location.Position)
                                            .icon(bd)
                                            .animateType(MarkerOptions.MarkerAnimateType.drop);
                                    options.add(i, ol);
                                    infoList.add(i, location.Name);

                                    mBaiduPoiHolders.put(location.Name, location);
                                }

                                // With no results the list keeps its previous adapter and
                                // visibility.
                                if (infoList.size() > 0) {
                                    mListLayout.setVisibility(View.VISIBLE);
                                    FragmentMapListAdapter adapter = new FragmentMapListAdapter
                                            (getContext(), infoList);
                                    mListView.setAdapter(adapter);
                                    mListView.setSelection(0);
                                }

                                mBaiDuMap.addOverlays(options);

                                // The camera returns to the search center at zoom 15, a little
                                // wider than the 16 used for a single place.
                                MapStatus mapStatus = new MapStatus.Builder().target
                                        (mCurrentLocation).zoom(15.f).build();
                                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                                        .newMapStatus
                                                (mapStatus);
                                mBaiDuMap.setMapStatus(mapStatusUpdate);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Lists each distinct value of the user column and draws the first user's places; with no
     * users the list and map stay as they were.
     */
    private void updateRegisteredInfo() {
        mUserRegisteredHolders = null;
        ArrayList<String> userList = DbRecorderHelper.getDistinctRows("user");
        if (userList != null && userList.size() > 0) {
            final FragmentMapListAdapter adapter = new FragmentMapListAdapter(getContext(),
                    userList);
            mListView.setAdapter(adapter);
            mListView.setSelection(0);

            mapTrainingInfo(userList.get(0));
        }
    }

    /**
     * Reads name and location from the user's TrainingInfo rows, draws one numbered marker per
     * location string that parses, then centers on the first entry.
     */
    private void mapTrainingInfo(String user) {
        if (user != null) {
            mBaiDuMap.clear();
            ArrayList<String> columnsToReturn = new ArrayList<>();
            columnsToReturn.add("name");
            columnsToReturn.add("location");
            ArrayMap<String, String> selectArgMap = new ArrayMap<>();
            selectArgMap.put("user", user);
            Cursor cursor = AppTrainingDb.getInstance().query("TrainingInfo",
                    columnsToReturn, selectArgMap, null, null);
            if (cursor != null) {
                mUserRegisteredHolders = new ArrayMap<>();
                // A repeated training name keeps the location of its last row, and the ArrayMap
                // index order used below need not follow the cursor order.
                while (cursor.moveToNext()) {
                    mUserRegisteredHolders.put(cursor.getString(cursor.getColumnIndex("name")),
                            cursor.getString(cursor.getColumnIndex("location")));
                }
                cursor.close();

                // With zero rows the map, already cleared above, stays empty.
                if (mUserRegisteredHolders.size() == 0) return;

                ArrayList<OverlayOptions> options = new ArrayList<>();
                ArrayList<String> infoList = new ArrayList<String>();
                BitmapDescriptor bd;
                OverlayOptions ol;
                for (int i = 0; i < mUserRegisteredHolders.size(); ++i) {
                    // The number is set for every index, skipped ones included, so labels stay
                    // tied to the ArrayMap index: if index 1 fails to parse, the markers read 1
                    // and 3.
                    mMapMarkerText.setText(String.valueOf(i + 1));
                    if (MyUtils.getLocationFromStr(mUserRegisteredHolders.valueAt(i)) == null) {
                        // A location string that doesn't parse gets a null placeholder. This keeps
                        // options and infoList aligned with the index; placeholders are dropped
                        // before the options go to the map.
                        options.add(i, null);
                        infoList.add(i, mUserRegisteredHolders.keyAt(i));
                        continue;
                    }

                    bd = BitmapDescriptorFactory.fromView(mMapMarkerView);

                    ol = new MarkerOptions()
                            .position(MyUtils.getLocationFromStr(mUserRegisteredHolders.valueAt
                                    (i)))
                            .icon(bd)
                            .animateType(MarkerOptions.MarkerAnimateType.drop);
                    options.add(i, ol);
                    infoList.add(i, mUserRegisteredHolders.keyAt(i));
                }

                options.removeAll(Collections.singleton(null));
                mBaiDuMap.addOverlays(options);

                // The camera first goes to mCurrentLocation at zoom 15; the centerLocation call
                // below then recenters at zoom 16 on the first entry when its location parses.
                MapStatus mapStatus = new MapStatus.Builder().target
                        (mCurrentLocation).zoom(15.f).build();
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                        .newMapStatus
                                (mapStatus);
                mBaiDuMap.setMapStatus(mapStatusUpdate);

                centerLocation(MyUtils.getLocationFromStr(mUserRegisteredHolders.valueAt(0)));
            }
        }
    }

    private void muteButtons() {
        mRegisteredButton.setSelected(false);
        mRecommendedButton.setSelected(false);
    }

    /**
     * Builds a dialog with one centered text field; confirming with empty text searches the
     * recommended_tr string resource instead.
     */
    private void showRecommendedDialog() {
        final EditText input = new EditText(getContext());
        input.setTextSize(14.f);
        input.setHint("例如：小学，奥数，钢琴 ...");
        input.setGravity(Gravity.CENTER);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(MyEmoji.getEmojiString(MyEmoji.XINGYUAN_U) + "请输入搜索关键字"
                + MyEmoji.getEmojiString(MyEmoji.XINGYUAN_U));
        builder.setView(input);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String defaultKeyWord = getContext().getResources().getString(R.string
                        .recommended_tr);
                String keyWord;
                if (input.getText().length() > 0) {
                    keyWord = input.getText().toString();
                } else {
                    keyWord = defaultKeyWord;
                }
                updateRecommendedInfo(keyWord);
            }
        });
        builder.show();
    }
}
