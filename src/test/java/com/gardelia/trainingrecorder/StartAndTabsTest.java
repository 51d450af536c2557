/*
 * Checks the main activity's launch: storage and the map manager exist, the pager starts on page
 * 0, and each bottom tab moves the pager and selects only its own label. It also checks that the
 * location permission request goes through an explanation dialog, and that a new launch comes back
 * on the last tab chosen.
 */
package com.gardelia.trainingrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import utils.MyBaiDuMapManager;

/** The app starts through the manifest and the bottom tabs switch the pager. */
public class StartAndTabsTest extends AppTestBase {
    /**
     * `TABS` and `TEXTS` are parallel arrays: index i is pager page i's tab button and its label.
     */
    private static final int[] TABS = { R.id.tab_layout_main, R.id.tab_layout_statistic, R.id.tab_layout_map, R.id.tab_layout_my };
    private static final int[] TEXTS = { R.id.tab_main_txt, R.id.tab_statistic_txt, R.id.tab_map_txt, R.id.tab_my_txt };

    @Test
    public void startsOnTheFirstTabAndEachTabMovesThePager() {
        ActivityMain main = startMain();
        assertNotNull(db());
        assertNotNull(MyBaiDuMapManager.getInstance());
        assertEquals(0, db().queryTrInfoAll(null).size());
        ViewPager pager = main.findViewById(R.id.main_fragment_pager);
        assertEquals(0, pager.getCurrentItem());
        assertSelectedOnly(main, 0);
        assertEquals("兴趣地图", ((TextView) main.findViewById(R.id.tab_map_txt)).getText().toString());

        // The sequence jumps forward and back and returns to tab 3, so each move is checked from a
        // different starting page.
        for (int tab : new int[] { 3, 1, 2, 0, 3 }) {
            tap(main, TABS[tab]);
            assertEquals(tab, pager.getCurrentItem());
            assertSelectedOnly(main, tab);
        }
    }

    @Test
    public void asksForLocationThroughTheExplanationDialog() {
        ActivityMain main = startMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The permission is only requested after the dialog's positive button, so the request is
        // read after that click and a settle.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(main);
        String[] asked = Shadows.shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void aNewLaunchReopensTheLastTabOnItsPage() {
        ActivityController<ActivityMain> first = Robolectric.buildActivity(ActivityMain.class).setup();
        tap(first.get(), TABS[2]);
        // The first activity is fully destroyed before a second launch, so the tab choice has to
        // survive between activity instances.
        first.pause().stop().destroy();
        ActivityMain main = startMain();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.main_fragment_pager)).getCurrentItem());
        assertSelectedOnly(main, 2);
    }

    private static void assertSelectedOnly(ActivityMain main, int tab) {
        for (int i = 0; i < TEXTS.length; i++) {
            // Every label is checked, so a label left selected from an earlier tab fails here.
            assertEquals("tab " + i, i == tab, main.findViewById(TEXTS[i]).isSelected());
        }
    }
}
