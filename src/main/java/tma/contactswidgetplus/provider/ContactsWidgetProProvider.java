/*
 * Exposes the theme and contacts_data tables through one content authority. A static UriMatcher
 * maps each table path to a collection code and each path plus one segment to an item code. Query,
 * update and delete handle all four codes, insert handles only the two collection paths, and
 * bulkInsert handles only contacts_data. Insert and bulkInsert always call notifyChange, while
 * update and delete call it only when rows changed, so observers of a URI can reload.
 */
package tma.contactswidgetplus.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

@SuppressWarnings("ConstantConditions")
public class ContactsWidgetProProvider extends ContentProvider {

    /**
     * Built before the int codes below are declared. This is harmless because those codes are
     * constant expressions, fixed before any static initializer runs.
     */
    private static final UriMatcher URI_MATCHER = buildUriMatcher();

    private static final int THEME = 100;
    private static final int THEME_ID = 101;

    private static final int CONTACTS_DATA = 200;
    private static final int CONTACTS_DATA_ID = 201;

    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = ProviderUris.BASE_URI.getAuthority();

        matcher.addURI(authority, ThemeContract.PATH_THEME, THEME);
        // "*" matches any single segment, so a non-numeric id is passed to ContentUris.parseId and
        // throws NumberFormatException there instead of reaching the default branch.
        matcher.addURI(authority, ThemeContract.PATH_THEME + "/*", THEME_ID);

        matcher.addURI(authority, ContactsDataContract.PATH_CONTACTS_DATA, CONTACTS_DATA);
        matcher.addURI(authority, ContactsDataContract.PATH_CONTACTS_DATA + "/*", CONTACTS_DATA_ID);

        return matcher;
    }

    private WidgetDatabaseHelper databaseHelper;

    public ContactsWidgetProProvider() {
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened or created on the first
        // getReadableDatabase or getWritableDatabase call.
        databaseHelper = new WidgetDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = databaseHelper.getReadableDatabase();

        Cursor c;
        // Any URI the matcher rejects throws UnsupportedOperationException before a cursor exists.
        switch (URI_MATCHER.match(uri)) {
            case THEME:
                c = db.query(ThemeContract.TABLE_NAME, projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case THEME_ID:
                long id = ContentUris.parseId(uri);
                // Item URIs ignore the caller's selection and arguments and filter by _ID alone:
                // theme/7 becomes "_id=?" bound to "7".
                c = db.query(ThemeContract.TABLE_NAME, projection, BaseColumns._ID + "=?", new String[]{String.valueOf(id)}, null, null, sortOrder);
                break;

            case CONTACTS_DATA:
                c = db.query(ContactsDataContract.TABLE_NAME, projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case CONTACTS_DATA_ID:
                id = ContentUris.parseId(uri);
                c = db.query(ContactsDataContract.TABLE_NAME, projection, BaseColumns._ID + "=?", new String[]{String.valueOf(id)}, null, null, sortOrder);
                break;

            default:
                throw new UnsupportedOperationException("Unknown uri " + uri);
        }

        // Registering the URI lets this cursor receive the notifyChange calls that insert, update
        // and delete make on the same URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        final int match = URI_MATCHER.match(uri);
        switch (match) {
            case THEME:
                // Dir types describe the collection path and item types a single row, following
                // Android's cursor MIME convention.
                return "vnd.android.cursor.dir/tma.contactswidgetplus.provider/" + ThemeContract.PATH_THEME;
            case THEME_ID:
                return "vnd.android.cursor.item/tma.contactswidgetplus.provider/" + ThemeContract.PATH_THEME;

            case CONTACTS_DATA:
                return "vnd.android.cursor.dir/tma.contactswidgetplus.provider/" + ContactsDataContract.PATH_CONTACTS_DATA;
            case CONTACTS_DATA_ID:
                return "vnd.android.cursor.item/tma.contactswidgetplus.provider/" + ContactsDataContract.PATH_CONTACTS_DATA;

            default:
                throw new UnsupportedOperationException("Unknown uri " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final int match = URI_MATCHER.match(uri);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        long rowId;
        Uri resultUri;

        switch (match) {
            case THEME:
                rowId = db.insert(ThemeContract.TABLE_NAME, null, values);
                // SQLiteDatabase.insert returns -1 on failure, so a non-positive row id becomes an
                // exception instead of a URI.
                if (rowId > 0) {
                    resultUri = ThemeContract.buildUri(rowId);
                } else {
                    throw new SQLException("Failed to insert row " + uri);
                }
                break;

            case CONTACTS_DATA:
                rowId = db.insert(ContactsDataContract.TABLE_NAME, null, values);
                if (rowId > 0) {
                    resultUri = ContactsDataContract.buildUri(rowId);
                } else {
                    throw new SQLException("Failed to insert row " + uri);
                }
                break;

            default:
                // Item URIs such as theme/4 also land here and throw.
                throw new SQLException("Unknown uri: " + uri);
        }

        // Notifies the collection URI that was passed in, not the new item URI.
        getContext().getContentResolver().notifyChange(uri, null);
        return resultUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final int match = URI_MATCHER.match(uri);
        final SQLiteDatabase db;
        long id;
        int insertCount = 0;

        switch (match) {
            case CONTACTS_DATA:
                db = databaseHelper.getWritableDatabase();
                try {
                    // One transaction wraps all rows. A row whose insert returns -1 is skipped
                    // without stopping the loop and is not counted.
                    db.beginTransaction();
                    for (ContentValues value : values) {
                        id = db.insert(ContactsDataContract.TABLE_NAME, null, value);
                        if (id > 0) {
                            insertCount++;
                        }
                    }
                    // Reached only if no exception was thrown; otherwise endTransaction rolls back
                    // every row inserted in this call.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
                break;

            default:
                throw new SQLException("Unknown uri " + uri);
        }

        // Runs whatever the count is, unlike delete and update, which notify only when rows
        // changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return insertCount;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int match = URI_MATCHER.match(uri);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        long id;
        int rows = 0;

        switch (match) {
            case THEME:
                // A null selection deletes every theme row and returns how many were removed.
                rows = db.delete(ThemeContract.TABLE_NAME, selection, selectionArgs);
                break;
            case THEME_ID:
                id = ContentUris.parseId(uri);
                rows = db.delete(ThemeContract.TABLE_NAME, BaseColumns._ID + "=?", new String[]{String.valueOf(id)});
                break;

            case CONTACTS_DATA:
                rows = db.delete(ContactsDataContract.TABLE_NAME, selection, selectionArgs);
                break;
            case CONTACTS_DATA_ID:
                id = ContentUris.parseId(uri);
                rows = db.delete(ContactsDataContract.TABLE_NAME, BaseColumns._ID + "=?", new String[]{String.valueOf(id)});
                break;

            default:
                throw new UnsupportedOperationException("Unknown uri " + uri);
        }

        // Skips notification when nothing matched; for example, deleting contacts_data/99 when no
        // such row exists returns 0 with no notify.
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int match = URI_MATCHER.match(uri);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        long id;
        int rows = 0;

        switch (match) {
            case THEME:
                rows = db.update(ThemeContract.TABLE_NAME, values, selection, selectionArgs);
                break;
            case THEME_ID:
                id = ContentUris.parseId(uri);
                rows = db.update(ThemeContract.TABLE_NAME, values, BaseColumns._ID + "=?", new String[]{String.valueOf(id)});
                break;

            case CONTACTS_DATA:
                // As in query and delete, the caller's selection applies only to collection URIs;
                // item URIs replace it with the _ID filter.
                rows = db.update(ContactsDataContract.TABLE_NAME, values, selection, selectionArgs);
                break;
            case CONTACTS_DATA_ID:
                id = ContentUris.parseId(uri);
                rows = db.update(ContactsDataContract.TABLE_NAME, values, BaseColumns._ID + "=?", new String[]{String.valueOf(id)});
                break;

            default:
                throw new UnsupportedOperationException("Unknown uri " + uri);
        }

        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }
}
