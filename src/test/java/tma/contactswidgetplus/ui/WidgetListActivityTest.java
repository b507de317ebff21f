package tma.contactswidgetplus.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import tma.contactswidgetplus.R;
import tma.contactswidgetplus.appwidget.WidgetProviderStack;
import tma.contactswidgetplus.appwidget.WidgetProviderThree;
import tma.contactswidgetplus.provider.ContactsDataContract;
import tma.contactswidgetplus.provider.ThemeContract;
import tma.contactswidgetplus.start.Host;

@RunWith(RobolectricTestRunner.class)
public class WidgetListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = Host.setUp();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @Test
    public void listsWidgetsWithFirstContactAndKindOpensThemAndRemovesThem() {
        int stack = configureWidget(WidgetProviderStack.class, 0, "Ann Archer", "ann");
        int three = configureWidget(WidgetProviderThree.class, 3, "Ben Baker", "ben");
        insertTheme(99, 3); // a widget the home screen no longer has

        RecyclerView list = list(launch());

        assertEquals(3, list.getChildCount());
        assertRow(list.getChildAt(0), "2x2", "Ann Archer");
        assertRow(list.getChildAt(1), "3x", "Ben Baker");

        list.getChildAt(0).performClick();
        Intent configure = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetConfigurationActivity.class.getName(), configure.getComponent().getClassName());
        assertEquals(stack, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        list.getChildAt(2).performClick();
        assertEquals(app.getString(R.string.invalid_widget), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        WidgetItemViewHolder row = (WidgetItemViewHolder) list.getChildViewHolder(list.getChildAt(0));
        assertTrue(new ItemMenuClickListener(row, 0, row.adapter.items.get(0))
                .onMenuItemClick(new RoboMenuItem(R.id.menu_remove)));
        Host.settle();
        assertEquals(2, row.adapter.getItemCount());
        assertEquals(0, count(ThemeContract.CONTENT_URI, stack) + count(ContactsDataContract.CONTENT_URI, stack));
        assertEquals(2, count(ThemeContract.CONTENT_URI, three) + count(ContactsDataContract.CONTENT_URI, three));
    }

    @Test
    public void withNoWidgetTheButtonOpensTheDefaultTheme() {
        WidgetListActivity activity = launch();
        View button = activity.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();

        Intent theme = shadowOf(app).getNextStartedActivity();
        assertEquals(ThemeManager.class.getName(), theme.getComponent().getClassName());
        assertFalse(theme.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID));
    }

    @Test
    public void withoutContactsPermissionAsksAndLoadsAfterTheGrant() {
        int three = configureWidget(WidgetProviderThree.class, 3, "Ben Baker", "ben");
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        WidgetListActivity activity = launch();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, list(activity).getChildCount());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Host.settle();

        assertRow(list(activity).getChildAt(0), "3x", "Ben Baker");
        assertNotNull(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(three));
    }

    private static WidgetListActivity launch() {
        WidgetListActivity activity = Robolectric.buildActivity(WidgetListActivity.class).setup().get();
        Host.settle();
        return activity;
    }

    /** The list's rows, laid out as on a 1080x1920 screen. */
    private static RecyclerView list(WidgetListActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.widget_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static void assertRow(View row, String kind, String name) {
        assertNotNull(row);
        assertEquals(kind, ((TextView) row.findViewById(R.id.type)).getText().toString());
        assertEquals(name, ((TextView) row.findViewById(R.id.contact_name)).getText().toString());
    }

    private int configureWidget(Class<?> provider, int type, String name, String key) {
        int widgetId = Host.bindWidget(provider);
        long contact = Host.addContact(resolver, name, key, false, null);
        insertTheme(widgetId, type);
        resolver.insert(ContactsDataContract.CONTENT_URI, values("appwidget_id", widgetId, "lookup_uri",
                ContactsContract.Contacts.getLookupUri(contact, key), "quick_action", 0, "phone_number", -1, "contacts_order", 0));
        return widgetId;
    }

    private void insertTheme(int widgetId, int type) {
        resolver.insert(ThemeContract.CONTENT_URI, values("appwidget_id", widgetId, "provider", type, "res", 100,
                "font_size", 14, "name_visibility", 1, "frame", 0, "frame_color", 0, "def_line_color", 0,
                "def_back_color", 0, "text_color", 0, "text_back_color", 0, "settings_icon_color", 0,
                "quick_icon_vis", 0, "settings", 1, "image_form", 0));
    }

    private static ContentValues values(Object... pairs) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            cv.put((String) pairs[i], pairs[i + 1] == null ? null : String.valueOf(pairs[i + 1]));
        }
        return cv;
    }

    private int count(Uri uri, int widgetId) {
        try (Cursor c = resolver.query(uri, null, "appwidget_id=?", new String[]{String.valueOf(widgetId)}, null)) {
            return c.getCount();
        }
    }
}
