package com.telvolio.webapp;

import android.os.Looper;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.manage.LoginManage;
import com.telvolio.webapp.manage.ScreenManager;
import com.telvolio.webapp.manage.ShareManage;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as Android and the page would: launches MainActivity, lets time pass on the main looper,
 * and plays the page's part through the WebView callbacks, its links and the local_telvolio_obj bridge.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** Launches MainActivity in a fresh process; unless firstRun, this version has run before (no guide pages). */
    public static ActivityController<MainActivity> launch(boolean firstRun) {
        freshProcess();
        if (!firstRun) {
            SPUtils.put(RuntimeEnvironment.getApplication(), "isfirst", Utils.longVersionCode(RuntimeEnvironment.getApplication()));
        }
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Robolectric keeps the app's static state from test to test; a new process would start without it
     * (no EventBus subscribers, singletons or flags left by earlier activities).
     */
    public static void freshProcess() {
        try {
            setStatic(EventBus.class, "defaultInstance", null);
            setStatic(ShareManage.class, "mInstance", null);
            setStatic(LoginManage.class, "mInstance", null);
            setStatic(ScreenManager.class, "instance", null);
            setStatic(Utils.class, "lastFilterTime", 0L);
            setStatic(OverrideUrlUtils.class, "dialog", null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        MainActivity.jsCallbackMethod = null;
        Constants.QRCODE_TYPE = 1;
        Constants.controlQRCodeResult = "1";
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The main screen after the splash, its default page loaded. */
    public static MainActivity startMain() {
        MainActivity activity = launch(false).get();
        idle(3500);
        pageFinished(browser(activity));
        return activity;
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static WebFragment fragment(MainActivity activity) {
        return (WebFragment) activity.getCurrentFragment();
    }

    public static Browser browser(MainActivity activity) {
        return fragment(activity).getBrowser();
    }

    public static PageWebViewShadow web(Browser browser) {
        return (PageWebViewShadow) shadowOf((android.webkit.WebView) browser.getView());
    }

    /** The page's engine reports the current URL started and finished loading. */
    public static void pageFinished(Browser browser) {
        String url = browser.getUrl();
        android.webkit.WebView view = (android.webkit.WebView) browser.getView();
        web(browser).getWebViewClient().onPageStarted(view, url, null);
        web(browser).getWebChromeClient().onProgressChanged(view, 100);
        web(browser).getWebViewClient().onPageFinished(view, url);
        idle(100);
    }

    /** The page follows a link: true when the app took it. */
    public static boolean openLink(Browser browser, String url) {
        return web(browser).getWebViewClient().shouldOverrideUrlLoading((android.webkit.WebView) browser.getView(), url);
    }

    /** The page calls window.local_telvolio_obj.method(args...). */
    public static Object callJs(Browser browser, String method, String... args) throws Exception {
        Object bridge = web(browser).getJavascriptInterface("local_telvolio_obj");
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        java.lang.reflect.Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        return m.invoke(bridge, (Object[]) args);
    }

    public static String lastUrl(Browser browser) {
        return web(browser).getLastLoadedUrl();
    }

    /** Every URL the app loaded into the page, javascript: calls included, oldest first. */
    public static java.util.List<String> loadedUrls(Browser browser) {
        return web(browser).loaded;
    }
}
