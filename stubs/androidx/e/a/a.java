// Stand-in for AndroidX's LocalBroadcastManager (obfuscated name "a"): broadcasts inside the
// app, delivered later on the main thread to the receivers whose filter has the action.
package androidx.e.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class a {
    private static a instance;
    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Pair<BroadcastReceiver, IntentFilter>> receivers = new ArrayList<>();

    private a(Context appContext) {
        this.appContext = appContext;
    }

    /** The manager of the application that context belongs to. */
    public static synchronized a a(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new a(appContext);
        }
        return instance;
    }

    /** registerReceiver. */
    public synchronized void a(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(Pair.create(receiver, filter));
    }

    /** unregisterReceiver. */
    public synchronized void a(BroadcastReceiver receiver) {
        receivers.removeIf(entry -> entry.first == receiver);
    }

    /** sendBroadcast: false when no receiver takes the action. */
    public synchronized boolean a(Intent intent) {
        List<BroadcastReceiver> matching = new ArrayList<>();
        for (Pair<BroadcastReceiver, IntentFilter> entry : receivers) {
            if (entry.second.matchAction(intent.getAction())) {
                matching.add(entry.first);
            }
        }
        if (matching.isEmpty()) {
            return false;
        }
        mainHandler.post(() -> {
            for (BroadcastReceiver receiver : matching) {
                receiver.onReceive(appContext, intent);
            }
        });
        return true;
    }
}
