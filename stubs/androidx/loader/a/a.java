// Stand-in for AndroidX's LoaderManager (obfuscated name "a"): one manager a fragment; loads
// run off the main thread and are delivered on it. A delivered Cursor is watched, and a change
// of its content loads and delivers again, as the platform's CursorLoader does.
package androidx.loader.a;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.loader.content.c;

import java.util.Map;
import java.util.WeakHashMap;

public class a {
    private static final Map<Fragment, a> managers = new WeakHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SparseArray<Entry> entries = new SparseArray<>();

    /** The fragment's loader manager. */
    public static synchronized a a(Fragment owner) {
        a manager = managers.get(owner);
        if (manager == null) {
            manager = new a();
            managers.put(owner, manager);
        }
        return manager;
    }

    /** initLoader: starts the loader, or hands its last data to the callbacks again. */
    public void a(int id, a_2 callbacks) {
        Entry entry = entries.get(id);
        if (entry == null) {
            start(id, callbacks);
        } else {
            entry.callbacks = callbacks;
            if (entry.data != null) {
                mainHandler.post(() -> callbacks.a(entry.loader, entry.data));
            }
        }
    }

    /** restartLoader: a new loader under the id; the old data stays until the new data is delivered. */
    public void b(int id, a_2 callbacks) {
        Entry entry = entries.get(id);
        if (entry == null) {
            start(id, callbacks);
        } else {
            entry.callbacks = callbacks;
            entry.loader = callbacks.c_(id);
            entry.loader.setId(id);
            entry.load();
        }
    }

    /** Destroys every loader of the owner. */
    public void a() {
        for (int i = 0; i < entries.size(); i++) {
            entries.valueAt(i).abandon();
        }
        entries.clear();
    }

    private void start(int id, a_2 callbacks) {
        c loader = callbacks.c_(id);
        loader.setId(id);
        Entry entry = new Entry(loader, callbacks);
        entries.put(id, entry);
        entry.load();
    }

    /** LoaderCallbacks. */
    public interface a_2 {
        c c_(int id);

        void a(c loader, Object data);

        void a(c loader);
    }

    private final class Entry {
        c loader;
        a_2 callbacks;
        Object data;
        boolean abandoned;
        /** Counts the loads begun; only the newest one's result is delivered. */
        int loads;
        final ContentObserver observer = new ContentObserver(mainHandler) {
            @Override
            public void onChange(boolean selfChange) {
                if (!abandoned) {
                    load();
                }
            }
        };

        Entry(c loader, a_2 callbacks) {
            this.loader = loader;
            this.callbacks = callbacks;
        }

        void load() {
            int load = ++loads;
            c current = loader;
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                Object result = current.loadInBackground();
                if (result instanceof Cursor) {
                    // Watched from now on, so a change before the delivery loads again too.
                    ((Cursor) result).registerContentObserver(observer);
                }
                mainHandler.post(() -> deliver(load, result));
            });
        }

        void deliver(int load, Object result) {
            if (abandoned || load != loads) {
                close(result);
                return;
            }
            Object old = data;
            if (old instanceof Cursor) {
                ((Cursor) old).unregisterContentObserver(observer);
            }
            data = result;
            callbacks.a(loader, result);
            if (old != result) {
                close(old);
            }
        }

        void abandon() {
            abandoned = true;
            if (data instanceof Cursor) {
                ((Cursor) data).unregisterContentObserver(observer);
            }
            if (data != null) {
                callbacks.a(loader);
            }
            close(data);
        }

        private void close(Object result) {
            if (result instanceof Cursor) {
                ((Cursor) result).close();
            }
        }
    }
}
