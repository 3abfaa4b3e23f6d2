/*
 * Holds callbacks that take a Browser and a URL. run calls them in insertion order, and a
 * duplicate added twice runs twice. The loop re-reads the size, so a listener added during run is
 * also called in that pass.
 */
package com.telvolio.webapp.browser.listeners;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;

public class PageBeforeStartListeners {
    public static abstract class PageBeforeStartListener {
        public abstract void run(Browser browser, String url);
    }

    private final ArrayList<PageBeforeStartListener> listeners = new ArrayList<>();

    public void add(PageBeforeStartListener listner) {
        listeners.add(listner);
    }

    public void remove(PageBeforeStartListener listner) {
        listeners.remove(listner);
    }

    public void clear() {
        listeners.clear();
    }

    public void run(Browser browser, String url) {
        for (int i = 0; i < listeners.size(); i++)
            listeners.get(i).run(browser, url);
    }
}
