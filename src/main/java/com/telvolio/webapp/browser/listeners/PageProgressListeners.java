/*
 * Keeps an ordered list of progress listeners and calls each one, in insertion order, with the
 * same context, browser and progress value. Duplicates are allowed, so a listener added twice is
 * called twice. remove drops only its first match.
 */
package com.telvolio.webapp.browser.listeners;

import android.content.Context;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;

public class PageProgressListeners {
    public static abstract class PageProgressListener {
        public abstract void run(Context context, Browser browser, int progress);
    }

    private final ArrayList<PageProgressListener> listeners = new ArrayList<>();

    public void add(PageProgressListener listner) {
        listeners.add(listner);
    }

    public void remove(PageProgressListener listner) {
        listeners.remove(listner);
    }

    public void clear() {
        listeners.clear();
    }

    public void run(Context context, Browser browser, int progress) {
        // Size is read on every pass, so a listener added during this loop is also called in the
        // same pass.
        for (int i = 0; i < listeners.size(); i++)
            listeners.get(i).run(context, browser, progress);
    }
}
