/*
 * Splits the query part of a URL into a map that keeps insertion order, without URL-decoding.
 */
package com.telvolio.webapp.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * url 参数解析
 */
public class URLStringUtils {

    /**
     * 把url中?后面的参数拆成 key/value
     */
    public static Map<String, String> paramToMap(String url) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (url == null) {
            return params;
        }
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        String query = url.substring(start + 1);
        // Example: a?x=1&&y&x=2 gives {x=2, y=""}. The empty pair is skipped, a bare key maps to
        // "", and a repeated key keeps its first position but takes the last value; the split is
        // at the first =, so a value may itself contain =.
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                params.put(pair, "");
            } else {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }
}
