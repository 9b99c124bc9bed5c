// Stand-in for AndroidX's FragmentManager over the platform's android.app.FragmentManager.
package androidx.fragment.app;

public class FragmentManager {
    final android.app.FragmentManager platform;

    FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    /** Begins a transaction. */
    public y a() {
        return new y(platform.beginTransaction());
    }

    /** Finds a fragment by its tag. */
    public Fragment a(String tag) {
        return (Fragment) platform.findFragmentByTag(tag);
    }
}
