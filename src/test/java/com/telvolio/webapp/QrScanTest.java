/*
 * Exercises every route from the main screen to the QR scanner (a JS call with a type argument,
 * the qrcoder local link, the left menu and a long-pressed image) and checks what each scanned
 * text produces: a javascript: callback, a loaded URL, a text dialog or a toast. The helpers fake
 * the camera. qrFile renders text as a QR PNG, scanFrame hands that image to the capture activity
 * through a system property and passes the activity's result back to MainActivity, and
 * answerCameraRequest plays the user's reply to the permission request. Camera and storage are
 * granted before each test, and tests that need a refusal deny the camera again first.
 */
package com.telvolio.webapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.momo.zxing.activity.CaptureActivity;
import com.telvolio.kiujimw.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.commons.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8 (QR scan from every start) and the QR part of job 9 (long-press "recognise"). */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    /**
     * Holds the QR images that qrFile writes; the rule deletes them after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // storage asked at start-up already answered, so that request does not block the camera's
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // System properties last for the whole JVM, so a frame left set would be what the next
        // test's scanner sees.
        System.clearProperty("zxing.frame");
    }

    // ---- job 8, each start ----

    @Test
    public void jsScanWithZeroSendsTextToQrcodeCallback() throws Exception {
        MainActivity a = AppDriver.startMain();
        Browser b = AppDriver.browser(a);
        AppDriver.callJs(b, "qrcoderWithCallback", "0");
        scan(a, "https://m.example.com/it's");
        // The apostrophe comes back escaped so the text stays inside the single-quoted JS
        // argument: it's becomes it\'s.
        assertEquals("javascript:qrcodeCallback('https://m.example.com/it\\'s')", AppDriver.lastUrl(b));
    }

    @Test
    public void jsScanWithoutZeroOpensUrlInPage() throws Exception {
        MainActivity a = AppDriver.startMain();
        Browser b = AppDriver.browser(a);
        AppDriver.callJs(b, "qrcoderWithCallback", "");
        scan(a, "https://m.example.com/scanned");
        // A scanned URL is loaded into the page instead of being passed to a callback, and after
        // the empty type argument the static type reads 1.
        assertEquals("https://m.example.com/scanned", AppDriver.lastUrl(b));
        assertEquals(1, Constants.QRCODE_TYPE);
    }

    @Test
    public void localLinkScanShowsPlainTextInDialog() throws Exception {
        MainActivity a = AppDriver.startMain();
        Browser b = AppDriver.browser(a);
        assertTrue(AppDriver.openLink(b, "http://local/qrcoder?"));
        scan(a, "你好 QR");
        assertTrue(dialogShows("你好 QR"));
        // Plain text from the link scan goes only to a dialog, and the page stays on its start
        // URL.
        assertEquals("https://m.example.com/", b.getUrl());
    }

    @Test
    public void navBarLeftButtonOpensMenuWhoseScanItemScans() throws Exception {
        MainActivity a = AppDriver.startMain();
        Browser b = AppDriver.browser(a);
        AppDriver.fragment(a).getView().findViewById(R.id.ivOpenLeft).performClick();
        // The idle lets the menu open before its ListView is looked up.
        AppDriver.idle(500);
        ListView menu = (ListView) a.findViewById(R.id.listView);
        menu.performItemClick(null, 1, 1); // functionFlag 1
        scan(a, "https://m.example.com/menu-scan");
        assertEquals("https://m.example.com/menu-scan", AppDriver.lastUrl(b));
    }

    // ---- job 9, long-press image → recognise ----

    @Test
    public void longPressImageRecogniseOpensUrlShowsTextOrToastsWhenNoCode() throws Exception {
        MainActivity a = AppDriver.startMain();
        Browser b = AppDriver.browser(a);
        // Three images in turn: a URL is loaded, plain text is shown in a dialog, and a blank
        // image gives only a toast.
        longPressRecognise(b, qrFile("https://m.example.com/from-image"), "https://m.example.com/from-image");
        assertEquals("https://m.example.com/from-image", AppDriver.lastUrl(b));

        longPressRecognise(b, qrFile("image text"), "image text");
        assertTrue(dialogShows("image text"));

        longPressRecognise(b, qrFile(null), "未识别到二维码");
        assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
        // The blank image loaded nothing, so the last URL is still the one from the first image.
        assertEquals("https://m.example.com/from-image", AppDriver.lastUrl(b));
    }

    // ---- branches ----

    @Test
    public void jsTypeOneShowsTextAndLinkScanAfterTypeZeroIgnoresCallback() throws Exception {
        MainActivity a = AppDriver.startMain();
        Browser b = AppDriver.browser(a);
        AppDriver.callJs(b, "qrcoderWithCallback", "1");
        // Type "1" shows the scanned text in a dialog instead of loading it or calling back.
        scan(a, "plain words");
        assertTrue(dialogShows("plain words"));

        AppDriver.callJs(b, "qrcoderWithCallback", "0");
        scan(a, "to page");
        assertEquals("javascript:qrcodeCallback('to page')", AppDriver.lastUrl(b));
        // "0" stays set, but a scan the page's JS did not start never calls back
        AppDriver.openLink(b, "http://local/qrcoder?");
        scan(a, "https://m.example.com/link");
        assertEquals("https://m.example.com/link", AppDriver.lastUrl(b));
    }

    @Test
    public void cancelledScanOrNoCodeChangesNothing() throws Exception {
        MainActivity a = AppDriver.startMain();
        Browser b = AppDriver.browser(a);
        int loaded = AppDriver.loadedUrls(b).size();
        AppDriver.callJs(b, "qrcoderWithCallback", "0");
        // A blank frame, and then no frame at all, stand for a scan that finds no code and a scan
        // that is cancelled; neither may load a URL or start another activity.
        scanFrame(a, qrFile(null));
        AppDriver.callJs(b, "qrcoderWithCallback", "0");
        scanFrame(a, null);
        assertEquals(loaded, AppDriver.loadedUrls(b).size());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void missingCameraPermissionIsAskedThenScans() throws Exception {
        // Takes back the camera grant from setUp, so the JS call must first ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MainActivity a = AppDriver.startMain();
        Browser b = AppDriver.browser(a);
        AppDriver.callJs(b, "qrcoderWithCallback", "0");
        answerCameraRequest(a, true);
        scan(a, "granted");
        assertEquals("javascript:qrcodeCallback('granted')", AppDriver.lastUrl(b));
    }

    @Test
    public void refusedOnceShowsSettingsDialogAndReturn1100Scans() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MainActivity a = AppDriver.startMain();
        Browser b = AppDriver.browser(a);
        AppDriver.openLink(b, "http://local/qrcoder?");
        // Refusing the first request starts no scanner; the second attempt shows the settings
        // dialog instead of asking again.
        answerCameraRequest(a, false);
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        AppDriver.openLink(b, "http://local/qrcoder?");
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要您开启相机权限!", shadowOf(dialog).getMessage().toString());
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1100, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        // back from settings without granting: nothing; after granting: the scan goes on
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        AppDriver.idle(100);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The result code is RESULT_CANCELED both times and only the granted permission differs,
        // so the scan goes on because the permission is checked, not the result code.
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        AppDriver.idle(100);
        scan(a, "https://m.example.com/after-settings");
        assertEquals("https://m.example.com/after-settings", AppDriver.lastUrl(b));
    }

    // ---- helpers ----

    /** The camera sees a QR code holding text; the scanner's answer goes back to MainActivity. */
    private void scan(MainActivity a, String text) throws Exception {
        scanFrame(a, qrFile(text));
    }

    /**
     * Feeds one camera frame (an image path, or null for none) to the scanner MainActivity has
     * just started and passes the scanner's result back. It consumes that pending start, so each
     * call needs exactly one scan start before it; the start must use request code 1000 and name
     * qrcodeCallback as the callback extra.
     */
    private void scanFrame(MainActivity a, String frame) {
        if (frame == null) {
            System.clearProperty("zxing.frame");
        } else {
            System.setProperty("zxing.frame", frame);
        }
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull("scanner not started", req);
        assertEquals(1000, req.requestCode);
        assertEquals(CaptureActivity.class.getName(), req.intent.getComponent().getClassName());
        assertEquals("qrcodeCallback", req.intent.getStringExtra("callback"));
        // The capture activity is built from MainActivity's own request intent, and its result
        // code and result intent are delivered back as if it had finished.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, req.intent).create().get();
        shadowOf(a).receiveResult(req.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // The idle lets MainActivity handle the result on the main looper before the caller
        // asserts.
        AppDriver.idle(100);
    }

    /** The user answers the system's camera permission request (110). */
    private void answerCameraRequest(MainActivity a, boolean grant) {
        // The permission request arrives as an activity started for result with request code 110,
        // whose extras list the permissions asked for; only the camera is expected.
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(110, req.requestCode);
        String[] names = req.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), java.util.Arrays.asList(names));
        // The grant is set before answering so that a later permission check agrees with the
        // result reported.
        if (grant) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        // Results use the platform's values, where 0 means granted and -1 means denied.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant ? 0 : -1});
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, answer);
        AppDriver.idle(100);
    }

    /**
     * Long-presses the image at imagePath, picks the QR entry from the sheet that opens, then
     * polls until expect appears as the last URL, as a dialog's text or as the latest toast.
     */
    private void longPressRecognise(Browser b, String imagePath, String expect) throws Exception {
        Dialog sheet = AppDriver.longPressImage(b, imagePath);
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.qrCode).performClick();
        assertFalse(sheet.isShowing());
        // LongClickImage decodes off the main thread and answers on it
        for (int i = 0; i < 250 && !expect.equals(AppDriver.lastUrl(b)) && !dialogShows(expect)
                && !expect.equals(ShadowToast.getTextOfLatestToast()); i++) {
            // Up to 250 rounds of 20 ms, about five seconds. The loop stops early on a match and
            // otherwise just ends, leaving the caller's assertion to report it.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** A shown CustomDialog holds text (other dialogs, e.g. an update answer, may come on top). */
    private boolean dialogShows(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs without a tvDialogMessage view yield null and are skipped.
            TextView message = (TextView) d.findViewById(R.id.tvDialogMessage);
            if (d.isShowing() && message != null && text.equals(message.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** A PNG holding a QR code of text (null: a blank image). */
    private String qrFile(String text) throws Exception {
        int size = 240;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        // The UTF-8 hint lets non-ASCII text, such as the one in
        // localLinkScanShowsPlainTextInDialog, be encoded; a null text leaves m null, so every
        // pixel below becomes white.
        BitMatrix m = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                // Set matrix cells become black pixels and the rest white, one pixel per cell of
                // the 240 by 240 grid.
                img.setRGB(x, y, m != null && m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // The file sits in the rule's folder, so it is removed after the test.
        File f = tmp.newFile();
        ImageIO.write(img, "png", f);
        return f.getPath();
    }
}
