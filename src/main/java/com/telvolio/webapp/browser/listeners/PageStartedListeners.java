/*
 * Holds callbacks that BrowserClient runs on page start, passing the context, the Browser, the URL
 * and the favicon. They are called in insertion order, and duplicates run once per addition.
 */
package com.telvolio.webapp.browser.listeners;

import android.content.Context;
import android.graphics.Bitmap;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;

public class PageStartedListeners {
    public static abstract class PageStartedListener {
        public abstract void run(Context context, Browser browser, String url, Bitmap favicon);
    }

    private final ArrayList<PageStartedListener> listeners = new ArrayList<>();

    public void add(PageStartedListener listner) {
        listeners.add(listner);
    }

    public void remove(PageStartedListener listner) {
        listeners.remove(listner);
    }

    public void clear() {
        listeners.clear();
    }

    public void run(Context context, Browser browser, String url, Bitmap favicon) {
        for (int i = 0; i < listeners.size(); i++)
            listeners.get(i).run(context, browser, url, favicon);
    }
}
