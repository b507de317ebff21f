package tma.contactswidgetplus.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import tma.contactswidgetplus.appwidget.WidgetService;
import tma.contactswidgetplus.stubs.ContactsProviderStub;

/**
 * The host's part, which a phone and its home screen play: the contacts provider stand-in and its
 * contacts, widgets bound to their providers, and a widget's items drawn through its service.
 */
public class Host {
    private static int nextWidgetId = 1;

    /** Registers the contacts provider stand-in; background tasks run at once. */
    public static ContentResolver setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Adds a contact with its phone numbers ("number:type") and returns its contact id.
     */
    public static long addContact(ContentResolver resolver, String name, String lookupKey, boolean starred,
                                  byte[] photo, String... numbers) {
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        contact.put("lookup", lookupKey);
        contact.put("starred", starred ? 1 : 0);
        contact.put("photo", photo);
        long id = Long.parseLong(resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact).getLastPathSegment());
        for (String number : numbers) {
            String[] parts = number.split(":");
            addData(resolver, id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, parts[0], Integer.parseInt(parts[1]));
        }
        return id;
    }

    public static Uri addData(ContentResolver resolver, long contactId, String mimeType, String data1, int data2) {
        ContentValues data = new ContentValues();
        data.put("contact_id", contactId);
        data.put("mimetype", mimeType);
        data.put("data1", data1);
        data.put("data2", data2);
        return resolver.insert(ContactsContract.Data.CONTENT_URI, data);
    }

    /** Loads the contacts of a data file: name|lookup key|starred|photo file|numbers. */
    public static void loadContacts(ContentResolver resolver, String file) throws IOException {
        for (String line : Files.readAllLines(Paths.get(file))) {
            if (line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\|", -1);
            byte[] photo = fields[3].isEmpty() ? null : Files.readAllBytes(Paths.get(fields[3]));
            addContact(resolver, fields[0], fields[1], "1".equals(fields[2]), photo,
                    fields[4].isEmpty() ? new String[0] : fields[4].split(","));
        }
    }

    /** Binds a new widget id to a provider, as a home screen does before the configuration. */
    public static int bindWidget(Class<?> providerClass) {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, providerClass);
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(info);
        int widgetId = nextWidgetId++;
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(widgetId, info.provider);
        return widgetId;
    }

    /** Runs what the app left to its query handler's thread and to the main thread. */
    public static void settle() {
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }

    /** The widget's items, drawn through its service as the home screen draws them. */
    public static List<View> widgetItems(int widgetId) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetService.class).onGetViewFactory(intent);
        factory.onCreate();
        factory.onDataSetChanged();
        List<View> items = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            items.add(factory.getViewAt(i).apply(app, new FrameLayout(app)));
        }
        return items;
    }
}
