/*
 * Thin wrappers over Log: debug and error under the fixed tag webapp, or debug under a tag the
 * caller passes.
 */
package com.telvolio.webapp.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class L {

    private static final String TAG = "webapp";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
