/*
 * Builds one WidgetConfig for each stored theme row on a background thread, then hands the list to
 * a weakly held listener on the main thread. Each config takes its widget id from settings column
 * 15 and its type from column 14, the provider column. Its theme is built from the current cursor
 * row, and its contact comes from ContactQueries.loadFirstContact. That makes the work grow by two
 * more queries for every widget. The list is filled only in doInBackground and is read after it
 * finishes.
 */
package tma.contactswidgetplus.query;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tma.contactswidgetplus.ContactQueries;
import tma.contactswidgetplus.Projections;
import tma.contactswidgetplus.model.WidgetConfig;
import tma.contactswidgetplus.model.WidgetTheme;
import tma.contactswidgetplus.provider.ThemeContract;

public class LoadContactsTask extends AsyncTask<Void, Void, Void> {

    private final ArrayList widgetConfigs = new ArrayList<>();
    private final ContentResolver resolver;
    private final WeakReference listenerRef;

    public LoadContactsTask(ContentResolver resolver, ContactsLoadListener listener) {
        this.resolver = resolver;

        listenerRef = new WeakReference<>(listener);
    }

    protected Void doInBackground(Void... voids) {
        Cursor settingsData = resolver.query(ThemeContract.CONTENT_URI, Projections.settingsProjection, null, null, null);
        if (settingsData != null) {
            try {
                while (settingsData.moveToNext()) {
                    WidgetConfig widgetConfig = new WidgetConfig();
                    widgetConfig.setAppWidgetId(settingsData.getInt(15));
                    widgetConfig.setType(settingsData.getInt(14));
                    // WidgetTheme reads from the cursor at its current position, so this must
                    // happen before moveToNext.
                    widgetConfig.setTheme(new WidgetTheme(settingsData));
                    widgetConfig.setContact(ContactQueries.loadFirstContact(resolver, widgetConfig.getAppWidgetId()));

                    widgetConfigs.add(widgetConfig);
                }
            } finally {
                settingsData.close();
            }
        }

        return null;
    }

    protected void onPostExecute(Void param) {
        notifyLoaded(param);
    }

    /**
     * The same list instance is passed on, with no copy made.
     */
    protected void notifyLoaded(Void param) {
        ContactsLoadListener listener = (ContactsLoadListener) listenerRef.get();
        if (listener != null) listener.onContactsLoaded(widgetConfigs);
    }
}
