// Stand-in for AndroidX's ListFragment (obfuscated name "an"): the list is the view with id
// android.R.id.list in the fragment's own layout.
package androidx.fragment.app;

import android.widget.ListAdapter;
import android.widget.ListView;

public class an extends Fragment {

    public final void a(ListAdapter adapter) {
        a().setAdapter(adapter);
    }

    public final ListView a() {
        return getView().findViewById(android.R.id.list);
    }
}
