// Stand-in for AndroidX's FragmentTransaction (obfuscated name "y").
package androidx.fragment.app;

import android.app.FragmentTransaction;

public class y {
    private final FragmentTransaction transaction;

    y(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Shows the fragment in the activity's fragment container, the view @android:id/widget_frame. */
    public y b(Fragment fragment, String tag) {
        transaction.replace(android.R.id.widget_frame, fragment, tag);
        return this;
    }

    /** Commits. */
    public int b() {
        return transaction.commit();
    }
}
