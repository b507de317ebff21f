/*
 * Loads every contact for a single widget through ContactQueries.loadWidgetContacts on a
 * background thread, then passes the list to a weakly held listener on the main thread. The photo
 * count from the result is thrown away.
 */
package tma.contactswidgetplus.query;

import android.content.ContentResolver;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tma.contactswidgetplus.ContactQueries;
import tma.contactswidgetplus.model.ContactListResult;

public class LoadWidgetContactsTask extends AsyncTask<Void, Void, Void> {

    private final ContentResolver resolver;
    private final WeakReference listenerRef;
    private final int widgetId;
    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask makes sure the write happens
     * before the read.
     */
    private ArrayList widgetContacts;

    public LoadWidgetContactsTask(ContentResolver resolver, WidgetContactsListener listener, int widgetId) {
        this.resolver = resolver;

        listenerRef = new WeakReference<>(listener);
        this.widgetId = widgetId;
    }

    protected Void doInBackground(Void... voids) {
        ContactListResult result = ContactQueries.loadWidgetContacts(resolver, widgetId);
        widgetContacts = result.getContacts();

        return null;
    }

    protected void onPostExecute(Void param) {
        notifyLoaded(param);
    }

    protected void notifyLoaded(Void param) {
        WidgetContactsListener listener = (WidgetContactsListener) listenerRef.get();
        if (listener != null) listener.onWidgetContactsLoaded(widgetContacts);
    }
}
