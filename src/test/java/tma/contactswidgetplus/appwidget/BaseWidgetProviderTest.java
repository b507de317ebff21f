package tma.contactswidgetplus.appwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.GridView;
import android.widget.StackView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import tma.contactswidgetplus.R;
import tma.contactswidgetplus.Rows;
import tma.contactswidgetplus.provider.ContactsDataContract;
import tma.contactswidgetplus.provider.ThemeContract;
import tma.contactswidgetplus.start.Host;
import tma.contactswidgetplus.ui.PermissionActivity;
import tma.contactswidgetplus.ui.WidgetConfigurationActivity;

@RunWith(RobolectricTestRunner.class)
public class BaseWidgetProviderTest {
    private static final String P = "tma.contactswidgetplus.";
    private static final String[] CALL_PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE};

    private final Application app = RuntimeEnvironment.getApplication();
    private ContentResolver resolver;
    private long ann;

    @Before
    public void setUp() {
        resolver = Host.setUp();
        ann = Host.addContact(resolver, "Ann Archer", "ann", false, null, "555-0101:2", "555-0102:1");
    }

    @Test
    public void tappedItemCallsMessagesOpensSettingsOrShowsQuickContact() {
        shadowOf(app).grantPermissions(CALL_PERMISSIONS);

        Intent call = click(1, phoneId("555-0101"));
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:555-0101"), call.getData());

        Intent message = click(2, phoneId("555-0102"));
        assertEquals(Intent.ACTION_SENDTO, message.getAction());
        assertEquals(Uri.parse("smsto:555-0102"), message.getData());

        Intent settings = click(new Intent().putExtra(P + "QUICK_ACTION", 4)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7).putExtra(P + "DEFAULT_THEME", 0));
        assertEquals(WidgetConfigurationActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(7, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, settings.getAction());
        assertNull(click(new Intent().putExtra(P + "QUICK_ACTION", 4)).getAction());

        Uri lookupUri = ContactsContract.Contacts.getLookupUri(ann, "ann");
        Intent quickContact = click(new Intent().putExtra(P + "QUICK_ACTION", 0).putExtra(P + "LOOKUP_URI", lookupUri.toString()));
        assertEquals(ContactsContract.QuickContact.ACTION_QUICK_CONTACT, quickContact.getAction());
        assertEquals(lookupUri, quickContact.getData());
    }

    @Test
    public void widgetReceiversTakeNoBroadcastFromOtherApps() throws Exception {
        for (ActivityInfo receiver : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers) {
            assertFalse(receiver.name, receiver.exported);
        }
    }

    @Test
    public void withoutPermissionTheScreenAsksThenSaysSoWhenRefusedOrCallsWhenGranted() {
        assertEquals(PermissionActivity.class.getName(), click(2, phoneId("555-0102")).getComponent().getClassName());
        Intent permission = click(1, phoneId("555-0101"));
        assertEquals(PermissionActivity.class.getName(), permission.getComponent().getClassName());
        assertEquals(1, permission.getIntExtra(P + "PERMISSION", -1));

        PermissionActivity refused = Robolectric.buildActivity(PermissionActivity.class, permission).setup().get();
        shadowOf(app).clearNextStartedActivities();
        answer(refused, PackageManager.PERMISSION_DENIED);
        assertEquals(app.getString(R.string.missing_required_permission), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, permission).setup().get();
        assertArrayEquals(CALL_PERMISSIONS, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        answer(screen, PackageManager.PERMISSION_GRANTED);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:555-0101"), call.getData());
    }

    @Test
    public void grantFromWidgetPermissionScreenRedrawsTheWidget() {
        int widgetId = Host.bindWidget(WidgetProviderThree.class);
        Intent intent = new Intent(app, PermissionActivity.class).putExtra(P + "PERMISSION", 0)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId).putExtra(P + "PROVIDER", 3);
        answer(Robolectric.buildActivity(PermissionActivity.class, intent).setup().get(), PackageManager.PERMISSION_GRANTED);

        assertEquals(3, ((GridView) widgetList(widgetId)).getNumColumns());
    }

    @Test
    public void updateGivesStackOrGridOfTheProvidersColumns() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int stack = Host.bindWidget(WidgetProviderStack.class);
        int five = Host.bindWidget(WidgetProviderFive.class);
        new WidgetProviderStack().onUpdate(app, manager, new int[]{stack});
        new WidgetProviderFive().onUpdate(app, manager, new int[]{five});

        assertTrue(widgetList(stack) instanceof StackView);
        assertEquals(5, ((GridView) widgetList(five)).getNumColumns());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void resizeStoresImageSizeInPixelsPerColumnUpTo720() {
        insertWidget(4);

        new WidgetProviderThree().onReceive(app, new Intent("com.sec.android.widgetapp.APPWIDGET_RESIZE")
                .putExtra("widgetId", 4).putExtra("widgetspanx", 3));
        assertEquals(222, res(4));

        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 1000);
        new WidgetProviderTwo().onAppWidgetOptionsChanged(app, AppWidgetManager.getInstance(app), 4, options);
        assertEquals(720, res(4));
    }

    @Test
    public void deletingWidgetDeletesOnlyItsRows() {
        insertWidget(4);
        insertWidget(5);

        new WidgetProviderThree().onDeleted(app, new int[]{4});
        Host.settle();

        assertEquals(0, Rows.count(resolver, ThemeContract.CONTENT_URI, 4) + Rows.count(resolver, ContactsDataContract.CONTENT_URI, 4));
        assertEquals(2, Rows.count(resolver, ThemeContract.CONTENT_URI, 5) + Rows.count(resolver, ContactsDataContract.CONTENT_URI, 5));
    }

    private Intent click(int quickAction, String phoneId) {
        return click(new Intent().putExtra(P + "QUICK_ACTION", quickAction).putExtra(P + "PHONE_ID", phoneId));
    }

    private Intent click(Intent extras) {
        new WidgetProviderThree().onReceive(app, extras.setAction(P + "CONTACT_CLICK"));
        return shadowOf(app).getNextStartedActivity();
    }

    /** The user's answer to the screen's request: the permissions it asked for, granted or denied. */
    private void answer(PermissionActivity screen, int result) {
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(asked);
        }
        int[] results = new int[asked.length];
        Arrays.fill(results, result);
        screen.onRequestPermissionsResult(0, asked, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View widgetList(int widgetId) {
        View list = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(R.id.widget_grid);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        return list;
    }

    private String phoneId(String number) {
        try (Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{"_id"},
                "data1=?", new String[]{number}, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private void insertWidget(int widgetId) {
        Rows.insertTheme(resolver, widgetId);
        Rows.insertContact(resolver, widgetId, ContactsContract.Contacts.getLookupUri(ann, "ann"), 0, "-1", null, 0);
    }

    private int res(int widgetId) {
        try (Cursor c = query(ThemeContract.CONTENT_URI, widgetId)) {
            c.moveToFirst();
            return c.getInt(c.getColumnIndex("res"));
        }
    }

    private Cursor query(Uri uri, int widgetId) {
        return resolver.query(uri, null, "appwidget_id=?", new String[]{String.valueOf(widgetId)}, null);
    }
}
