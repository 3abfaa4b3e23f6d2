package com.telvolio.webapp;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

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
            // Stores the current version code under "isfirst", so MainActivity sees this version
            // as already run and skips the guide pages.
            SPUtils.put(RuntimeEnvironment.getApplication(), "isfirst", Utils.longVersionCode(RuntimeEnvironment.getApplication()));
        }
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Robolectric keeps the app's static state from test to test; a new process would start without it
     * (no EventBus subscribers, singletons or flags left by earlier activities).
     */
    public static void freshProcess() {
        // Must run before buildActivity, or the new activity would register with EventBus and
        // singletons left over from an earlier test.
        try {
            setStatic(EventBus.class, "defaultInstance", null);
            setStatic(ShareManage.class, "mInstance", null);
            setStatic(LoginManage.class, "mInstance", null);
            setStatic(ScreenManager.class, "instance", null);
            // Reset to 0 so the first Utils.filter() call in each test is accepted.
            setStatic(Utils.class, "lastFilterTime", 0L);
            setStatic(OverrideUrlUtils.class, "dialog", null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // These statics are changed by the app at runtime and are reset to their start values
        // here.
        MainActivity.jsCallbackMethod = null;
        Constants.QRCODE_TYPE = 1;
        Constants.controlQRCodeResult = "1";
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The main screen after the splash, its default page loaded. */
    public static MainActivity startMain() {
        MainActivity activity = launch(false).get();
        // 3500 ms of looper time lets the splash run out before the default page is reported
        // finished.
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
        // Callbacks run in the engine's order: started, progress 100, finished.
        web(browser).getWebViewClient().onPageStarted(view, url, null);
        web(browser).getWebChromeClient().onProgressChanged(view, 100);
        web(browser).getWebViewClient().onPageFinished(view, url);
        idle(100);
    }

    /** Lets background threads run (up to 5 s) until the condition holds on the main looper. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Up to 50 rounds of 100 ms (5 s). Each round sleeps in real time for background threads,
        // then advances the looper so their posted callbacks run.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle(100);
        }
        return condition.getAsBoolean();
    }

    /** The newest showing dialog of the type, or null (another test's update answer may come in between). */
    public static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches newest first, skipping dialogs that were already dismissed.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    /** The dialog's shown texts in layout order, each as "[text]". */
    public static String texts(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        // trim drops the leading space of the first " [text]".
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        // Hidden subtrees are skipped entirely, so GONE titles or buttons don't appear. Empty
        // texts are left out too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The engine's long press on an image of the page: the sheet it opens. */
    public static BottomSheetDialog longPressImage(Browser browser, String imageUrl) {
        // The hit-test result must be set before the long press, because the listener reads it.
        web(browser).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, imageUrl));
        // the engine's view hands a long press to its listener (Robolectric's WebView provider does not)
        shadowOf(browser.getView()).getOnLongClickListener().onLongClick(browser.getView());
        return shown(BottomSheetDialog.class);
    }

    /** The page follows a link: true when the app took it. */
    public static boolean openLink(Browser browser, String url) {
        return web(browser).getWebViewClient().shouldOverrideUrlLoading((android.webkit.WebView) browser.getView(), url);
    }

    /** The page calls window.local_telvolio_obj.method(args...). */
    public static Object callJs(Browser browser, String method, String... args) throws Exception {
        Object bridge = web(browser).getJavascriptInterface("local_telvolio_obj");
        // Every parameter is typed String, so only public bridge methods taking exactly
        // args.length Strings are found.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        java.lang.reflect.Method m = bridge.getClass().getMethod(method, types);
        // Needed when the bridge class itself is not public.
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
