/*
 * Saves and reads single values in the private preferences file share_data, choosing the typed
 * SharedPreferences call from the runtime class of the value, or of the default when reading.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取,按值的类型选择方法
 */
public class SPUtils {

    private static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type, including null and Double, is stored as String.valueOf text, so null
            // becomes "null" and must later be read with a String default.
            editor.putString(key, String.valueOf(value));
        }
        // commit writes to disk synchronously and blocks the caller until the save is done.
        editor.commit();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = getSp(context);
        // The class of the default decides the read type, so get(ctx, key, 0) reads an int; if the
        // key was stored as another type, SharedPreferences throws ClassCastException.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // A String or null default ends up here; a default of any other class, such as Double,
        // fails this cast.
        return sp.getString(key, (String) defaultValue);
    }

    public static void remove(Context context, String key) {
        getSp(context).edit().remove(key).commit();
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
