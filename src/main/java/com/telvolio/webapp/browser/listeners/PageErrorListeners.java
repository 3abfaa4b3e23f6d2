/*
 * Holds error callbacks, which BrowserClient runs with the failing URL after hiding the view. They
 * are called in insertion order, and remove drops only the first equal entry.
 */
package com.telvolio.webapp.browser.listeners;

import android.content.Context;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;

public class PageErrorListeners {
    public static abstract class PageErrorListener {
        public abstract void run(Context context, Browser browser, String url);
    }

    private final ArrayList<PageErrorListener> listeners = new ArrayList<>();

    public void add(PageErrorListener listner) {
        listeners.add(listner);
    }

    public void remove(PageErrorListener listner) {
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
