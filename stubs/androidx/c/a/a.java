// Stand-in for AndroidX's CursorAdapter (obfuscated name "a") over the platform's CursorAdapter.
package androidx.c.a;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

public abstract class a extends CursorAdapter {

    public a(Context context, boolean autoRequery) {
        super(context, null, autoRequery);
    }

    /** newView. */
    public abstract View a(Context context, Cursor cursor, ViewGroup parent);

    /** bindView. */
    public abstract void a(View view, Context context, Cursor cursor);

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return a(context, cursor, parent);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        a(view, context, cursor);
    }

    /** changeCursor. */
    public void c(Cursor cursor) {
        changeCursor(cursor);
    }
}
