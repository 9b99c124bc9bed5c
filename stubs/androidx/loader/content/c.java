// Stand-in for AndroidX's Loader (obfuscated name "c"): loads its data off the main thread
// for the LoaderManager stand-in, androidx.loader.a.a.
package androidx.loader.content;

import android.content.Context;

public abstract class c<D> {
    private final Context context;
    private int id;

    public c(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }

    /** The id the loader was started under. */
    public final int j() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    /** Runs on a background thread. */
    public abstract D loadInBackground();
}
