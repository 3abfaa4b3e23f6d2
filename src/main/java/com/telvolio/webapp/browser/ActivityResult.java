/*
 * Delivers the result of one started activity to a single listener. start bumps the request code,
 * stores the listener and launches through the Context, which must be an Activity or the cast
 * throws. The host's result callback must forward into run, which only acts on the latest code.
 */
package com.telvolio.webapp.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityResult {
    private final Context mContext;

    public ActivityResult(Context context) {
        this.mContext = context;
    }

    /**
     * Counts up on each start. After two starts it is 2, so a late result carrying code 1 is
     * ignored.
     */
    private int mRequestCode = 0;
    private ActivityResultListener mListener = null;

    public void start(Intent intent, ActivityResultListener listener) {
        mRequestCode++;
        mListener = listener;
        ((Activity) mContext).startActivityForResult(intent, mRequestCode);
    }

    public void run(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode)
            return;

        if (null == mListener)
            return;
        // The listener is cleared before it is invoked. A listener that calls start again keeps
        // its new registration, and a repeated result with the same code is dropped.
        ActivityResultListener listener = mListener;
        mListener = null;
        listener.run(resultCode, data);
    }

    public static abstract class ActivityResultListener {
        public abstract void run(int resultCode, Intent data);
    }

}
