// Stand-in for the device's contacts provider (authority com.android.contacts): an in-memory SQLite
// database of contacts (_id, display_name, has_phone_number) and their phone numbers (contact_id, data1),
// answering queries on Contacts.CONTENT_URI and Phone.CONTENT_URI and taking inserts on them.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

public class ContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE people (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
        db.execSQL("CREATE TABLE phones (contact_id INTEGER, data1 TEXT)");
        db.execSQL("CREATE VIEW contacts AS SELECT _id, display_name, EXISTS "
                + "(SELECT 1 FROM phones WHERE contact_id = people._id) AS has_phone_number FROM people");
        return true;
    }

    private static String table(Uri uri, boolean insert) {
        if (Contacts.CONTENT_URI.equals(uri)) {
            return insert ? "people" : "contacts";
        }
        if (Phone.CONTENT_URI.equals(uri)) {
            return "phones";
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri, false), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Takes inserts on Contacts.CONTENT_URI, which the Android provider refuses, since it
        // builds contacts from raw contacts.
        return ContentUris.withAppendedId(uri, db.insert(table(uri, true), null, values));
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike the Android provider, which reports a MIME type.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
