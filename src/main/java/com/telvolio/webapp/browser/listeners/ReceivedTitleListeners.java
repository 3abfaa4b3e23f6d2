/*
 * Holds callbacks that take a context, a Browser and a page title. run calls them in insertion
 * order, remove drops only the first equal entry, and clear empties the list.
 */
package com.telvolio.webapp.browser.listeners;

import android.content.Context;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;

public class ReceivedTitleListeners {
    public static abstract class ReceivedTitleListener {
        public abstract void run(Context context, Browser browser, String title);
    }

    private final ArrayList<ReceivedTitleListener> listeners = new ArrayList<>();

    public void add(ReceivedTitleListener listner) {
        listeners.add(listner);
    }

    public void remove(ReceivedTitleListener listner) {
        listeners.remove(listner);
    }

    public void clear() {
        listeners.clear();
    }

    public void run(Context context, Browser browser, String title) {
        for (int i = 0; i < listeners.size(); i++)
            listeners.get(i).run(context, browser, title);
    }
}
