/*
 * Robolectric tests for the update check, the splash ad and the drawer ad, run against StubBackend
 * on the loopback port 18080. setUp grants storage permission, marks external storage as mounted
 * and starts the backend. tearDown stops it and clears the backend.data property. A test changes
 * the backend's answers by calling backendData before the app starts. Waiting combines real
 * sleeps, which the HTTP threads need, with main-looper idling, which runs the callbacks they
 * post.
 */
package com.telvolio.webapp;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvolio.kiujimw.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.dialog.SingleButtonDialog;
import com.telvolio.webapp.service.DownloadAdveService;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.views.DowloadDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import backend.StubBackend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18 (update check), 19 (splash ad) and the drawer ad of job 12, against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    /**
     * Relative to the working directory. The app's downloads are compared byte for byte with the
     * files here.
     */
    private static final String FILES = "stubs/backend/files/";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The internal-storage path where the app is expected to save the update APK. The tests check
     * it for existence and content.
     */
    private final File apk = new File(app.getFilesDir(), "update.apk");

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both the default state and the external cache directory are marked mounted, so
        // getExternalCacheDir gives a usable directory during the test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageState(app.getExternalCacheDir(), Environment.MEDIA_MOUNTED);
        StubBackend.start();
    }

    @After
    public void tearDown() {
        StubBackend.stop();
        // Cleared so the next test gets the default backend data again.
        System.clearProperty("backend.data");
    }

    // ---------------------------------------------------------------- job 18: update

    @Test
    public void updateNowDownloadsApkWithNotificationProgressAndStartsInstaller() throws Exception {
        AppDriver.startMain();
        CustomDialog dialog = awaitDialog(CustomDialog.class);
        // The dialog's texts in layout order: title, message, left button, right button.
        assertEquals("[发现最新版本] [1. 修复已知问题\n2. 优化页面加载速度] [稍后再说] [马上更新]", AppDriver.texts(dialog));
        dialog.findViewById(R.id.btnDialogRight).performClick();
        assertFalse(dialog.isShowing());
        // Progress 0 right after the click means the notification is already posted by the time
        // the click returns.
        assertEquals(0, notification().extras.getInt(Notification.EXTRA_PROGRESS));
        // Polls for up to 5 s of real time. If the loop runs out it exits without failing, and the
        // assertions below report the problem.
        for (int i = 0; i < 50 && !"2".equals(SPUtils.get(app, "updateVersionCode", "")); i++) {
            Thread.sleep(100); // the download thread; its messages wait on the main looper
        }
        Thread.sleep(200);
        int progress = 0;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs the looper one message at a time so each intermediate progress value can be seen.
        // The maximum is kept because the notification is gone by the end.
        while (!looper.isIdle()) { // the download's messages one by one: the notification's progress
            looper.runOneTask();
            if (notification() != null) {
                progress = Math.max(progress, notification().extras.getInt(Notification.EXTRA_PROGRESS));
            }
        }
        assertEquals(100, progress);
        assertNull(notification());
        assertArrayEquals(Files.readAllBytes(new File(FILES + "update.apk").toPath()), Files.readAllBytes(apk.toPath()));
        // The installer is expected to be an ACTION_VIEW intent with the APK MIME type and the
        // downloaded file's path.
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.getAbsolutePath(), installer.getData().getPath());
    }

    @Test
    public void downloadRingSweepsInProportionToTheProgress() {
        DowloadDrawable ring = new DowloadDrawable(app);
        for (int progress : new int[]{90, 100}) {
            ring.setProgress(progress);
            // 3.6 degrees per percent: 90 gives 324 and 100 gives 360.
            assertEquals(3.6f * progress, (Float) ReflectionHelpers.getField(ring, "swipeAngle"), 0.01f);
        }
    }

    @Test
    public void laterClosesTheOptionalDialogAndForcedOneOffersOnlyUpdate() throws Exception {
        AppDriver.startMain();
        CustomDialog optional = awaitDialog(CustomDialog.class);
        click(optional, R.id.btnDialogLeft);
        assertFalse(optional.isShowing());
        assertNull(notification());

        // Oldest 1, newest 2, force flag "1", ad delay 3000 ms. startMain begins with AppDriver's
        // freshProcess, so the second launch does not carry over static state from the first.
        backendData(1, 2, "1", 3000);
        AppDriver.startMain();
        CustomDialog forced = awaitDialog(CustomDialog.class);
        // Only the message and a confirm button remain, and the title and "later" button are
        // hidden, as showForced lays out the dialog.
        assertEquals("[1. 修复已知问题\n2. 优化页面加载速度] [确定]", AppDriver.texts(forced));
        assertFalse(shadowOf(forced).isCancelable());
    }

    @Test
    public void onWifiNewerApkDownloadsByItselfAndNextCheckOffersToInstallIt() throws Exception {
        backendData(1, 2, "2", 3000);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Simulates a connected Wi-Fi network, so Utils.isNetworkAvailable reports
        // ConnectivityManager.TYPE_WIFI.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity activity = AppDriver.startMain();
        waitUntil(() -> "2".equals(SPUtils.get(app, "updateVersionCode", "")));
        assertTrue(apk.isFile());
        assertNoUpdateDialog();
        assertNull(notification());

        // the next check (here: after the storage permission is granted) finds it downloaded
        activity.onRequestPermissionsResult(120, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        CustomDialog dialog = awaitDialog(CustomDialog.class);
        click(dialog, R.id.btnDialogRight);
        assertEquals(apk.getAbsolutePath(), shadowOf(app).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void sameVersionAsksNothingAndDeletesOldApk() throws Exception {
        backendData(1, 1, "0", 3000);
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        AppDriver.startMain();
        waitUntil(() -> !apk.exists());
        assertNoUpdateDialog();
    }

    @Test
    public void tooOldShowsExitDialog() throws Exception {
        // Oldest allowed version 2 makes the app show a dialog that cannot be cancelled and only
        // exits.
        backendData(2, 2, "0", 3000);
        AppDriver.startMain();
        SingleButtonDialog dialog = awaitDialog(SingleButtonDialog.class);
        assertEquals("[kiujimw 2.0] [当前版本过低，已停止使用，请下载最新版本后再使用] [http://127.0.0.1:18080/files/update.apk]"
                + " [Telvolio 团队] [ 确定]", AppDriver.texts(dialog));
        assertFalse(shadowOf(dialog).isCancelable());
        // its button calls ScreenManager.AppExit (System.exit): not clicked here
    }

    @Test
    public void withoutNetworkNothingIsAsked() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Utils.isNetworkAvailable returns 0 (no network).
        shadowOf(cm).setActiveNetworkInfo(null);
        AppDriver.startMain();
        // About 1 s of mixed real and looper time, enough for any request that had started to come
        // back.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            AppDriver.idle(100);
        }
        assertNoUpdateDialog();
        // No service, such as the update download, was started.
        assertNull(shadowOf(app).getNextStartedService());
    }

    // ---------------------------------------------------------------- job 19: splash ad

    @Test
    public void splashAdFetchedThenShownWithSkipAndItsClickOpensItsUrl() throws Exception {
        File image = fetchSplashAd();
        // The fetched ad image has to match the stub backend's file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(FILES + "ad_splash.png").toPath()), Files.readAllBytes(image.toPath()));

        MainActivity activity = AppDriver.launch(false).get();
        AppDriver.idle(3500);
        DialogFragment splash = splash(activity);
        assertTrue(splash.isAdded());
        assertEquals(View.VISIBLE, splash.getDialog().findViewById(R.id.btnSkip).getVisibility());
        // Clicking the ad image closes the splash and loads the ad's URL into the main page.
        splash.getDialog().findViewById(R.id.ivAdvertisement).performClick();
        AppDriver.idle(100);
        assertFalse(splash.isAdded());
        assertEquals("http://127.0.0.1:18080/files/ad.html", AppDriver.browser(activity).getUrl());
    }

    @Test
    public void splashAdStaysForItsDelay() throws Exception {
        backendData(1, 2, "0", 6000);
        fetchSplashAd();
        MainActivity activity = AppDriver.launch(false).get();
        // With a 6000 ms ad delay, the splash is still shown at 8900 ms and gone by 9100 ms.
        AppDriver.idle(3000 + 5900);
        assertTrue(splashShown(activity));
        AppDriver.idle(200);
        assertFalse(splashShown(activity));
    }

    @Test
    public void missingAdImageClosesSplashAndIsDownloadedAgain() throws Exception {
        File image = fetchSplashAd();
        // Removes the cached image so the next splash finds its ad file missing.
        assertTrue(image.delete());
        MainActivity activity = AppDriver.launch(false).get();
        AppDriver.idle(3500);
        assertFalse(splashShown(activity));
        runAdService();
        // After the splash closes, the next started service is the ad service again, and it
        // downloads the image again.
        waitUntil(() -> image.exists());
    }

    // ---------------------------------------------------------------- job 12: drawer ad

    @Test
    public void drawerAdShownAndItsClickOpensWebActivity() throws Exception {
        MainActivity activity = AppDriver.startMain();
        View ad = activity.findViewById(R.id.mIvAdve);
        waitUntil(() -> ad.getVisibility() == View.VISIBLE);
        // Clears earlier starts so the next started activity is the one caused by this click.
        shadowOf(app).clearNextStartedActivities();
        ad.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/files/ad.html", intent.getStringExtra("url"));
    }

    // ---------------------------------------------------------------- helpers

    /** A first start (not first run): the splash starts DownloadAdveService, which fetches the ad into the cache. */
    private File fetchSplashAd() throws Exception {
        // The returned controller is discarded. Later launches go through AppDriver again, which
        // resets static state first.
        AppDriver.launch(false);
        AppDriver.idle(3500);
        runAdService();
        waitUntil(() -> !"".equals(SPUtils.get(app, "advName", "")));
        // The downloaded image's file name is stored under "advName" and the file lives in the
        // external cache directory.
        return new File(app.getExternalCacheDir(), (String) SPUtils.get(app, "advName", ""));
    }

    private void runAdService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DownloadAdveService.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is built and given
        // one start command with flags 0 and startId 1.
        Robolectric.buildService(DownloadAdveService.class, intent).create().startCommand(0, 1);
    }

    private static DialogFragment splash(MainActivity activity) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("splashFragment");
    }

    private static boolean splashShown(MainActivity activity) {
        return splash(activity) != null && splash(activity).isAdded();
    }

    /** No update dialog (CustomDialog / SingleButtonDialog) was shown. */
    private static void assertNoUpdateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The dialog's toString is used as the failure message so the unexpected dialog can be
            // identified.
            assertFalse(dialog.toString(), dialog instanceof CustomDialog || dialog instanceof SingleButtonDialog);
        }
    }

    /** Another backend data file: oldest allowed version, newest version and its force flag, splash ad delay. */
    private static void backendData(int oldest, int newest, String force, long adDelay) throws Exception {
        // Reads the default data file and overrides only these four values. Everything else is
        // served unchanged.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/backend/backend.json")
                .toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        data.getAsJsonObject("update").addProperty("oldest", oldest);
        data.getAsJsonObject("update").getAsJsonObject("newest").addProperty("v_no", newest);
        data.getAsJsonObject("update").getAsJsonObject("newest").addProperty("force", force);
        data.getAsJsonObject("adve").getAsJsonObject("ad").addProperty("ad_delay_time", adDelay);
        File file = File.createTempFile("backend", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // backend.data points at the temporary file, and tearDown clears it again.
        System.setProperty("backend.data", file.getPath());
    }

    /** Real time for the loopback HTTP threads, main-looper time for the callbacks; at most 5 s. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        assertTrue("waited 5 s", AppDriver.await(condition));
    }

    private static <T extends Dialog> T awaitDialog(Class<T> type) throws InterruptedException {
        // Looks only at the most recent dialog, unlike AppDriver.shown, which searches back for
        // the newest matching one.
        waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private Notification notification() {
        // The notification with id 0, or null once it has been cancelled.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // 100 ms of looper time lets the work posted by the click run before the test checks
        // results.
        AppDriver.idle(100);
    }
}
