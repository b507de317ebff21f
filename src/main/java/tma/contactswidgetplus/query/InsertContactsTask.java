/*
 * Runs a caller-supplied contacts query on a background thread and bulk-inserts one widget row per
 * result, in display-name order. Each row starts with quick_action 0 and phone_number "-1".
 * contacts_order starts at the given value and steps by 1 << 20, so that is 1048576 per contact.
 * When the work is done, the listener is notified on the main thread through a weak reference.
 */
package tma.contactswidgetplus.query;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import java.lang.ref.WeakReference;

import tma.contactswidgetplus.provider.ContactsDataContract;

public class InsertContactsTask extends AsyncTask<Void, Void, Void> {

    private final ContentResolver resolver;
    private final Uri contactUri;
    private final String selection;
    private final String[] selectionArgs;
    /**
     * The projection must put the lookup key at index 2 and the contact id at index 3, as
     * contactProjection and contactIdProjection both do.
     */
    private final String[] projection;
    private final WeakReference listenerRef;
    private final int widgetId;
    /**
     * This value is changed during doInBackground, so one instance must not be executed twice.
     */
    private long sortOrderValue;

    public InsertContactsTask(CompletionListener listener, int widgetId, ContentResolver resolver, Uri contactUri, String[] projection, String selection, String[] selectionArgs, long initialSortOrderValue) {
        this.resolver = resolver;
        this.contactUri = contactUri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;

        listenerRef = new WeakReference<>(listener);
        this.sortOrderValue = initialSortOrderValue;
        this.widgetId = widgetId;
    }

    protected Void doInBackground(Void... voids) {
        // Build one widget row for each contact found.
        ContentValues[] widgetData = null;
        Cursor data = resolver.query(contactUri, projection, selection, selectionArgs, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        if (data != null) {
            try {
                // The array is sized from getCount, so each row read fills exactly one slot.
                widgetData = new ContentValues[data.getCount()];
                int i = 0;
                while (data.moveToNext()) {
                    ContentValues values = new ContentValues();
                    values.put("appwidget_id", widgetId);
                    values.put("lookup_uri", String.valueOf(ContactsContract.Contacts.getLookupUri(data.getLong(3), data.getString(2))));
                    values.put("quick_action", 0);
                    values.put("phone_number", "-1");
                    values.put("contacts_order", sortOrderValue);
                    widgetData[i++] = values;
                    // For example, a start of 0 gives three contacts the orders 0, 1048576 and
                    // 2097152, which leaves wide gaps between neighbours.
                    sortOrderValue += (1 << 20);
                }
            } finally {
                data.close();
            }
        }

        // Store the widget entries in the database.
        if (widgetData != null && widgetData.length > 0)
            resolver.bulkInsert(ContactsDataContract.CONTENT_URI, widgetData);

        return null;
    }

    protected void onPostExecute(Void param) {
        notifyCompletion(param);
    }

    /**
     * Nothing happens if the listener has already been garbage collected.
     */
    protected void notifyCompletion(Void param) {
        CompletionListener completionListener = (CompletionListener) listenerRef.get();
        if (completionListener != null) completionListener.onContactsInserted();
    }
}
