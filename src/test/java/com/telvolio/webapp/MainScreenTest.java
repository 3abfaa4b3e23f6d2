/*
 * Exercises the main activity's screens under Robolectric. Each test launches MainActivity through
 * AppDriver, as a first run or not, and advances the looper with idle. It then acts on views by
 * touch events, clicks, back presses, bridge calls or link loads, and checks fragments, dialogs,
 * popups, visibility, loaded URLs and started activities. Every launched controller is kept in
 * started and torn down after the test, along with clearing switched resource values. Two shadows,
 * applied to single tests through @Config, take away the external cache dir or replace
 * left_menu.json.
 */
package com.telvolio.webapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabWidget;
import android.widget.TextView;

import com.momo.zxing.activity.CaptureActivity;
import com.telvolio.kiujimw.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.dialog.ClearCacheDialog;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.fragment.LoadDialog;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;
import com.telvolio.webapp.views.MyDrawerLayout;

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
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import static com.telvolio.webapp.AppDriver.browser;
import static com.telvolio.webapp.AppDriver.callJs;
import static com.telvolio.webapp.AppDriver.fragment;
import static com.telvolio.webapp.AppDriver.idle;
import static com.telvolio.webapp.AppDriver.lastUrl;
import static com.telvolio.webapp.AppDriver.pageFinished;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** Main screen: splash, guide, tabs, drawer, about, bars, back and quit, copyright strip, back from settings. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Every controller a test launched, including AboutActivity and a second MainActivity.
     * destroyActivities runs pause, stop and destroy on each one in order.
     */
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    @After
    public void destroyActivities() {
        SwitchedResources.VALUES.clear();
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
    }

    /**
     * A start that is not a first run: it lets 3500 ms of queued start-up work run, then reports
     * the browser's page as finished so the loading state ends before the test acts.
     */
    private MainActivity start() {
        ActivityController<MainActivity> c = AppDriver.launch(false);
        started.add(c);
        idle(3500);
        pageFinished(browser(c.get()));
        return c.get();
    }

    /** The user's finger down, moved and up on a view. */
    private static void touch(View v, float fromX, float toX) {
        // Down at fromX, a move to toX, then up at toX, 20 ms apart at y 300. A 600 to 100 swipe
        // turns the guide pager, and 2 to 300 drags the drawer open from its edge.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
        idle(100);
    }

    private static void tap(View v) {
        // Down and up at (1, 1) with no movement, so the view sees a tap rather than a swipe.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(100);
    }

    /** The page follows a link that the engine navigates to itself, and finishes loading it. */
    private static void follow(Browser b, String url) {
        // openLink returning false means the app left the link to the engine. The engine's
        // navigation is then faked by pushing history entries.
        assertFalse(AppDriver.openLink(b, url));
        // When the history is empty, the current URL is pushed first so there is a page to go back
        // to. For example, from the start URL, following "/a" leaves two entries and one back
        // returns to the start URL.
        if (b.copyBackForwardList().getSize() == 0) {
            AppDriver.web(b).pushEntryToHistory(b.getUrl());
        }
        AppDriver.web(b).pushEntryToHistory(url);
        pageFinished(b);
    }

    private static boolean quitDialogShown() {
        // Scans every dialog shown in the test for a CustomDialog that is still showing and
        // carries the quit question.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CustomDialog && d.isShowing()
                    && "确定退出吗？".equals(((TextView) d.findViewById(R.id.tvDialogMessage)).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** A first run up to the guide's last page: splash for start_page_time, then the guide, swiped once. */
    private DialogFragment firstRunToGuide() {
        // Launched as a first run. At 2500 ms the splash shows and the guide is absent; by 5000 ms
        // the splash is gone and the guide shows. After the swipe, 1200 ms of idle lets the page
        // change settle.
        ActivityController<MainActivity> c = AppDriver.launch(true);
        started.add(c);
        FragmentManager fm = c.get().getFragmentManager();
        idle(2500);
        assertTrue(((DialogFragment) fm.findFragmentByTag("splashFragment")).getDialog().isShowing());
        assertNull(fm.findFragmentByTag("guideFragment"));
        idle(2500);
        assertNull(fm.findFragmentByTag("splashFragment"));
        DialogFragment guide = (DialogFragment) fm.findFragmentByTag("guideFragment");
        assertTrue(guide.getDialog().isShowing());
        touch(guide.getView().findViewById(R.id.banner_splash_pager), 600, 100);
        idle(1200);
        return guide;
    }

    // job 1
    @Test
    public void firstRunShowsSplashThenGuideWhoseLastButtonLeadsToTheMainScreen() {
        DialogFragment guide = firstRunToGuide();
        MainActivity a = (MainActivity) started.get(0).get();
        // The guide's last button closes it and shows the loading dialog, which stays up until the
        // page finishes.
        guide.getView().findViewById(R.id.btn_last_main).performClick();
        idle(100);
        assertNull(a.getFragmentManager().findFragmentByTag("guideFragment"));
        Dialog loading = AppDriver.shown(LoadDialog.class);
        assertNotNull(loading);
        View page = fragment(a).getView();
        assertEquals("首页", ((TextView) page.findViewById(R.id.navTitle)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivOpenLeft).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.share).getVisibility());
        assertEquals("https://m.example.com/", browser(a).getUrl());
        pageFinished(browser(a));
        assertFalse(loading.isShowing());
    }

    // a splash ad is stored, but its storage is not mounted, or there is no external storage at all
    @Test
    public void splashClosesWhenTheAdsStorageIsNotMounted() {
        // A stored ad name makes the start look for a splash ad; with the ad's storage not
        // mounted, the splash fragment is gone once start() returns.
        SPUtils.put(RuntimeEnvironment.getApplication(), "advName", "ad.png");
        assertNull(start().getFragmentManager().findFragmentByTag("splashFragment"));
    }

    @Test
    @Config(shadows = NoExternalStorage.class)
    public void splashClosesWithoutExternalStorage() {
        // The same check runs again with NoExternalStorage applied, so the external cache dir is
        // null.
        splashClosesWhenTheAdsStorageIsNotMounted();
    }

    @Implements(className = "android.app.ContextImpl")
    public static class NoExternalStorage extends ShadowContextImpl {
        @Implementation
        protected File getExternalCacheDir() {
            return null;
        }
    }

    @Test
    public void guideClosesWhenItsLastPageIsTouched() {
        DialogFragment guide = firstRunToGuide();
        MainActivity a = (MainActivity) started.get(0).get();
        // On the guide's last page a plain tap, not only the button, closes the guide.
        tap(guide.getView().findViewById(R.id.banner_splash_pager));
        assertNull(a.getFragmentManager().findFragmentByTag("guideFragment"));
    }

    // job 2, and a button tab against a URL tab
    @Test
    public void tabsShowTheirPagesReselectReloadsAndTheButtonTabPopsUpItsMenu() {
        MainActivity a = start();
        TabWidget tabs = (TabWidget) a.findViewById(android.R.id.tabs);
        // Tab 1 is a URL tab and loads its page. After following a link inside it, tapping the
        // same tab again reloads the tab's own URL.
        tap(tabs.getChildTabViewAt(1));
        assertEquals("tab1", fragment(a).getTag());
        Browser b = browser(a);
        assertEquals("https://m.example.com/find", b.getUrl());
        pageFinished(b);
        follow(b, "https://m.example.com/find/item");
        tap(tabs.getChildTabViewAt(1));
        assertEquals("https://m.example.com/find", lastUrl(b));

        // Tab 3 is a button tab: the shown fragment stays "tab1" and a popup with two menu items
        // opens. Picking item 1 loads its URL into the current browser and dismisses the popup.
        tap(tabs.getChildTabViewAt(3));
        assertEquals("tab1", fragment(a).getTag());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView items = (ListView) popup.getContentView().findViewById(R.id.lvActionMenus);
        assertEquals(2, items.getCount());
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        assertEquals("https://m.example.com/contact", lastUrl(b));
        assertFalse(popup.isShowing());
    }

    // job 12, and functionFlag dispatch with a URL item; job 13 from the drawer's "关于" item
    @Test
    public void drawerOpensByButtonJsAndSwipeAndItsRowsDoTheirWork() throws Exception {
        MainActivity a = start();
        Browser b = browser(a);
        MyDrawerLayout drawer = (MyDrawerLayout) a.findViewById(R.id.id_drawerLayout);
        View content = drawer.getChildAt(0);
        // Opening the drawer scales the content view to 0.8. Choosing a row closes the drawer and
        // brings the scale back to 1.
        fragment(a).getView().findViewById(R.id.ivOpenLeft).performClick();
        idle(100);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertEquals(0.8f, content.getScaleX(), 0.001f);
        View menu = a.findViewById(R.id.left_menu_content);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_icon).getVisibility());
        ListView rows = (ListView) menu.findViewById(R.id.listView);
        assertEquals(10, rows.getCount());
        // Row 9 carries a URL, so it is loaded into the current page.
        rows.performItemClick(rows.getAdapter().getView(9, null, rows), 9, 9);
        idle(100);
        assertEquals("https://m.example.com/help", lastUrl(b));
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(1f, content.getScaleX(), 0.001f);

        // controlLeftMenuLayout opens the drawer with "1" and closes it with "0". A swipe starting
        // at x 2 opens it again from the edge.
        callJs(b, "controlLeftMenuLayout", "1");
        idle(100);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        callJs(b, "controlLeftMenuLayout", "0");
        idle(100);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        touch(drawer, 2, 300);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        menu.findViewById(R.id.mLlClearCache).performClick();
        idle(100);
        assertNotNull(AppDriver.shown(ClearCacheDialog.class));
        // Row 8 shows the quit dialog, and the "关于" entry starts AboutActivity.
        rows.performItemClick(rows.getAdapter().getView(8, null, rows), 8, 8);
        assertTrue(quitDialogShown());
        menu.findViewById(R.id.mLlAbout).performClick();
        Intent about = shadowOf(a).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
    }

    // job 12 with a left_menu.json that leaves textNormalColor empty: the rows' text is white
    @Test
    @Config(shadows = EmptyMenuColour.class)
    public void drawerRowsAreWhiteWhenTheMenuColourIsEmpty() {
        // With an empty textNormalColor in left_menu.json, the row text falls back to white.
        ListView rows = (ListView) start().findViewById(R.id.left_menu_content).findViewById(R.id.listView);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(Color.WHITE, ((TextView) row.findViewById(R.id.text)).getCurrentTextColor());
    }

    @Implements(AssetManager.class)
    public static class EmptyMenuColour extends ShadowArscAssetManager14 {
        @RealObject
        private AssetManager assets;

        @Implementation
        protected InputStream open(String name) throws IOException {
            return !"left_menu.json".equals(name) ? reflector(Assets.class, assets).open(name) : new ByteArrayInputStream(
                    "{\"textNormalColor\":\"\",\"items\":[{\"style\":3,\"name\":\"关于\",\"functionFlag\":2}]}".getBytes("UTF-8"));
        }
    }

    @ForType(AssetManager.class)
    interface Assets {
        @Direct
        InputStream open(String name) throws IOException;
    }

    // job 13
    @Test
    public void aboutShowsTitleBackButtonAndVersion() {
        MainActivity a = start();
        ListView rows = (ListView) a.findViewById(R.id.left_menu_content).findViewById(R.id.listView);
        // Row 2 is the about row; AboutActivity is built from the intent MainActivity started and
        // set up fully.
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        ActivityController<AboutActivity> c = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(a).getNextStartedActivity()).setup();
        started.add(c);
        AboutActivity about = c.get();
        assertEquals("关于", ((TextView) about.findViewById(R.id.navTitle)).getText().toString());
        // The version line is " V", then Utils.longVersionName, then the inside_version_code
        // string.
        assertEquals(" V" + Utils.longVersionName(a) + a.getString(R.string.inside_version_code),
                ((TextView) about.findViewById(R.id.tv_code)).getText().toString());
        View back = about.findViewById(R.id.ivBack);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(about.isFinishing());
    }

    // job 14
    @Test
    public void jsHidesShowsAndTogglesBarsAndSetsAKeptOrientation() throws Exception {
        MainActivity a = start();
        Browser b = browser(a);
        View nav = fragment(a).getView().findViewById(R.id.navLayout);
        View tabBar = a.findViewById(android.R.id.tabhost);
        // "0" hides, "" toggles and "1" shows. Traced from visible, the flags give GONE, VISIBLE,
        // GONE, VISIBLE for both the navigator and the tab bar.
        String[] flags = {"0", "", "", "1"};
        int[] seen = {View.GONE, View.VISIBLE, View.GONE, View.VISIBLE};
        for (int i = 0; i < flags.length; i++) {
            callJs(b, "controlNavigatorLayout", flags[i]);
            callJs(b, "controlBottomTabLayout", flags[i]);
            idle(50);
            assertEquals(seen[i], nav.getVisibility());
            assertEquals(seen[i], tabBar.getVisibility());
        }
        // "2" sets landscape. A second launch starting in landscape shows the choice is kept
        // beyond the first activity.
        callJs(b, "setScreenOrientation", "2");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        ActivityController<MainActivity> again = AppDriver.launch(false);
        started.add(again);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, again.get().getRequestedOrientation());
    }

    // a switched-off JS control: only its toast
    @Test
    public void switchedOffJsControlOnlyToasts() throws Exception {
        MainActivity a = start();
        Browser b = browser(a);
        // The switch is turned off after start, so the bridge reads it at call time: only the
        // toast appears and the tab host stays visible.
        SwitchedResources.VALUES.put(R.bool.is_js_BottomTab, false);
        callJs(b, "controlBottomTabLayout", "0");
        idle(50);
        assertEquals("您没有开通此功能哦", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(android.R.id.tabhost).getVisibility());
    }

    // job 20
    @Test
    public void backGoesBackInThePageThenTwoBacksAtTheFirstPageAskToQuit() {
        MainActivity a = start();
        Browser b = browser(a);
        follow(b, "https://m.example.com/a");
        // The first back returns to the previous page in the history. At the first page, one back
        // only arms the quit check and the next back shows the quit dialog.
        a.onBackPressed();
        assertEquals("https://m.example.com/", b.getUrl());
        a.onBackPressed();
        assertFalse(quitDialogShown());
        a.onBackPressed();
        assertTrue(quitDialogShown());
    }

    @Test
    public void backsMoreThanTwoSecondsApartDoNotQuit() {
        MainActivity a = start();
        a.onBackPressed();
        // Backs 2100 ms apart do not quit, but a third back 1000 ms after the second does.
        idle(2100);
        a.onBackPressed();
        assertFalse(quitDialogShown());
        idle(1000);
        a.onBackPressed();
        assertTrue(quitDialogShown());
    }

    // job 23
    @Test
    public void copyrightStripShowsItsTitleAndOpensItsUrl() {
        MainActivity a = start();
        TextView strip = (TextView) a.findViewById(R.id.copyright);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(a.getString(R.string.copyrightTitle), strip.getText().toString());
        strip.performClick();
        assertEquals(a.getString(R.string.copyrightUrl), lastUrl(browser(a)));
    }

    /** The settings dialog's "去开启", the user grants in the settings screen and comes back. */
    private static void grantInSettings(MainActivity a, int requestCode, String permission) {
        // The positive button of the latest settings dialog starts the app-details screen for the
        // given request code. The permission is granted there, and the return comes as
        // RESULT_CANCELED with no data.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(requestCode, settings.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle(100);
    }

    /** Update-check requests logged once they stop coming (other tests' activities may also ask at the start). */
    private static int updateRequests() throws InterruptedException {
        // Polls the "json" log tag up to 30 times, 200 ms apart, counting messages that contain
        // "/update". It stops once the count is above zero and unchanged between two polls, so
        // counts 0, 1, 1 return 1.
        int n = 0;
        for (int i = 0, last = -1; i < 30 && (n == 0 || n != last); i++) {
            last = n;
            Thread.sleep(200);
            n = 0;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("json")) {
                n += item.msg.contains("/update") ? 1 : 0;
            }
        }
        return n;
    }

    // job 24
    @Test
    public void backFromSettingsAfterGrantingGoesOnWithTheWaitingRequest() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // With these four keys set to "1", each permission in this test goes straight to the
        // settings dialog that grantInSettings answers.
        for (String key : new String[]{"permission_storage_key", "permisson_phone_state", "permission_camera_key",
                "permission_location_ley"}) {
            SPUtils.put(app, key, "1");
        }
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.5);
        here.setLongitude(121.25);
        // The last known GPS fix is what getLocation reports once location is granted.
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MainActivity a = start();
        Browser b = browser(a);
        // Start-up logs at least one update request. After the log is cleared, coming back from
        // settings with storage granted (code 1200) logs exactly one more.
        assertTrue(updateRequests() > 0);
        ShadowLog.clear();
        grantInSettings(a, 1200, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(1, updateRequests());

        // Phone state returns from settings on code 1400 and location on 1300. Each waiting call
        // then answers its callback.
        callJs(b, "getDeviceIndentify", "devCb");
        grantInSettings(a, 1400, Manifest.permission.READ_PHONE_STATE);
        assertEquals("javascript:devCb('" + Utils.getIMEI(a) + "')", lastUrl(b));

        callJs(b, "getLocation", "locCb");
        grantInSettings(a, 1300, Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(lastUrl(b), lastUrl(b).startsWith("javascript:locCb('{") && lastUrl(b).contains("\"Latitude\":\"31.5\"")
                && lastUrl(b).contains("\"Longitude\":\"121.25\""));

        // The camera returns from settings on code 1100, after which the scan activity is started
        // for a result with code 1000.
        callJs(b, "qrcoderWithCallback", "0");
        grantInSettings(a, 1100, Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(1000, scan.requestCode);
    }
}
