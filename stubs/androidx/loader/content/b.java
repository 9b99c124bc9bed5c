// Stand-in for AndroidX's CursorLoader (obfuscated name "b"): queries the ContentResolver.
package androidx.loader.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class b extends c<Cursor> {
    private final Uri uri;
    private final String[] projection;
    private final String selection;
    private final String sortOrder;

    public b(Context context, Uri uri, String[] projection, String selection, String sortOrder) {
        super(context);
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.sortOrder = sortOrder;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = getContext().getContentResolver().query(uri, projection, selection, null, sortOrder);
        if (cursor != null) {
            // Fills the cursor window here, off the main thread.
            cursor.getCount();
        }
        return cursor;
    }
}
