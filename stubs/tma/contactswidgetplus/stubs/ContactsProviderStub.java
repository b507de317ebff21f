package tma.contactswidgetplus.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which is part of the
 * device and missing from Robolectric, the host here. It keeps contacts, their data rows (phone
 * numbers, group memberships) and groups in an in-memory SQLite database, filled by a test or the
 * start through insert on "contacts", "data" and "groups", and answers the app's own queries from
 * them: contacts by lookup or contact URI, the contacts table, the data table with its phones by
 * data id, the groups summary and a contact's photo.
 */
public class ContactsProviderStub extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contact_rows (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT,"
                + " starred INTEGER DEFAULT 0, photo BLOB)");
        db.execSQL("CREATE VIEW contacts AS SELECT _id, display_name, lookup, starred, CASE WHEN photo IS NULL"
                + " THEN NULL ELSE 'content://com.android.contacts/contacts/' || _id || '/photo' END"
                + " AS photo_thumb_uri FROM contact_rows");
        db.execSQL("CREATE TABLE data_rows (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 INTEGER, data3 TEXT)");
        db.execSQL("CREATE VIEW data AS SELECT data_rows.*, display_name, lookup, photo_thumb_uri"
                + " FROM data_rows JOIN contacts ON contacts._id = contact_id");
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT,"
                + " data_set TEXT, title TEXT, auto_add INTEGER DEFAULT 0, favorites INTEGER DEFAULT 0,"
                + " deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE VIEW groups_summary AS SELECT groups.*, (SELECT COUNT(*) FROM data_rows"
                + " WHERE mimetype = 'vnd.android.cursor.item/group_membership' AND data1 = groups._id)"
                + " AS summ_count FROM groups");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() > 1) {
            String last = path.get(path.size() - 1);
            if ("photo".equals(last)) {
                // contacts/<id>/photo: the photo's bytes, as Contacts.openContactPhotoInputStream reads them
                return db.rawQuery("SELECT photo AS data15 FROM contact_rows WHERE _id=?", new String[]{path.get(1)});
            }
            // contacts/lookup/<key>[/<id>] by its key; contacts/<id> and data/phones/<id> by their id
            boolean byLookup = "lookup".equals(path.get(1));
            selection = byLookup ? "lookup=?" : "_id=?";
            selectionArgs = new String[]{byLookup ? path.get(2) : last};
        }
        return db.query(path.get(0), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        table = "contacts".equals(table) ? "contact_rows" : "data".equals(table) ? "data_rows" : "groups";
        long id = db.insertOrThrow(table, null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
