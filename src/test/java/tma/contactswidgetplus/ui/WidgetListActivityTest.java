/*
 * Drives the widget list screen under Robolectric, with widget, theme and contact rows written
 * straight into the app's providers. Each test builds the activity and calls Host.settle so the
 * queued loads reach the list, then lays out the RecyclerView before reading its rows. The tests
 * cover rows for bound and unbound widgets, opening and removing a widget, the empty state, and
 * loading after a late READ_CONTACTS grant.
 */
package tma.contactswidgetplus.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import tma.contactswidgetplus.R;
import tma.contactswidgetplus.Rows;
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
        // Host.setUp must come first: it registers the contacts provider and makes background
        // tasks run inline, so the activity's loads need only Host.settle to finish.
        resolver = Host.setUp();
        // Granted here so that launch() lists widgets at once; the permission test revokes it
        // itself.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @Test
    public void listsWidgetsWithFirstContactAndKindOpensThemAndRemovesThem() {
        int stack = configureWidget(WidgetProviderStack.class, 0, "Ann Archer", "ann");
        int three = configureWidget(WidgetProviderThree.class, 3, "Ben Baker", "ben");
        // Widget id 99 was never bound through Host.bindWidget, so it exists only as a theme row,
        // yet it still gets a list row, which makes the count below 3.
        Rows.insertTheme(resolver, 99); // a widget the home screen no longer has

        RecyclerView list = list(launch());

        assertEquals(3, list.getChildCount());
        // Theme type 0 shows as "2x2" and type 3 as "3x", each with the widget's first contact
        // name.
        assertRow(list.getChildAt(0), "2x2", "Ann Archer");
        assertRow(list.getChildAt(1), "3x", "Ben Baker");

        list.getChildAt(0).performClick();
        // getNextStartedActivity removes the intent it returns, so the assertNull after the next
        // click proves that click started nothing.
        Intent configure = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetConfigurationActivity.class.getName(), configure.getComponent().getClassName());
        assertEquals(stack, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // The third row is the unbound widget 99, which shows the invalid_widget toast instead of
        // opening the configuration.
        list.getChildAt(2).performClick();
        assertEquals(app.getString(R.string.invalid_widget), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        WidgetItemViewHolder row = (WidgetItemViewHolder) list.getChildViewHolder(list.getChildAt(0));
        // The listener is built by hand for position 0 and the adapter's first item, then given a
        // menu item carrying R.id.menu_remove, as the row's popup menu would; it must return true.
        assertTrue(new ItemMenuClickListener(row, 0, row.adapter.items.get(0))
                .onMenuItemClick(new RoboMenuItem(R.id.menu_remove)));
        // Settling runs the deletion and the reload before the counts are read: the removed widget
        // loses both its theme and contact rows, while widget three keeps its one of each.
        Host.settle();
        assertEquals(2, row.adapter.getItemCount());
        assertEquals(0, Rows.count(resolver, ThemeContract.CONTENT_URI, stack) + Rows.count(resolver, ContactsDataContract.CONTENT_URI, stack));
        assertEquals(2, Rows.count(resolver, ThemeContract.CONTENT_URI, three) + Rows.count(resolver, ContactsDataContract.CONTENT_URI, three));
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
        ActivityController<WidgetListActivity> controller = Robolectric.buildActivity(WidgetListActivity.class).setup();
        WidgetListActivity activity = controller.get();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, list(activity).getChildCount());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Request code 0 and PERMISSION_GRANTED are passed in by hand because no dialog answers;
        // the shadow grant above comes first so later permission checks also pass.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        controller.pause().resume(); // the permission dialog closes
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
        // RecyclerView creates its child views only during layout, so without measure and layout
        // getChildCount stays 0.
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

    /**
     * Binds a widget to the provider, adds one contact with the given lookup key, and writes a
     * theme row with type in its provider column plus one contact row holding the contact's lookup
     * URI; returns the bound widget id.
     */
    private int configureWidget(Class<?> provider, int type, String name, String key) {
        int widgetId = Host.bindWidget(provider);
        long contact = Host.addContact(resolver, name, key, false, null);
        Rows.insertTheme(resolver, widgetId, "provider", type);
        Rows.insertContact(resolver, widgetId, ContactsContract.Contacts.getLookupUri(contact, key), 0, "-1", null, 0);
        return widgetId;
    }
}
