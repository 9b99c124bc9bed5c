// Stand-in for the phone's contacts provider, which Robolectric lacks: an in-memory SQLite
// database answering what the app asks of ContactsContract (contacts, the contacts filter,
// phone rows and a picked phone row), with the platform's column names. It takes inserts so
// contacts can be added: a contact into Contacts.CONTENT_URI (display_name, starred,
// photo_thumb_uri), then its number into Phone.CONTENT_URI (contact_id, data1).
package stubs.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProviderStub extends ContentProvider {
    private static final int CONTACTS = 1, CONTACTS_FILTER = 2, PHONES = 3, PHONE = 4;
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        matcher.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        matcher.addURI(ContactsContract.AUTHORITY, "contacts/filter/*", CONTACTS_FILTER);
        matcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        matcher.addURI(ContactsContract.AUTHORITY, "data/phones/#", PHONE);
        matcher.addURI(ContactsContract.AUTHORITY, "data/#", PHONE);
    }

    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE contact (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " lookup TEXT, photo_thumb_uri TEXT, starred INTEGER DEFAULT 0)");
        database.execSQL("CREATE TABLE phone (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, data1 TEXT)");
        database.execSQL("CREATE VIEW contacts AS SELECT contact.*, EXISTS (SELECT 1 FROM phone"
                + " WHERE contact_id = contact._id) AS has_phone_number FROM contact");
        database.execSQL("CREATE VIEW phones AS SELECT phone._id, contact_id, data1, display_name,"
                + " photo_thumb_uri, starred FROM phone JOIN contact ON contact._id = contact_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = "contacts";
        switch (matcher.match(uri)) {
            case CONTACTS:
                break;
            case CONTACTS_FILTER:
                // Filtering here is a substring match on display_name only, unlike the platform's
                // contacts filter, which matches the starts of name words and can match other
                // fields.
                selection = DatabaseUtils.concatenateWhere(selection, "display_name LIKE ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                        new String[]{"%" + uri.getLastPathSegment() + "%"});
                break;
            case PHONE:
                selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                        new String[]{uri.getLastPathSegment()});
                // falls through: a picked phone is one of the phone rows
            case PHONES:
                table = "phones";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor cursor = database.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = matcher.match(uri);
        if (match != CONTACTS && match != PHONES) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        // Inserting straight into contacts works here, while the platform refuses it because it
        // builds contacts from raw contacts.
        long id = database.insertOrThrow(match == CONTACTS ? "contact" : "phone", null, values);
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates and deletes always throw in this stub, while the platform provider carries them
        // out.
        throw new UnsupportedOperationException("Contacts are only added here");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Contacts are only added here");
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives no MIME type, unlike the platform provider.
        return null;
    }
}
