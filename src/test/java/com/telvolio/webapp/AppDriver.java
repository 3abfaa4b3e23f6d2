package com.telvolio.webapp;

import android.os.Looper;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;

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

    /** Launches MainActivity; unless firstRun, this version has run before (no guide pages). */
    public static ActivityController<MainActivity> launch(boolean firstRun) {
        if (!firstRun) {
            SPUtils.put(RuntimeEnvironment.getApplication(), "isfirst", Utils.longVersionCode(RuntimeEnvironment.getApplication()));
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        LAUNCHED.add(controller);
        return controller;
    }

    private static final java.util.List<ActivityController<MainActivity>> LAUNCHED = new java.util.ArrayList<>();

    /** Destroys the activities launch() started and left alive (else they stay on EventBus and answer later tests). */
    public static void closeAll() {
        for (ActivityController<MainActivity> controller : LAUNCHED) {
            try {
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            } catch (RuntimeException e) {
                // an activity of an earlier test whose environment is gone: nothing more to close
            }
        }
        LAUNCHED.clear();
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
