/*
 * Holds callbacks that BrowserClient runs when a page finishes, before its scripts are injected.
 * They are called in insertion order, and a listener added during run is reached in that same
 * pass.
 */
package com.telvolio.webapp.browser.listeners;

import android.content.Context;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;

public class PageReadyListeners {
    public static abstract class PageReadyListener {
        public abstract void run(Context context, Browser browser, String url);
    }

    private final ArrayList<PageReadyListener> listeners = new ArrayList<>();

    public void add(PageReadyListener listner) {
        listeners.add(listner);
    }

    public void remove(PageReadyListener listner) {
        listeners.remove(listner);
    }

    public void clear() {
        listeners.clear();
    }

    public void run(Context context, Browser browser, String url) {
        for (int i = 0; i < listeners.size(); i++)
            listeners.get(i).run(context, browser, url);
    }
}
