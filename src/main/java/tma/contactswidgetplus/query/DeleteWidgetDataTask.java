/*
 * Removes all stored data for the given widget ids on a background thread, deleting theme rows and
 * then contact rows for each id. It has no completion callback, and an empty id array does
 * nothing.
 */
package tma.contactswidgetplus.query;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import tma.contactswidgetplus.provider.ContactsDataContract;
import tma.contactswidgetplus.provider.ThemeContract;

public class DeleteWidgetDataTask extends AsyncTask<Void, Void, Void> {

    private final int[] widgetIds;
    private final ContentResolver resolver;

    public DeleteWidgetDataTask(int[] widgetIds, Context context) {
        this.widgetIds = widgetIds;
        this.resolver = context.getContentResolver();
    }

    protected Void doInBackground(Void... voids) {
        // A single one-element argument array is reused and overwritten for each widget id.
        String[] widgetIdSelectionArgs = new String[1];
        for (int widgetId : widgetIds) {
            widgetIdSelectionArgs[0] = String.valueOf(widgetId);
            resolver.delete(ThemeContract.CONTENT_URI, "appwidget_id=?", widgetIdSelectionArgs);
            resolver.delete(ContactsDataContract.CONTENT_URI, "appwidget_id=?", widgetIdSelectionArgs);
        }

        return null;
    }
}
