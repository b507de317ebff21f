/*
 * Names the contacts_data table, its content URI and its column names, which match the keys
 * ContactEntry.toContentValues writes. The provider and the database helper use the
 * package-private table name and path.
 */
package tma.contactswidgetplus.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

@SuppressWarnings("unused")
public final class ContactsDataContract implements BaseColumns {
    /* For Table "contacts_data" */
    static final String TABLE_NAME = "contacts_data";
    static final String PATH_CONTACTS_DATA = "contacts_data";

    public static final Uri CONTENT_URI = ProviderUris.BASE_URI.buildUpon()
            .appendPath(PATH_CONTACTS_DATA)
            .build();

    /* ContactsDataTable columns */
    public static final String LOOKUP_URI = "lookup_uri";
    public static final String APPWIDGET_ID = "appwidget_id";
    public static final String CONTACTS_ORDER = "contacts_order";
    public static final String QUICK_ACTION = "quick_action";
    public static final String PHONE_NUMBER = "phone_number";
    public static final String NICKNAME = "nickname";

    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }
}
