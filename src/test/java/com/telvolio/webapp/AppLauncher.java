/*
 * A Robolectric run of the whole app that is used as a start command rather than as a check, since
 * it asserts nothing. It starts the stub backend, launches MainActivity as a first run, and moves
 * the main looper past the splash. It closes the guide by clicking its last page's button, reports
 * the page as finished, and then lets background work settle. Finally it prints the navigation
 * title, tabs, page URL, open dialogs and latest toast, and renders the window to a PNG. The
 * backend is started before the launch and stopped in finally.
 */
package com.telvolio.webapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.telvolio.kiujimw.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.fragment.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.StubBackend;

/**
 * The start: runs the app in Robolectric as Android does (MainApplication from the manifest, MainActivity launched)
 * with the stub backend running, lets the splash and the guide run out, prints what the screen shows and writes
 * target/screenshot.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Started before the launch so the app's startup requests find the backend. The finally
        // block stops it even when a later step throws.
        StubBackend.start();
        try {
            // true means a first run, so the guide pages are expected after the splash.
            MainActivity activity = AppDriver.launch(true).get();
            // Moves the main-looper clock 5 s forward so the splash's delayed steps run.
            AppDriver.idle(5000);
            DialogFragment guide = (DialogFragment) activity.getFragmentManager().findFragmentByTag("guideFragment");
            // Both checks are needed: the fragment may be missing, or it may not have created its
            // dialog yet.
            if (guide != null && guide.getDialog() != null) {
                System.out.println("guide pages shown; touching the last page's button");
                guide.getDialog().findViewById(R.id.btn_last_main).performClick();
            }
            // Robolectric's WebView does not load pages, so the start, progress and finish
            // callbacks are reported by hand.
            AppDriver.pageFinished(AppDriver.browser(activity));
            // Twenty rounds of 100 ms real sleep plus 100 ms of looper time, about 2 s each. The
            // sleeps let background HTTP threads finish, and the idling runs the results they
            // post.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                AppDriver.idle(100);
            }
            print(activity);
            screenshot(activity, new File("target/screenshot.png"));
        } finally {
            StubBackend.stop();
        }
    }

    static void print(MainActivity activity) {
        WebFragment fragment = (WebFragment) activity.getCurrentFragment();
        TextView title = (TextView) fragment.getView().findViewById(R.id.navTitle);
        System.out.println("nav title: " + title.getText());
        TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView name = (TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_title);
            // "(shown)" is always attached to tab 0 without checking which tab is actually
            // selected.
            System.out.println("tab " + i + ": " + name.getText() + (i == 0 ? " (shown)" : ""));
        }
        System.out.println("page loaded: " + fragment.getBrowser().getUrl());
        // Dialogs that were shown but have since been closed are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("dialog open: " + dialog.getClass().getSimpleName() + " " + AppDriver.texts(dialog));
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A fixed 480x800 px frame. Measuring and laying out with EXACTLY gives the views a size
        // before drawing, whatever the configuration.
        int w = 480, h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder has to exist
        // already. The stream is closed in finally even if compress fails.
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("screenshot: " + file.getPath());
    }
}
