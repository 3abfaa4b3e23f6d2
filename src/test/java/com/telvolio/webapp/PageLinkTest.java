/*
 * Drives the main screen's Browser through AppDriver.openLink with local, tel:, sms:,
 * external-scheme and web links, then checks what each link produces: a dialog, a toast, a started
 * activity or service, a permission request, a javascript: call back to the page, or a cache mode.
 * Each test begins with start(), which leaves the application's started-activity queue empty. The
 * @After hook clears the resource switches that some tests turn off.
 */
package com.telvolio.webapp;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.BottomSheetDialog;
import android.util.Base64;

import com.telvolio.kiujimw.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.dialog.ClearCacheDialog;
import com.telvolio.webapp.service.AudioPlayService;
import com.tencent.smtt.sdk.WebSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4 (local links) and the link rules of BrowserClient.shouldOverrideUrlLoading. */
@RunWith(RobolectricTestRunner.class)
public class PageLinkTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The main screen, storage granted (no start-up permission request pending). */
    private Browser start() {
        // Storage is granted first so start-up asks for no permission, and the only permission
        // request seen later is the one a link causes, as the qrcoder check needs.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Browser browser = AppDriver.browser(AppDriver.startMain());
        // Drains intents started during start-up, so the first getNextStartedActivity after a link
        // returns the link's intent and not one of these.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // started before the links
        }
        return browser;
    }

    @After
    public void buildsResources() {
        // VALUES is static, so entries a test puts in (download_file or isIntentExternal set to
        // false) would carry into later tests unless cleared here.
        SwitchedResources.VALUES.clear();
    }

    @Test
    public void localLinksOpenShareSheetClearCacheLoginAndScanner() {
        Browser browser = start();
        MainActivity activity = (MainActivity) browser.getContext();
        // openLink's result is asserted true where the app takes a link itself and false where the
        // link is left to the page to load.
        assertTrue(AppDriver.openLink(browser,
                "http://local/share?title=T&content=C&imageurl=&targetUrl=https%3A%2F%2Fm.example.com%2F"));
        assertNotNull(AppDriver.shown(BottomSheetDialog.class));

        assertTrue(AppDriver.openLink(browser, "http://local/cleanCache?"));
        // The clear-cache dialog is looked up after a short idle, and the further 1000 ms idle
        // lets it close on its own.
        AppDriver.idle(100);
        ClearCacheDialog cleaning = AppDriver.shown(ClearCacheDialog.class);
        assertNotNull(cleaning);
        AppDriver.idle(1000);
        assertFalse(cleaning.isShowing());

        assertTrue(AppDriver.openLink(browser, "http://local/login?platform=qq&callbackMethod=onLogin"));
        AppDriver.idle(100);
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());

        assertTrue(AppDriver.openLink(browser, "http://local/qrcoder?"));
        // start() granted only storage, so the scanner link has to ask the activity for the camera
        // permission.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void localLinksDialSmsPlayAudioAndPay() throws Exception {
        Browser browser = start();
        // Even with CALL_PHONE granted, the tel: link yields ACTION_DIAL, with the URI passed on
        // unchanged.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        assertTrue(AppDriver.openLink(browser, "tel:10086"));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:10086"), dial.getData());

        assertTrue(AppDriver.openLink(browser, "sms:10086"));
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The sms: scheme is rewritten to smsto: while the number stays the same, giving SENDTO
        // its target.
        assertEquals(Uri.parse("smsto:10086"), sms.getData());

        assertTrue(AppDriver.openLink(browser, "http://local/audio?operator=1&musicName=ring1"));
        Intent audio = shadowOf(app).getNextStartedService();
        assertEquals(AudioPlayService.class.getName(), audio.getComponent().getClassName());
        // The page's musicName value reaches the service as the rawName extra.
        assertEquals("ring1", audio.getStringExtra("rawName"));

        // NO_WRAP keeps the Base64 order free of line breaks, which would otherwise land inside
        // the link.
        String order = Base64.encodeToString("app_id=1&biz_content=x".getBytes("UTF-8"), Base64.NO_WRAP);
        assertTrue(AppDriver.openLink(browser, "http://local/pay?paytype=ALIPAY&forwardurl=" + order
                + "&callbackMethod=onPaid"));
        // The pay result comes back asynchronously, so the test waits for the callback before it
        // checks the exact argument; the callbackMethod value names the JavaScript function that
        // is called.
        assertTrue(AppDriver.await(() -> AppDriver.lastUrl(browser).startsWith("javascript:onPaid(")));
        assertEquals("javascript:onPaid('6001')", AppDriver.lastUrl(browser));
    }

    @Test
    public void openDownLoadFileLinkOpensTheFileOnlyWhenDownloadFileIsOff() {
        Browser browser = start();
        String link = "http://local/openDownLoadFile?url=https://m.example.com/a.pdf";
        assertTrue(AppDriver.openLink(browser, link));
        // With the switch left at its default, the link is taken but starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        SwitchedResources.VALUES.put(R.bool.download_file, false);
        assertTrue(AppDriver.openLink(browser, link));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The VIEW intent carries the whole local link, not the url parameter inside it.
        assertEquals(Uri.parse(link), view.getData());
    }

    @Test
    public void linkToTheOriginalUrlUsesTheCacheAndAnotherDoesNot() {
        Browser browser = start();
        // Both web links return false, so the page loads both of them; only the cache mode
        // differs, default for the start URL and no cache for the other.
        assertFalse(AppDriver.openLink(browser, "https://m.example.com/"));
        assertEquals(WebSettings.LOAD_DEFAULT, browser.getSettings().getCacheMode());
        assertFalse(AppDriver.openLink(browser, "https://m.example.com/other"));
        assertEquals(WebSettings.LOAD_NO_CACHE, browser.getSettings().getCacheMode());
    }

    @Test
    public void externalSchemeOpensItsAppOnlyWhenIntentExternalIsOn() {
        Browser browser = start();
        String link = "mqqwpa://im/chat?chat_type=wpa&uin=10000";
        ResolveInfo qq = new ResolveInfo();
        qq.activityInfo = new ActivityInfo();
        qq.activityInfo.packageName = "com.tencent.mobileqq";
        // Registers a resolver for this link's VIEW intent so that the package manager reports an
        // app that can open the external scheme.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), qq);
        assertTrue(AppDriver.openLink(browser, link));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(link), opened.getData());

        SwitchedResources.VALUES.put(R.bool.isIntentExternal, false);
        // With the switch off, the link is refused: false is returned, nothing starts and a toast
        // is shown.
        assertFalse(AppDriver.openLink(browser, link));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("您没有开通打开第三方软件的功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void localLinkNoHandlerTakesIsLeftToThePage() {
        Browser browser = start();
        // Counts are taken before the link so that dialogs and toasts from start-up don't count
        // against it.
        int dialogs = ShadowDialog.getShownDialogs().size();
        int toasts = ShadowToast.shownToastCount();
        assertFalse(AppDriver.openLink(browser, "http://local/unknown?x=1"));
        AppDriver.idle(100);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
