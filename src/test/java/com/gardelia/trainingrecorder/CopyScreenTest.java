/*
 * Checks the main screen's copy button. Each tap saves the shown tab as a JPEG named after the tab
 * in the bamboo folder of external storage, with a success toast. One test walks the tabs, and the
 * other recreates the screen first.
 */
package com.gardelia.trainingrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The copy button saves the selected tab, also after moving between tabs. The tabs are
 * really drawn, so each JPEG is checked to be light where nothing is drawn (its top left corner).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CopyScreenTest extends AppTestBase {
    @Test
    public void savesEachTabAfterMovingBetweenThem() throws Exception {
        // Makes Environment report external storage as mounted for this run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        long now = System.currentTimeMillis();
        // Two upcoming trainings, one and two hours ahead, so the tabs have content to draw.
        storeTraining("钢琴", "朵朵", 1, "乐·艺术", "每天", "每天", now + 3600_000L);
        storeTraining("游泳", "乐乐", 2, "射·体育", "每天", "每天", now + 7200_000L);
        ActivityMain main = startMain();
        // 关于 comes first and last, so five saves write four files, and the last save overwrites
        // the first.
        int[] tabs = { R.id.tab_layout_my, R.id.tab_layout_main, R.id.tab_layout_statistic, R.id.tab_layout_map, R.id.tab_layout_my };
        String[] names = { "关于", "主页", "统计", "兴趣地图", "关于" };
        File dir = new File(Environment.getExternalStorageDirectory(), "bamboo");
        for (int i = 0; i < tabs.length; i++) {
            tap(main, tabs[i]);
            File jpg = new File(dir, names[i] + ".jpg");
            // Deleting first ensures the file read below was written by this tap.
            jpg.delete();
            tap(main, R.id.copy_screen);
            assertTrue(ShadowToast.getTextOfLatestToast().contains("屏幕 " + names[i] + " 保存成功！"));
            BufferedImage image = ImageIO.read(jpg);
            Color corner = new Color(image.getRGB(2, 2));
            // Every channel must be above 200 out of 255.
            assertTrue(names[i] + " " + corner, corner.getRed() > 200 && corner.getGreen() > 200 && corner.getBlue() > 200);
        }
        assertEquals(4, dir.list().length);
    }

    @Test
    public void savesTheShownTabAfterTheScreenIsRecreated() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        // After recreation the main tab is the one shown, so the save goes to 主页.jpg.
        controller.recreate();
        settle(controller.get());
        File jpg = new File(Environment.getExternalStorageDirectory(), "bamboo/主页.jpg");
        jpg.delete();
        tap(controller.get(), R.id.copy_screen);
        assertTrue(jpg.exists());
    }
}
