package com.telvolio.webapp;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Robolectric's WebView shadow, which also keeps every URL loaded (the javascript: calls the app sends the page
 * among them) and, as a device does, leaves the page's URL alone when a javascript: URL runs; a page the test
 * navigates to by itself (pushEntryToHistory) becomes the page's URL.
 */
@Implements(WebView.class)
public class PageWebViewShadow extends ShadowWebView {

    /**
     * Every URL in call order, javascript: calls included, so tests can read the latest one.
     */
    public final List<String> loaded = new ArrayList<String>();
    private String pageUrl;

    @Implementation
    protected void loadUrl(String url) {
        loadUrl(url, null);
    }

    @Implementation
    protected void loadUrl(String url, Map<String, String> headers) {
        loaded.add(url);
        // A javascript: URL runs inside the current page and must not replace its URL.
        if (!url.startsWith("javascript:")) {
            pageUrl = url;
        }
        super.loadUrl(url, headers);
    }

    @Override
    public void pushEntryToHistory(String url) {
        super.pushEntryToHistory(url);
        // A page entered by the test itself counts as the current page.
        pageUrl = url;
    }

    @Implementation
    protected String getUrl() {
        String url = super.getUrl();
        // A null URL passes through unchanged; only a javascript: one is swapped for the page URL.
        return url != null && url.startsWith("javascript:") ? pageUrl : url;
    }
}
