// Stand-in for the JPush SDK (cn.jpush, not served; its push server cannot be had). It keeps the device's
// registration (alias and tag set) in the SharedPreferences file "jpush" (keys "alias", "tags") and answers
// TagAliasCallback.gotResult on the main thread: 0 with what it stored, or 1 for an alias or tag it cannot store
// (more than 40 characters, or a character other than letters, digits, Chinese characters and _@!#$&*+=.|).
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class JPushInterface {
    private static final String TAG = "JPush";
    private static final int ERROR_INVALID = 1;
    private static final Pattern VALID = Pattern.compile("[\\w\\u4e00-\\u9fa5@!#$&*+=.|]{0,40}");

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (debugMode) {
            Log.d(TAG, "init: " + context.getPackageName() + ", alias = " + prefs(context).getString("alias", ""));
        }
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        SharedPreferences prefs = prefs(context);
        int code = ERROR_INVALID;
        if (VALID.matcher(alias).matches()) {
            prefs.edit().putString("alias", alias).apply();
            code = 0;
        }
        answer(callback, code, alias, prefs.getStringSet("tags", new HashSet<String>()));
    }

    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        SharedPreferences prefs = prefs(context);
        int code = 0;
        for (String tag : tags) {
            if (tag.isEmpty() || !VALID.matcher(tag).matches()) {
                code = ERROR_INVALID;
            }
        }
        if (code == 0) {
            prefs.edit().putStringSet("tags", new HashSet<String>(tags)).apply();
        }
        answer(callback, code, prefs.getString("alias", ""), tags);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    private static void answer(final TagAliasCallback callback, final int code, final String alias,
                               final Set<String> tags) {
        if (debugMode) {
            Log.d(TAG, "gotResult: " + code + ", alias = " + alias + ", tags = " + tags);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, alias, tags);
            }
        });
    }
}
