// Stand-in for the Android support library's LocalBroadcastManager (not served): in-process broadcasts. Receivers
// are kept with their IntentFilters; sendBroadcast finds the matching ones and calls their onReceive on the main
// thread (a Handler on the main looper), skipping any unregistered before delivery. One manager per application.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LocalBroadcastManager {
    private static LocalBroadcastManager sInstance;

    private final Context mAppContext;
    private final Handler mHandler;
    private final List<ReceiverRecord> mReceivers = new ArrayList<ReceiverRecord>();

    private LocalBroadcastManager(Context appContext) {
        mAppContext = appContext;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static LocalBroadcastManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        synchronized (LocalBroadcastManager.class) {
            // In this stub a different application context replaces the instance and drops its
            // receivers; the library keeps the first instance it makes, whatever context is passed
            // later.
            if (sInstance == null || sInstance.mAppContext != appContext) {
                sInstance = new LocalBroadcastManager(appContext);
            }
            return sInstance;
        }
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (mReceivers) {
            mReceivers.add(new ReceiverRecord(receiver, filter));
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (mReceivers) {
            Iterator<ReceiverRecord> it = mReceivers.iterator();
            while (it.hasNext()) {
                if (it.next().receiver == receiver) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Queues the intent for every receiver whose filter matches it.
     *
     * @return whether any receiver matched
     */
    public boolean sendBroadcast(final Intent intent) {
        String type = intent.resolveTypeIfNeeded(mAppContext.getContentResolver());
        final List<BroadcastReceiver> targets = new ArrayList<BroadcastReceiver>();
        synchronized (mReceivers) {
            for (ReceiverRecord record : mReceivers) {
                if (record.filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                        intent.getCategories(), "LocalBroadcastManager") >= 0) {
                    targets.add(record.receiver);
                }
            }
        }
        if (targets.isEmpty()) {
            return false;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : targets) {
                    if (isRegistered(receiver)) {
                        receiver.onReceive(mAppContext, intent);
                    }
                }
            }
        });
        return true;
    }

    private boolean isRegistered(BroadcastReceiver receiver) {
        synchronized (mReceivers) {
            for (ReceiverRecord record : mReceivers) {
                if (record.receiver == receiver) {
                    return true;
                }
            }
            return false;
        }
    }

    private static final class ReceiverRecord {
        final BroadcastReceiver receiver;
        final IntentFilter filter;

        ReceiverRecord(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }
}
