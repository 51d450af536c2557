/*
 * Robolectric tests for the map tab of ActivityMain. Each test seeds trainings in the database
 * with a stored "lat,lng" location and one record, starts the activity and switches to the map
 * tab. It then reads back the list rows, the numbered marker overlays and the map's centre and
 * zoom. The location permission is granted before every test. A test that wants a device position
 * must call setDevicePosition before openMap, because the tab reads the last known location when
 * it opens. Without that position the tab stays on registered trainings, as the second test shows.
 */
package com.gardelia.trainingrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import utils.MyUtils;

/** The map tab's registered trainings, the recommended place search and centring. */
public class MapTabTest extends AppTestBase {
    /**
     * Device position used by setDevicePosition and expected as the map centre whenever the tab
     * returns to the device.
     */
    private static final LatLng DEVICE = new LatLng(30.28, 120.14);
    private static final String PIANO = "30.2821,120.1352", ART = "30.2801,120.1404", CALLIGRAPHY = "30.2683,120.1502";

    /**
     * Runs before each test, so every test sees fine location granted, including the one without a
     * device position.
     */
    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void showsUsersTrainingsSearchesNearbyPlacesAndCentres() {
        setDevicePosition();
        addTraining("钢琴", "小明", PIANO);
        addTraining("美术", "小明", ART);
        addTraining("书法", "小红", CALLIGRAPHY);
        ActivityMain main = openMap();
        BaiduMap map = map(main);
        // Opening the tab centres on the device at zoom 16.
        assertCentre(map, DEVICE, 16.f);
        assertEquals(main.getResources().getColor(R.color.return_center_text_color),
                ((TextView) main.findViewById(R.id.map_center)).getCurrentTextColor());
        // Rows are per user, not per training: 小明's two trainings share row 1.
        assertEquals(Arrays.asList("1. 小明", "2. 小红"), rows(main));
        // Only the first user's trainings get markers, and they come in the app's name order
        // rather than insertion order.
        assertEquals(Arrays.asList(at(ART), at(PIANO)), numberedMarkers(map));

        // Row 1 is 小红, so her single training replaces the markers and becomes the centre at zoom
        // 16.
        tapRow(main, 1);
        assertEquals(Arrays.asList(at(CALLIGRAPHY)), numberedMarkers(map));
        assertCentre(map, at(CALLIGRAPHY), 16.f);

        // Results come back numbered with markers, and the map re-centres on the device one zoom
        // step out, at 15.
        search(main, "钢琴");
        assertEquals(Arrays.asList("1. 晓风钢琴培训中心", "2. 琴韵钢琴艺术学校"), rows(main));
        LatLng second = new LatLng(30.2903, 120.1561);
        assertEquals(Arrays.asList(new LatLng(30.2821, 120.1352), second), numberedMarkers(map));
        assertCentre(map, DEVICE, 15.f);

        // Tapping a result zooms in on it; the centre button then returns to the device at 16.
        tapRow(main, 1);
        assertCentre(map, second, 16.f);
        tap(main, R.id.map_center);
        assertCentre(map, DEVICE, 16.f);
    }

    /**
     * Without a last known location the centre button keeps the blue colour and the keyword search
     * leaves the registered list in place.
     */
    @Test
    public void withoutDevicePositionNothingIsSearched() {
        addTraining("钢琴", "小明", PIANO);
        ActivityMain main = openMap();
        assertEquals(main.getResources().getColor(R.color.blue),
                ((TextView) main.findViewById(R.id.map_center)).getCurrentTextColor());
        search(main, "钢琴");
        assertEquals(Arrays.asList("1. 小明"), rows(main));
        assertEquals(Arrays.asList(at(PIANO)), numberedMarkers(map(main)));
    }

    /**
     * Native graphics are needed so the marker bitmaps hold real pixels for the sameAs comparison.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTrainingWithoutLocationKeepsItsNumberButHasNoMarker() {
        // The markers follow the names' ArrayMap order: 游泳, 美术, 钢琴.
        addTraining("钢琴", "小明", PIANO);
        // Passing null stores no location, so 游泳 keeps number 1 but draws no marker; the other two
        // are drawn as 2 and 3.
        addTraining("游泳", "小明", null);
        addTraining("美术", "小明", ART);
        ActivityMain main = openMap();
        List<MarkerOptions> markers = numbered(map(main));
        assertEquals(2, markers.size());
        assertEquals(at(ART), markers.get(0).getPosition());
        assertTrue(markers.get(0).getIcon().getBitmap().sameAs(markerPicture(main, "2")));
        assertEquals(at(PIANO), markers.get(1).getPosition());
        assertTrue(markers.get(1).getIcon().getBitmap().sameAs(markerPicture(main, "3")));
    }

    /**
     * An empty keyword falls back to the recommended_tr string, and each of the three results
     * carries that word.
     */
    @Test
    public void anEmptyKeywordSearchesTheRecommendedWord() {
        setDevicePosition();
        addTraining("钢琴", "小明", PIANO);
        ActivityMain main = openMap();
        search(main, "");
        String word = main.getString(R.string.recommended_tr);
        assertEquals(Arrays.asList("1. 小雨点" + word, "2. 阳光少儿" + word, "3. 启明艺术" + word), rows(main));
        assertEquals(3, numberedMarkers(map(main)).size());
    }

    /**
     * Installs a GPS fix at DEVICE through the shadow LocationManager, so the app finds it as the
     * last known location.
     */
    private static void setDevicePosition() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(DEVICE.latitude);
        location.setLongitude(DEVICE.longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** A training at the stored "lat,lng" location (null: none found), with one record. */
    private static void addTraining(String name, String user, String location) {
        // storeTraining creates the TrainingInfo row; the update then targets that row by name and
        // user to set its location column.
        storeTraining(name, user, 1, "乐·艺术", "每周", "星期一", System.currentTimeMillis());
        ArrayMap<String, String> row = new ArrayMap<>(), update = new ArrayMap<>();
        row.put("name", name);
        row.put("user", user);
        update.put("location", location);
        db().updateTableRow("TrainingInfo", row, update);
        // One recorder with counter 1 gives the training its single record.
        DataRecorder recorder = new DataRecorder();
        recorder.trainingName = name;
        recorder.user = user;
        recorder.counter = 1;
        db().addRecorder(recorder);
    }

    private static ActivityMain openMap() {
        ActivityMain main = startMain();
        tap(main, R.id.tab_layout_map);
        return main;
    }

    private static BaiduMap map(ActivityMain main) {
        return ((TextureMapView) main.findViewById(R.id.bMapView)).getMap();
    }

    private static LatLng at(String location) {
        return MyUtils.getLocationFromStr(location);
    }

    /**
     * Exact match: the target must equal and the zoom is compared with zero tolerance.
     */
    private static void assertCentre(BaiduMap map, LatLng target, float zoom) {
        MapStatus status = map.getMapStatus();
        assertEquals(target, status.target);
        assertEquals(zoom, status.zoom, 0.f);
    }

    /** The numbered markers (the centre marker is a mipmap), in the order added. */
    private static List<MarkerOptions> numbered(BaiduMap map) {
        // Every overlay is cast to MarkerOptions. Icons built from a view have resource id 0; the
        // centre marker comes from a mipmap resource and is skipped.
        List<MarkerOptions> markers = new ArrayList<>();
        for (OverlayOptions o : map.getOverlays()) {
            if (((MarkerOptions) o).getIcon().getResourceId() == 0) markers.add((MarkerOptions) o);
        }
        return markers;
    }

    private static List<LatLng> numberedMarkers(BaiduMap map) {
        List<LatLng> positions = new ArrayList<>();
        for (MarkerOptions marker : numbered(map)) positions.add(marker.getPosition());
        return positions;
    }

    /**
     * Reads only the rows the ListView has laid out as children, in display order.
     */
    private static List<String> rows(ActivityMain main) {
        ListView list = main.findViewById(R.id.map_list_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.map_info_list_item)).getText().toString());
        }
        return rows;
    }

    /**
     * Clicks through the shadow ListView at the adapter position, then settles so the map updates
     * are applied.
     */
    private static void tapRow(ActivityMain main, int position) {
        shadowOf((ListView) main.findViewById(R.id.map_list_view)).performItemClick(position);
        settle(main);
    }

    /**
     * Opens the recommended-search dialog, types the keyword and confirms with the positive
     * button.
     */
    private static void search(ActivityMain main, String keyword) {
        tap(main, R.id.map_recommended_button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(keyword);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(main);
    }

    /**
     * Inflates the same marker layout with the given number and renders it as the app's markers
     * are, for a pixel comparison.
     */
    private static android.graphics.Bitmap markerPicture(ActivityMain main, String number) {
        View marker = LayoutInflater.from(main).inflate(R.layout.map_marker, null);
        ((TextView) marker.findViewById(R.id.map_marker_text)).setText(number);
        return BitmapDescriptorFactory.fromView(marker).getBitmap();
    }

    /**
     * After a search, switching to registered and then cancelling the recommended dialog must
     * leave the user list active. The row tap then shows that user's marker, not a search result.
     */
    @Test
    public void aUserRowTappedWhileRecommendedIsSelectedAgainLeavesTheMap() {
        setDevicePosition();
        addTraining("钢琴", "小明", PIANO);
        ActivityMain main = openMap();
        search(main, "钢琴");
        tap(main, R.id.map_registered_button);
        tap(main, R.id.map_recommended_button);
        ShadowDialog.getLatestDialog().cancel();
        tapRow(main, 0);
        assertEquals(Arrays.asList("1. 小明"), rows(main));
        assertEquals(Arrays.asList(at(PIANO)), numberedMarkers(map(main)));
    }
}
