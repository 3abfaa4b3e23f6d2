/*
 * Drives the app under Robolectric and checks what the page's bridge calls and local audio links
 * do. Each test starts MainActivity through AppDriver, then invokes a bridge method with callJs or
 * follows a link with openLink, and advances the looper with idle. It then reads back the
 * browser's last loaded URL, its public fields, the clipboard, the "jpush" preferences, toasts,
 * dialogs or started services. setUp gives every media source a fixed length and records each
 * MediaPlayer as it is created, so audio tests can inspect both the current player and earlier
 * ones. The permission tests share one helper that walks a refuse, grant, then settings sequence.
 */
package com.telvolio.webapp;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.telvolio.kiujimw.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.service.AudioPlayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static com.telvolio.webapp.AppDriver.browser;
import static com.telvolio.webapp.AppDriver.callJs;
import static com.telvolio.webapp.AppDriver.idle;
import static com.telvolio.webapp.AppDriver.lastUrl;
import static com.telvolio.webapp.AppDriver.loadedUrls;
import static com.telvolio.webapp.AppDriver.openLink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10, 15, 16 and 17: the page's local_telvolio_obj calls and audio links, and the checks they make. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    /**
     * deviceHasImei hands this value to the telephony shadow, and the tests expect it back
     * verbatim inside the page's callback URL.
     */
    private static final String IMEI = "860000000000017";

    /**
     * Robolectric's application for the current test, set again in every setUp; used for system
     * services, the cache dir and shared preferences.
     */
    private Application app;
    /**
     * Every MediaPlayer created during the test, in creation order. player() reads the newest one,
     * and index 0 is the first one ever created.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    /**
     * Set only by startAudioService; it stays null when a test never starts the service, which is
     * why tearDown checks it before destroying.
     */
    private ServiceController<AudioPlayService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // MediaInfo(1000, 0) gives every source a 1000 ms length and no prepare delay, so
        // completion fires 1000 ms after play starts; loopingGoesOnThroughCustomerRingtones relies
        // on this by idling 1100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        // The listener fills players as the app creates MediaPlayer instances, because the test
        // has no other handle on the players the service builds.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
    }

    @After
    public void tearDown() {
        // Tests switch features on or off before or after starting the activity; clearing the map
        // keeps one test's switches from reaching the next.
        SwitchedResources.VALUES.clear();
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * Reads the text of the first item of the primary clip, so it must only be called after
     * something was copied; with an empty clipboard getPrimaryClip() has nothing to index.
     */
    private String clip() {
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * The app stores the push alias under "alias" and the tags as a string set under "tags" in
     * this private preferences file.
     */
    private android.content.SharedPreferences jpush() {
        return app.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    /**
     * The most recently created player; it throws if no player was created yet.
     */
    private MediaPlayer player() {
        return players.get(players.size() - 1);
    }

    /** Android starts the service the page's link asked for. */
    private AudioPlayService startAudioService() {
        // The link only asks Android to start the service, and Robolectric records that intent
        // instead of running the service. The test therefore checks the target class and then
        // builds the service itself from the same intent.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(AudioPlayService.class.getName(), intent.getComponent().getClassName());
        // Delivers one start command with flags 0 and startId 1. Later calls in a test use the
        // next start id, as systemRingtonePlaysLoopingWhenConfigured does with 2.
        service = Robolectric.buildService(AudioPlayService.class, intent).create().startCommand(0, 1);
        return service.get();
    }

    private void deviceHasImei() {
        // Gives the telephony shadow a device id. getDeviceIndentify then answers with it,
        // provided READ_PHONE_STATE is granted.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(IMEI);
    }

    private void deviceAt(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        // simulateLocation pushes the fix to the shadow LocationManager; the fix carries the
        // current clock as its time.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    // ---- job 10 ----

    @Test
    public void cleanCacheShowsDialogEmptiesCachesThenCloses() throws Exception {
        MainActivity activity = AppDriver.startMain();
        // A file inside a subfolder of the cache dir, backdated by 3600000 ms (one hour), shows
        // that clearing also removes nested and older files.
        File stale = new File(app.getCacheDir(), "page/old.css");
        stale.getParentFile().mkdirs();
        assertTrue(stale.createNewFile());
        stale.setLastModified(System.currentTimeMillis() - 3600000);

        callJs(browser(activity), "cleanCache");
        // After 10 ms the loading dialog is up, the WebView's cache has been cleared and the file
        // is gone; the dialog only closes after a further 1000 ms of idle time.
        idle(10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("正在清理，请稍后...", ((TextView) dialog.findViewById(R.id.load_text)).getText().toString());
        assertTrue(AppDriver.web(browser(activity)).wasClearCacheCalled());
        assertFalse(stale.exists());
        idle(1000);
        assertFalse(dialog.isShowing());
    }

    // ---- job 15 ----

    @Test
    public void deviceIdPushAliasTagsAndLocationReachThePage() throws Exception {
        // Both permissions are granted before the activity starts, so no permission screen
        // interrupts the calls below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        deviceHasImei();
        deviceAt(31.23, 121.47);
        MainActivity activity = AppDriver.startMain();
        Browser browser = browser(activity);

        // The argument is the page's callback name; the answer comes back as a loaded URL of the
        // form javascript:name('value').
        callJs(browser, "getDeviceIndentify", "onImei");
        idle(10);
        assertEquals("javascript:onImei('" + IMEI + "')", lastUrl(browser));

        // registerPush takes only the alias and gives no callback. registerPushTag takes JSON with
        // a tag array and callbackMethod, and answers '0' once both tags are accepted and stored.
        callJs(browser, "registerPush", "user_42");
        callJs(browser, "registerPushTag", "{\"tag\":[\"vip\",\"shanghai\"],\"callbackMethod\":\"onTags\"}");
        idle(10);
        assertEquals("javascript:onTags('0')", lastUrl(browser));
        assertEquals("user_42", jpush().getString("alias", null));
        assertEquals(new HashSet<String>(Arrays.asList("vip", "shanghai")), jpush().getStringSet("tags", null));

        // The location answer is a JSON object passed as a string, with Latitude and Longitude as
        // string values taken from the fix set by deviceAt.
        callJs(browser, "getLocation", "onLoc");
        idle(10);
        String js = lastUrl(browser);
        assertTrue(js, js.startsWith("javascript:onLoc('{") && js.contains("\"Latitude\":\"31.23\"")
                && js.contains("\"Longitude\":\"121.47\""));
    }

    // ---- job 16 ----

    @Test
    public void clipboardBuildAndPageProbesAreKept() throws Exception {
        MainActivity activity = AppDriver.startMain();
        Browser browser = browser(activity);
        // The load count before the calls. Comparing it at the end proves that none of the probe
        // calls made the browser navigate.
        int loaded = loadedUrls(browser).size();

        // clipboardManager copies the current page URL, which right after start is the default
        // start URL.
        callJs(browser, "clipboardManager");
        idle(10);
        assertEquals("https://m.example.com/", clip());
        callJs(browser, "copyText", "订单号 A-1");
        idle(10);
        assertEquals("订单号 A-1", clip());

        // getBuild is the only call here whose result is read straight from callJs's return value.
        assertEquals("1", callJs(browser, "getBuild"));
        // readImageUrl, hasQRCodeCallback, getDescription and getCharset each set a public field
        // on the Browser that is checked below. openDownLoadFile and downloadFile must neither
        // load a page nor show a toast.
        callJs(browser, "readImageUrl", "https://m.example.com/a.png");
        callJs(browser, "hasQRCodeCallback");
        callJs(browser, "getDescription", "商城首页");
        callJs(browser, "getCharset", "gbk");
        callJs(browser, "scrollTopOffset", "120");
        callJs(browser, "openDownLoadFile");
        callJs(browser, "downloadFile", "https://m.example.com/f.zip");
        idle(10);
        assertEquals(Collections.singletonList("https://m.example.com/a.png"), browser.listimg);
        assertTrue(browser.isQRCodeJSCallbakc);
        assertEquals("商城首页", browser.description);
        assertEquals("gbk", browser.charset);
        assertEquals(loaded, loadedUrls(browser).size());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void charsetIsTakenFromContentTypeAndDefaultsToUtf8() throws Exception {
        Browser browser = browser(AppDriver.startMain());
        // The charset is cut out of a content-type value, so "text/html; charset=gb2312" gives
        // "gb2312". An empty value gives "utf-8".
        callJs(browser, "getCharset", "text/html; charset=gb2312");
        assertEquals("gb2312", browser.charset);
        callJs(browser, "getCharset", "");
        assertEquals("utf-8", browser.charset);
    }

    // ---- job 17 ----

    @Test
    public void audioLinkPlaysRawFilePausesResumesAndStops() {
        Browser browser = browser(AppDriver.startMain());
        // operator=1 asks for play and musicName picks a raw resource. openLink returning true
        // means the app handled the link itself.
        assertTrue(openLink(browser, "http://local/audio?operator=1&musicName=ring1"));
        AudioPlayService audio = startAudioService();
        MediaPlayer playing = player();
        assertEquals(R.raw.ring1, shadowOf(playing).getSourceResId());
        assertTrue(playing.isPlaying());
        // The first player created is already released (END), so the one playing is a later
        // instance created while the service started.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        // operator=2 pauses the same player without releasing it.
        assertTrue(openLink(browser, "http://local/audio?operator=2"));
        assertFalse(playing.isPlaying());

        // the service is running now: a play link resumes the same player
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // Robolectric's ActivityManager lists no running services by default. Listing
        // AudioPlayService makes the next play link resume the existing player instead of starting
        // the service again, which the null next-started-service check confirms.
        running.service = new ComponentName(app, AudioPlayService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        assertTrue(openLink(browser, "http://local/audio?operator=1&musicName=ring1"));
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(playing.isPlaying());

        // operator=3 stops the player and makes the service stop itself.
        assertTrue(openLink(browser, "http://local/audio?operator=3"));
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(playing).getState());
        assertTrue(shadowOf(audio).isStoppedBySelf());
    }

    @Test
    public void systemRingtonePlaysLoopingWhenConfigured() {
        // With R.bool.is_system switched on, a play link without musicName plays the system's
        // default ringtone URI instead of a raw file.
        SwitchedResources.VALUES.put(R.bool.is_system, true);
        Browser browser = browser(AppDriver.startMain());
        assertTrue(openLink(browser, "http://local/audio?operator=1&isLooping=true"));
        startAudioService();
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), shadowOf(player()).getSourceUri());
        assertTrue(player().isLooping());
        assertTrue(player().isPlaying());
        // started again while playing: the player before is released
        service.startCommand(0, 2);
        // The second start command released the previous player (index 0 now END) and created a
        // new one that plays.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(player().isPlaying());
    }

    @Test
    public void loopingGoesOnThroughCustomerRingtones() {
        Browser browser = browser(AppDriver.startMain());
        // ring2 is played with looping on. Because each source lasts 1000 ms (see setUp), idling
        // 1100 ms passes its completion.
        assertTrue(openLink(browser, "http://local/audio?operator=1&musicName=ring2&isLooping=true"));
        AudioPlayService audio = startAudioService();
        assertEquals(R.raw.ring2, shadowOf(player()).getSourceResId());
        idle(1100);
        // players.size() - 2 is the ring2 player, released after it completed. The newest player
        // carries on with ring1, and the service keeps running.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 2)).getState());
        assertEquals(R.raw.ring1, shadowOf(player()).getSourceResId());
        assertTrue(player().isPlaying());
        assertFalse(shadowOf(audio).isStoppedBySelf());
    }

    @Test
    public void musicNameNotInCustomerRingtonesIsRefused() {
        Browser browser = browser(AppDriver.startMain());
        // ring3 is not among the accepted raw ringtones, so the app only shows the toast and never
        // asks for the service.
        assertTrue(openLink(browser, "http://local/audio?operator=1&musicName=ring3"));
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    // ---- permissions (job 15, results 130/140 and settings returns 1300/1400) ----

    @Test
    public void phoneStateIsAskedThenSettingsDialogOnceRefusedForGood() throws Exception {
        deviceHasImei();
        // For phone state the permission request uses code 140 and the return from the settings
        // screen uses code 1400.
        List<String> answers = askRefuseGrantThenSettings("getDeviceIndentify", Manifest.permission.READ_PHONE_STATE,
                140, 1400, "需要您开启电话权限!");
        // The first ask was refused, so no first callback was loaded and the last URL is whatever
        // the page had loaded before.
        assertFalse(answers.get(0).startsWith("javascript:first"));
        assertEquals("javascript:second('" + IMEI + "')", answers.get(1));
        assertEquals("javascript:third('" + IMEI + "')", answers.get(2));
    }

    @Test
    public void locationIsAskedThenSettingsDialogOnceRefusedForGood() throws Exception {
        deviceAt(22.54, 114.06);
        // For location the permission request uses code 130 and the return from the settings
        // screen uses code 1300.
        List<String> answers = askRefuseGrantThenSettings("getLocation", Manifest.permission.ACCESS_FINE_LOCATION,
                130, 1300, "需要您开启定位权限!");
        assertFalse(answers.get(0).startsWith("javascript:first"));
        assertTrue(answers.get(1), answers.get(1).startsWith("javascript:second('{") && answers.get(1).contains("\"Latitude\":\"22.54\""));
        assertTrue(answers.get(2), answers.get(2).startsWith("javascript:third('{") && answers.get(2).contains("\"Longitude\":\"114.06\""));
    }

    /**
     * The page calls method three times: the first ask is refused; refused once (rationale shown) it is asked again
     * and granted (result request); refused for good, the settings dialog, whose return (settingsRequest) goes on.
     * Gives the page's last loaded URL after each.
     */
    private List<String> askRefuseGrantThenSettings(String method, String permission, int request, int settingsRequest,
                                                    String message) throws Exception {
        // Without storage granted up front, the activity's own storage request could be the next
        // started activity-for-result and the request-code checks below would read it instead.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE); // no storage request pending
        MainActivity activity = AppDriver.startMain();
        Browser browser = browser(activity);
        ShadowActivity screen = shadowOf(activity);
        String[] asked = {permission};
        List<String> answers = new ArrayList<String>();

        callJs(browser, method, "first");
        // -1 is PERMISSION_DENIED, so the first call ends with no answer to the page.
        answerPermission(screen, request, asked, -1);
        answers.add(lastUrl(browser));

        // With a rationale to show, the app asks the system again instead of sending the user to
        // settings; this time the answer is 0, so the "second" callback is loaded.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        callJs(browser, method, "second");
        answerPermission(screen, request, asked, 0);
        answers.add(lastUrl(browser));

        // The permission is denied and shows no rationale, which the app treats as refused for
        // good, so the third call raises the settings dialog instead of a request.
        shadowOf(app).denyPermissions(asked);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        callJs(browser, method, "third");
        settingsDialog(message, settingsRequest, screen, asked);
        answers.add(lastUrl(browser));
        return answers;
    }

    /** The system's permission screen answers the request the app made. */
    private void answerPermission(ShadowActivity screen, int request, String[] permission, int result) {
        // Robolectric records requestPermissions as a start-for-result; the request code tells
        // which permission flow asked.
        ShadowActivity.IntentForResult asked = screen.getNextStartedActivityForResult();
        assertEquals(request, asked.requestCode);
        // 0 is PERMISSION_GRANTED. The shadow grant is set before the result arrives, so a
        // permission check made while handling the result already sees it as granted.
        if (result == 0) {
            shadowOf(app).grantPermissions(permission);
        }
        // The result Intent carries the names and results under the extra keys the system's
        // permission screen uses, so the activity's result handling treats it as a real answer.
        screen.receiveResult(asked.intent, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permission)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        idle(10);
    }

    /** The dialog says what to turn on; "去开启" opens the app's settings, where the user grants it and comes back. */
    private void settingsDialog(String message, int request, ShadowActivity screen, String[] permission) {
        // The settings dialog is the latest AlertDialog; its message names the permission to turn
        // on.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        ShadowActivity.IntentForResult settings = screen.getNextStartedActivityForResult();
        assertEquals(request, settings.requestCode);
        // The positive button starts the app-details settings screen for a result under the
        // settings request code.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        shadowOf(app).grantPermissions(permission);
        // The settings screen returns RESULT_CANCELED with no data, so the app must check the
        // permission again rather than rely on the result code; the grant just before this is what
        // lets the waiting call go on.
        screen.receiveResult(settings.intent, android.app.Activity.RESULT_CANCELED, null);
        idle(10);
    }

    // ---- checks ----

    @Test
    public void switchedOffFeaturesToastAndDoNothing() throws Exception {
        // Five features are switched off before the activity starts.
        for (int off : new int[]{R.bool.is_imei, R.bool.is_tag_push, R.bool.is_clear_cache, R.bool.is_music, R.bool.is_location}) {
            SwitchedResources.VALUES.put(off, false);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = AppDriver.startMain();
        Browser browser = browser(activity);
        int loaded = loadedUrls(browser).size();

        callJs(browser, "getDeviceIndentify", "onImei");
        // Each switched-off entry point answers with its own toast text.
        assertEquals("您没有开通此功能哦", ShadowToast.getTextOfLatestToast());
        callJs(browser, "registerPushTag", "{\"tag\":[\"vip\"],\"callbackMethod\":\"onTags\"}");
        assertEquals("您没有开通此功能！", ShadowToast.getTextOfLatestToast());
        assertTrue(openLink(browser, "http://local/audio?operator=1&musicName=ring1"));
        assertEquals("未开通音乐播放功能哦!", ShadowToast.getTextOfLatestToast());
        assertTrue(openLink(browser, "http://local/cleanCache?"));
        assertEquals("您没有开通此功能哦", ShadowToast.getTextOfLatestToast());
        // A switched-off getLocation shows no toast. The toast count is therefore captured here
        // and compared after the call instead of reading the latest toast.
        int toasts = ShadowToast.shownToastCount();
        callJs(browser, "getLocation", "onLoc");
        idle(100);
        assertEquals(toasts, ShadowToast.shownToastCount());
        // None of the switched-off calls loaded a page or asked for a service.
        assertEquals(loaded, loadedUrls(browser).size());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void tagsNeedOneTagAndACallbackAndABadTagAnswersOne() throws Exception {
        Browser browser = browser(AppDriver.startMain());
        // An empty tag array, a missing callbackMethod and truncated JSON are each refused with a
        // toast and never reach a page callback.
        callJs(browser, "registerPushTag", "{\"tag\":[],\"callbackMethod\":\"onTags\"}");
        assertEquals("至少添加一个Tag", ShadowToast.getTextOfLatestToast());
        callJs(browser, "registerPushTag", "{\"tag\":[\"vip\"]}");
        assertEquals("请添加回调方法", ShadowToast.getTextOfLatestToast());
        callJs(browser, "registerPushTag", "{\"tag\":[\"vip\"");
        assertEquals("数据格式错误", ShadowToast.getTextOfLatestToast());
        idle(10);
        assertFalse(lastUrl(browser).startsWith("javascript:onTags"));

        // A tag containing a space is rejected: the callback gets '1' and no tag set is stored.
        callJs(browser, "registerPushTag", "{\"tag\":[\"vip club\"],\"callbackMethod\":\"onTags\"}");
        idle(10);
        assertEquals("javascript:onTags('1')", lastUrl(browser));
        assertNull(jpush().getStringSet("tags", null));
    }
}
