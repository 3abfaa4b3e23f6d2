/*
 * Checks the web page screens under Robolectric: MainActivity's page lifecycle, long-press image
 * actions, the other-browser chooser, and the WebActivity and ThirdpartyActivity screens.
 * Lifecycle covers the JavaScript probes, loading dialog, error view, load-timeout dialog and SSL
 * errors. Page events are driven by calling the app's own WebViewClient and WebChromeClient, taken
 * from the browser's ShadowWebView, with the arguments a real load would pass. Results are read
 * from views, toasts, started or broadcast intents, content-resolver inserts and ShadowWebView's
 * reload and go-back counters. Resource switches go through SwitchedResources.VALUES and are
 * cleared after each test by clearSwitches. installBrowser registers browser packages with the
 * shadow PackageManager, and FileImageDecoder is attached only to the image-saving test.
 */
package com.telvolio.webapp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvolio.kiujimw.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.ThirdpartyActivity;
import com.telvolio.webapp.activity.ViewPagerActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.dialog.BrowserListDialog;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.fragment.LoadDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 (page lifecycle), 9 (long-press image), 11 (other browser) and 21 (WebActivity, ThirdpartyActivity). */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * Started-activity, broadcast and content-resolver checks all read from this application's
     * shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();


    @Test
    public void pageLifecycleShowsLoadingDialogAndBarsThenSendsTheProbesWhenFinished() {
        // The probes are loaded into the page once it finishes. The image-collecting script is
        // matched by substring because only part of its text is asserted.
        MainActivity activity = AppDriver.startMain();
        Browser browser = AppDriver.browser(activity);
        assertTrue(AppDriver.loadedUrls(browser).containsAll(Arrays.asList(
                "javascript:window.local_telvolio_obj.getDescription(descFunction())",
                "javascript:window.local_telvolio_obj.getCharset(charsetFunction())",
                "javascript:checkqrcodeFunction()", "javascript:appFinishiLoad()")));
        assertTrue(AppDriver.loadedUrls(browser).toString().contains("local_telvolio_obj.readImageUrl(objs[i].src)"));

        WebView view = (WebView) browser.getView();
        // Calling onPageStarted directly brings up the loading dialog and shows both bars. The
        // page title "Next" does not replace navTitle, which keeps the home label. Progress 100
        // and onPageFinished then close the dialog once the looper idles.
        AppDriver.web(browser).getWebViewClient().onPageStarted(view, "https://m.example.com/next", null);
        LoadDialog loading = AppDriver.shown(LoadDialog.class);
        assertNotNull(loading);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.tabs).getVisibility());
        AppDriver.web(browser).getWebChromeClient().onReceivedTitle(view, "Next");
        assertEquals("首页", text(activity.getWindow().getDecorView(), R.id.navTitle));
        AppDriver.web(browser).getWebChromeClient().onProgressChanged(view, 100);
        AppDriver.web(browser).getWebViewClient().onPageFinished(view, "https://m.example.com/next");
        AppDriver.idle(100);
        assertFalse(loading.isShowing());
    }

    @Test
    public void errorShowsTheErrorViewWhoseButtonReloadsAndPullToRefreshReloads() {
        MainActivity activity = AppDriver.startMain();
        Browser browser = AppDriver.browser(activity);
        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP. The error view appears and the browser
        // is made INVISIBLE rather than GONE.
        AppDriver.web(browser).getWebViewClient().onReceivedError((WebView) browser.getView(), -2, "net", browser.getUrl());
        View error = activity.findViewById(R.id.layoutError);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.INVISIBLE, browser.getVisibility());

        // The reload count is taken as a baseline because launch may already have reloaded. The
        // button and pull-to-refresh are then each checked for exactly one more reload.
        int reloads = AppDriver.web(browser).getReloadInvocations();
        activity.findViewById(R.id.imgReload).performClick();
        assertEquals(reloads + 1, AppDriver.web(browser).getReloadInvocations());
        AppDriver.pageFinished(browser);
        assertEquals(View.VISIBLE, browser.getVisibility());
        assertEquals(View.GONE, error.getVisibility());

        AppDriver.fragment(activity).onRefreshBegin(null);
        assertEquals(reloads + 2, AppDriver.web(browser).getReloadInvocations());
    }

    @Test
    public void loadTimeoutShowsDialogWhoseButtonReloads() throws Exception {
        MainActivity activity = AppDriver.startMain();
        Browser browser = AppDriver.browser(activity);
        // the watch thread counts real seconds up to loadingTime_70 (30): the test sets 2
        ReflectionHelpers.setField(AppDriver.fragment(activity), "loadingTime_70", 2);
        // Timeline with a 2 s limit: the first page starts, 1.5 s pass, and a second page starts.
        // At about 1.8 s after the first start no dialog has appeared yet, and await then waits
        // for the second page's watch to reach the limit.
        WebView view = (WebView) browser.getView();
        AppDriver.web(browser).getWebChromeClient().onProgressChanged(view, 10);
        AppDriver.web(browser).getWebViewClient().onPageStarted(view, "https://m.example.com/slow", null);
        Thread.sleep(1500);
        // another page starts before the time is up: its watch counts from 0
        AppDriver.web(browser).getWebViewClient().onPageStarted(view, "https://m.example.com/slow2", null);
        Thread.sleep(300);
        AppDriver.idle(100);
        assertFalse(timeoutShown());
        assertTrue(AppDriver.await(WebPageTest::timeoutShown));
        CustomDialog timeout = AppDriver.shown(CustomDialog.class);
        int reloads = AppDriver.web(browser).getReloadInvocations();
        // The right button reloads exactly once and dismisses the timeout dialog.
        timeout.findViewById(R.id.btnDialogRight).performClick();
        assertEquals(reloads + 1, AppDriver.web(browser).getReloadInvocations());
        assertFalse(timeout.isShowing());
    }

    @Test
    public void loadTimeoutWatchEndsWhenThePageIsDestroyed() throws Exception {
        // With a 1 s limit, sleeping 1.5 s after destroy would give a still-running watch time to
        // show its dialog; no dialog means destroy ended the watch.
        ActivityController<MainActivity> c = AppDriver.launch(false);
        AppDriver.idle(3500);
        Browser browser = AppDriver.browser(c.get());
        ReflectionHelpers.setField(AppDriver.fragment(c.get()), "loadingTime_70", 1);
        AppDriver.web(browser).getWebViewClient().onPageStarted((WebView) browser.getView(), browser.getUrl(), null);
        c.pause().stop().destroy();
        Thread.sleep(1500);
        AppDriver.idle(100);
        assertFalse(timeoutShown());
    }

    /**
     * Matches on the title text because other CustomDialogs can be showing. It is static so it can
     * be passed to AppDriver.await as a method reference.
     */
    private static boolean timeoutShown() {
        CustomDialog dialog = AppDriver.shown(CustomDialog.class);
        return dialog != null && "数据加载失败".equals(text(dialog, R.id.tvDialogTitle));
    }

    @Test
    public void sslErrorCancelsTheLoad() {
        Browser browser = AppDriver.browser(AppDriver.startMain());
        // answers[0] counts proceed() and answers[1] counts cancel(); the expected {0, 1} means
        // exactly one cancel and no proceed.
        final int[] answers = new int[2];
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers[0]++;
            }

            @Override
            public void cancel() {
                answers[1]++;
            }
        };
        SslError error = new SslError(SslError.SSL_EXPIRED, (SslCertificate) null, browser.getUrl());
        AppDriver.web(browser).getWebViewClient().onReceivedSslError((WebView) browser.getView(), handler, error);
        assertArrayEquals(new int[]{0, 1}, answers);
    }

    @Test
    @Config(shadows = WebPageTest.FileImageDecoder.class)
    public void longPressOnImageSeesThePagesImagesAndSavesItToTheGallery() throws Exception {
        // The decoded bytes are written to a temp file, and at the end they are compared byte for
        // byte with the file saved to the gallery.
        Browser browser = AppDriver.browser(AppDriver.startMain());
        File image = File.createTempFile("page", ".png");
        byte[] png = java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        Files.write(image.toPath(), png);
        // The two readImageUrl calls register the page's images in order, so long-pressing the
        // second image should open the viewer at index 1 with both URLs listed.
        AppDriver.callJs(browser, "readImageUrl", "https://m.example.com/a.png");
        AppDriver.callJs(browser, "readImageUrl", image.toURI().toString());
        AppDriver.longPressImage(browser, image.toURI().toString()).findViewById(R.id.seeImage).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList("https://m.example.com/a.png", image.toURI().toString()),
                intent.getBundleExtra("bundle").getStringArrayList("list_image"));
        assertEquals(1, intent.getBundleExtra("bundle").getInt("index"));
        // Building ViewPagerActivity from the captured Intent checks that the viewer can start
        // from exactly what the app sent.
        Robolectric.buildActivity(ViewPagerActivity.class, intent).setup();

        // Saving runs off the main thread, hence the await. The toast ends with the saved path,
        // and the last broadcast must ask the media scanner to scan that same file.
        AppDriver.longPressImage(browser, image.toURI().toString()).findViewById(R.id.saveImage).performClick();
        assertTrue(AppDriver.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片路径：")));
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("图片路径：".length()));
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
    }

    @Test
    public void otherBrowserChooserOpensTheUrlInTheChosenBrowser() throws Exception {
        // The chooser dialog is reached through its fragment tag. Pressing OK with no row selected
        // only toasts and leaves the dialog open.
        installBrowser("first");
        installBrowser("second");
        MainActivity activity = AppDriver.startMain();
        AppDriver.callJs(AppDriver.browser(activity), "awakeOtherWebview", "https://m.example.com/out");
        AppDriver.idle(100);
        Dialog chooser = ((BrowserListDialog) activity.getFragmentManager().findFragmentByTag("browserListDialog")).getDialog();
        RecyclerView list = (RecyclerView) chooser.findViewById(R.id.rvBrowerList);
        assertEquals(2, list.getChildCount());
        chooser.findViewById(R.id.btnOk).performClick();
        assertEquals("请选择浏览器", ShadowToast.getTextOfLatestToast());
        assertTrue(chooser.isShowing());

        list.getChildAt(1).performClick();
        chooser.findViewById(R.id.btnOk).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://m.example.com/out"), opened.getData());
        // Rows can come in any order, so the expected package is built from the clicked row's
        // label. For label "second" that gives com.example.second, with its VIEW activity
        // com.example.second.Main and not the launcher's .Start.
        String chosen = "com.example." + text(list.getChildAt(1), R.id.tvAppName);
        assertEquals(new ComponentName(chosen, chosen + ".Main"), opened.getComponent());
        AppDriver.idle(100);
        assertFalse(chooser.isShowing());

        SwitchedResources.VALUES.put(R.string.appoint_browser, "0"); // the first browser found opens the page
        // Even with an empty URL, the app starts a browser activity directly, with no chooser in
        // between.
        AppDriver.callJs(AppDriver.browser(activity), "awakeOtherWebview", "");
        assertTrue(shadowOf(app).getNextStartedActivity().getComponent().getClassName().endsWith(".Main"));
    }

    @After
    public void clearSwitches() {
        SwitchedResources.VALUES.clear();
    }

    @Test
    public void webActivityShowsThePageTitleErrorViewAndGoesBackToMain() throws Exception {
        // The extras give the page URL and the title shown in navTitle.
        AppDriver.freshProcess();
        Intent intent = new Intent(app, WebActivity.class)
                .putExtra("url", "https://m.example.com/ad").putExtra("titleText", "广告");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        Browser browser = (Browser) activity.findViewById(R.id.browser);
        assertEquals("https://m.example.com/ad", browser.getUrl());
        assertEquals("广告", text(activity.getWindow().getDecorView(), R.id.navTitle));

        // After the shared error-view checks, the same readImageUrl and long-press flow as in
        // MainActivity should give index 1 for the second image. The back button finishes this
        // screen and starts MainActivity.
        errorViewShowsOnEachErrorReloadsAndHides(activity, browser);
        AppDriver.callJs(browser, "readImageUrl", "https://m.example.com/a.png");
        AppDriver.callJs(browser, "readImageUrl", "https://m.example.com/b.png");
        AppDriver.longPressImage(browser, "https://m.example.com/b.png").findViewById(R.id.seeImage).performClick();
        assertEquals(1, shadowOf(app).getNextStartedActivity().getBundleExtra("bundle").getInt("index"));

        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thirdpartyActivityToolbarAndErrorViewReloadAndClose() {
        // Two history entries are pushed before pageFinished, so the toolbar can enable back and
        // disable forward while the current entry is the last one. The counters begin at 0 for
        // this new WebView, so one back click and one refresh click each read as 1.
        Intent intent = new Intent(app, ThirdpartyActivity.class).putExtra("url", "https://partner.example.com/");
        ThirdpartyActivity activity = Robolectric.buildActivity(ThirdpartyActivity.class, intent).setup().get();
        Browser browser = (Browser) activity.findViewById(R.id.browser);
        assertEquals("https://partner.example.com/", browser.getUrl());
        ShadowWebView web = AppDriver.web(browser);
        web.pushEntryToHistory("https://partner.example.com/");
        web.pushEntryToHistory("https://partner.example.com/2");
        AppDriver.pageFinished(browser);
        assertTrue(activity.findViewById(R.id.img_pre).isEnabled());
        assertFalse(activity.findViewById(R.id.img_next).isEnabled());
        activity.findViewById(R.id.img_pre).performClick();
        assertEquals(1, web.getGoBackInvocations());
        activity.findViewById(R.id.img_refresh).performClick();
        assertEquals(1, web.getReloadInvocations());
        errorViewShowsOnEachErrorReloadsAndHides(activity, browser);
        activity.findViewById(R.id.img_close).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Job 21's error view: every load error shows it, its button reloads, the page finishing hides it. */
    private static void errorViewShowsOnEachErrorReloadsAndHides(Activity activity, Browser browser) {
        // Runs twice to show the error view returns on every error, not just the first. isShown
        // also requires every ancestor to be visible. Each round expects exactly one more reload
        // than the baseline.
        int reloads = AppDriver.web(browser).getReloadInvocations();
        for (int i = 1; i <= 2; i++) {
            AppDriver.web(browser).getWebViewClient().onReceivedError((WebView) browser.getView(), -2, "net", browser.getUrl());
            View reload = activity.findViewById(R.id.imgReload);
            assertTrue(reload.isShown());
            reload.performClick();
            assertEquals(reloads + i, AppDriver.web(browser).getReloadInvocations());
            AppDriver.pageFinished(browser);
            assertEquals(View.VISIBLE, browser.getVisibility());
            assertFalse(reload.isShown());
        }
    }

    /** A browser app "com.example.<name>" (label <name>) whose activity Main views http URLs; Start launches it. */
    private void installBrowser(String name) {
        // nonLocalizedLabel sets the name the chooser row shows. Main gets a VIEW filter with
        // BROWSABLE and DEFAULT for http and https. Start gets MAIN with LAUNCHER. Each activity
        // is registered with addActivityIfNotPresent before its filter is added.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example." + name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = name;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        view.addDataScheme("https");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, view);
        ComponentName start = new ComponentName(info.packageName, info.packageName + ".Start");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(start);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(start, launcher);
    }

    /**
     * Accepts a Dialog or a View as the search root. Any other root type, or an id that is not a
     * TextView, throws ClassCastException, and an id that isn't found gives a
     * NullPointerException.
     */
    static String text(Object root, int id) {
        View view = root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * Robolectric's LEGACY ImageDecoder lacks SDK 35's file-descriptor entry that MediaStore.insertImage uses (and
     * NATIVE graphics has no Linux Arm build): hands it to the entry it has.
     */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        /**
         * length and animated are not passed on. The decoder reads the descriptor through an input
         * stream until it ends, using a 4096-byte scratch buffer.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source src) {
            return ImageDecoder_nCreateInputStream(new java.io.FileInputStream(fd), new byte[4096], src);
        }
    }
}
