/*
 * Robolectric tests for the "My" tab: the two WebViews loading introduction pages from assets, QR
 * code creation, saving, and recognition of QR images in those pages. Creation and recognition run
 * on a decoding thread whose result is posted to the main looper. Helpers therefore put a known
 * sentinel in the target TextView first, then poll with awaitDecoding until the text changes.
 * External storage is mounted before every test, but the storage permission is granted only by the
 * tests that expect a save to succeed. Native graphics mode gives the bitmaps real pixels for size
 * and colour checks.
 */
package com.gardelia.trainingrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import utils.MyAlipay;
import utils.MyEmoji;

/** The "My" tab's introduction pages, QR creation, saving and recognition. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrToolsTest extends AppTestBase {
    /**
     * Asset URL prefix shared by the loaded pages and the image URLs the recognition reports.
     */
    private static final String ASSETS = "file:///android_asset/introduce/";

    @Before
    public void mountStorage() {
        // Mounted so the external storage directory used for bamboo/ saves is available in every
        // test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void createsSavesAndRecognisesQrCodes() {
        grantStorage();
        ActivityMain main = openMy();
        WebView introduce = main.findViewById(R.id.my_introduce);
        assertEquals(ASSETS + "tr_my_introduce.html", shadowOf(introduce).getLastLoadedUrl());
        assertEquals(ASSETS + "tr_my_intention.html",
                shadowOf((WebView) main.findViewById(R.id.my_intention)).getLastLoadedUrl());

        ((EditText) main.findViewById(R.id.QR_input)).setText("明天下雨吗");
        // The description repeats the input after "内容：\n" and adds the emoji comment MyEmoji gives
        // for the same text.
        String description = create(main);
        assertTrue(description, description.contains("内容：\n明天下雨吗"));
        assertTrue(description.contains(MyEmoji.getComment("明天下雨吗").comment));
        Bitmap code = createdImage(main);
        // The created code is 600 by 600 pixels.
        assertEquals(600, code.getWidth());
        assertEquals(600, code.getHeight());

        // With storage granted, the name typed in the dialog becomes bamboo/雨天.jpg and a success
        // toast is shown.
        saveCreated(main, "雨天");
        assertTrue(saved("雨天").exists());
        assertEquals("二维码保存成功", ShadowToast.getTextOfLatestToast());

        // Recognising the page's image also writes bamboo/城中竹巷.jpg and opens a dialog whose text
        // mentions 微信.
        longPressWebImage(main, R.id.my_introduce, ASSETS + "qr_gongzhonghao.png");
        assertTrue(text(main, R.id.QR_recognize_content).startsWith("城中竹巷"));
        assertEquals(ASSETS + "qr_gongzhonghao.png", text(main, R.id.QR_recognize_image_url));
        assertTrue(saved("城中竹巷").exists());
        AlertDialog weixin = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(weixin.isShowing());
        assertTrue(((TextView) weixin.findViewById(R.id.dialog_text)).getText().toString().contains("微信"));
    }

    @Test
    public void anEmptyInputTakesTheDefaultTextAndTheBoxDecidesTheLogo() {
        ActivityMain main = openMy();
        String description = create(main);
        // With no input typed, the description is built from the default text, and the logo box
        // starts checked, so colour appears.
        assertTrue(description, description.contains("就像老鼠爱大米"));
        assertTrue(hasColour(createdImage(main)));

        ((CheckBox) main.findViewById(R.id.QR_add_logo)).setChecked(false);
        ((TextView) main.findViewById(R.id.QR_creator_description)).setText("");
        // The description was cleared just above because create waits while it still reads "";
        // otherwise the previous text would be returned at once.
        assertTrue(create(main).contains("就像老鼠爱大米"));
        assertFalse(hasColour(createdImage(main)));
    }

    @Test
    public void savingAsksForStorageFirstThenUsesTheDefaultName() {
        // Without the storage permission, saving shows an explanation dialog instead. File.list
        // returns null because no bamboo directory was created.
        ActivityMain main = openMy();
        create(main);
        saveCreated(main, "");
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(explanation.isShowing());
        assertTrue(shadowOf(explanation).getTitle().toString().contains("二维码制作"));
        assertNull(new File(Environment.getExternalStorageDirectory(), "bamboo").list());

        // Once granted, an empty name falls back to 我的二维码.jpg.
        grantStorage();
        saveCreated(main, "");
        assertTrue(saved("我的二维码").exists());
    }

    @Test
    public void anAlipayCodeOpensAlipayAndAMissedImageShowsDashes() {
        // A code that MyAlipay recognises starts an ACTION_VIEW activity on the URI that MyAlipay
        // builds from the content.
        ActivityMain main = openMy();
        longPressWebImage(main, R.id.my_intention, ASSETS + "qr_alipay.png");
        String content = text(main, R.id.QR_recognize_content);
        assertTrue(content, MyAlipay.isAlipay(content));
        assertEquals(ASSETS + "qr_alipay.png", text(main, R.id.QR_recognize_image_url));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(MyAlipay.getAlipayUri(content), view.getDataString());

        // A null url makes the hit UNKNOWN_TYPE, so both fields show a dash.
        longPressWebImage(main, R.id.my_intention, null);
        assertEquals("-", text(main, R.id.QR_recognize_content));
        assertEquals("-", text(main, R.id.QR_recognize_image_url));
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static ActivityMain openMy() {
        ActivityMain main = startMain();
        tap(main, R.id.tab_layout_my);
        return main;
    }

    /** Taps create and waits for the description, which the decoding thread fills in. */
    private static String create(ActivityMain main) {
        tap(main, R.id.QR_create_button);
        awaitDecoding(main, R.id.QR_creator_description, "");
        return text(main, R.id.QR_creator_description);
    }

    private static Bitmap createdImage(ActivityMain main) {
        return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.QR_creator_image)).getDrawable()).getBitmap();
    }

    /** Whether any pixel is neither black nor white: the emoji logo and its frame. */
    private static boolean hasColour(Bitmap bitmap) {
        // Samples every second pixel on both axes, a quarter of the bitmap; a logo and frame wider
        // than two pixels is still hit.
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                int pixel = bitmap.getPixel(x, y);
                if (pixel != Color.BLACK && pixel != Color.WHITE) return true;
            }
        }
        return false;
    }

    private static void saveCreated(ActivityMain main, String name) {
        // A long press on the created image opens the naming dialog; settle lets it show before it
        // is read.
        main.findViewById(R.id.QR_creator_image).performLongClick();
        settle(main);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(main);
    }

    /**
     * Where a save with the given name is expected, under the external storage root.
     */
    private static File saved(String name) {
        return new File(Environment.getExternalStorageDirectory(), "bamboo/" + name + ".jpg");
    }

    /**
     * A long-press whose hit is the image at url (null: no image). The WebView passes long
     * presses to its page engine, which Robolectric lacks, so the listener is called as the engine
     * would.
     */
    private static void longPressWebImage(ActivityMain main, int webViewId, String url) {
        WebView webView = main.findViewById(webViewId);
        // The hit test result stands in for what the page engine would report for the touched
        // element.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(
                url == null ? WebView.HitTestResult.UNKNOWN_TYPE : WebView.HitTestResult.IMAGE_TYPE, url));
        ((TextView) main.findViewById(R.id.QR_recognize_content)).setText("?");
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        awaitDecoding(main, R.id.QR_recognize_content, "?");
    }

    /** Lets the decoding thread finish and its result reach the main looper. */
    private static void awaitDecoding(ActivityMain main, int id, String before) {
        // At most 200 rounds of 25 ms, about 5 s. It stops early once the text differs from
        // before; on timeout it falls through and the caller's assertion fails.
        for (int i = 0; i < 200 && text(main, id).equals(before); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupted wait is turned into a test failure rather than swallowed.
                throw new AssertionError(e);
            }
            // Runs whatever the decoding thread posted to the main looper, so the TextView can
            // change.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Settles once more after the loop so follow-up UI, such as toasts and dialogs, is
        // applied.
        settle(main);
    }

    @Test
    public void aDeniedStorageRequestOffersThisAppsSettings() {
        ActivityMain main = openMy();
        create(main);
        saveCreated(main, "");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(main);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_DENIED });
        settle(main);
        AlertDialog manual = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) shadowOf(manual).getView()).getText().toString().startsWith("权限申请失败"));
        manual.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(main);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
    }
}
