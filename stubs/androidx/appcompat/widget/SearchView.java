// Stand-in for AndroidX's SearchView over the platform's android.widget.SearchView.
package androidx.appcompat.widget;

import android.app.SearchableInfo;
import android.content.Context;
import android.util.AttributeSet;

public class SearchView extends android.widget.SearchView {

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** setSearchableInfo. */
    public void a(SearchableInfo searchable) {
        setSearchableInfo(searchable);
    }

    /** setIconifiedByDefault. */
    public void a(boolean iconified) {
        setIconifiedByDefault(iconified);
    }

    /** setOnQueryTextListener. */
    public void a(OnQueryTextListener listener) {
        setOnQueryTextListener(listener);
    }

    /** setQuery. */
    public void a(CharSequence query, boolean submit) {
        setQuery(query, submit);
    }
}
