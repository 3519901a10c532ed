/*
 * Stand-in for the Android Support Library's LocalBroadcastManager (android.support.v4),
 * which no registry serves in a usable form (see the README). Only the members the app calls.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Delivers intents to the receivers registered in this process, on the main looper. */
public final class LocalBroadcastManager {

    private static LocalBroadcastManager sInstance;

    private final Context mContext;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Map<BroadcastReceiver, IntentFilter> mReceivers = new LinkedHashMap<>();

    private LocalBroadcastManager(Context context) {
        mContext = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mReceivers.put(receiver, filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        mReceivers.remove(receiver);
    }

    public boolean sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<BroadcastReceiver, IntentFilter> e : mReceivers.entrySet()) {
                if (e.getValue().match(intent.getAction(), intent.resolveTypeIfNeeded(mContext.getContentResolver()),
                        intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcastManager") >= 0) {
                    targets.add(e.getKey());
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
                    synchronized (LocalBroadcastManager.this) {
                        if (!mReceivers.containsKey(receiver)) {
                            continue;
                        }
                    }
                    receiver.onReceive(mContext, intent);
                }
            }
        });
        return true;
    }
}
