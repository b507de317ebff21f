package tma.contactswidgetplus.appwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import tma.contactswidgetplus.R;
import tma.contactswidgetplus.Rows;
import tma.contactswidgetplus.provider.ContactsDataContract;
import tma.contactswidgetplus.provider.ThemeContract;
import tma.contactswidgetplus.start.Host;
import tma.contactswidgetplus.ui.PermissionActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetViewsFactoryTest {
    private static final String P = "tma.contactswidgetplus.";
    private static final int HEART = 3;
    private static final int PLACEHOLDER_BACK = 0xFF00AA00;

    private final Application app = RuntimeEnvironment.getApplication();
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = Host.setUp();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @Test
    public void itemsShowContactsWithShapedPhotoOrPlaceholderAndSettingsTileLast() {
        int widgetId = Host.bindWidget(WidgetProviderThree.class);
        long ann = Host.addContact(resolver, "Ann Archer", "ann", false, redPng(), "555-0101:2");
        long ben = Host.addContact(resolver, "Ben Baker", "ben", false, null);
        Rows.insertTheme(resolver, widgetId, "image_form", HEART, "def_back_color", PLACEHOLDER_BACK);
        Rows.insertContact(resolver, widgetId, lookup(ann, "ann"), 1, phoneId(ann), "Annie", 0);
        Rows.insertContact(resolver, widgetId, lookup(ben, "ben"), 0, "-1", null, 1);

        List<View> items = Host.widgetItems(widgetId);

        assertEquals(3, items.size());
        assertEquals("Annie", text(items.get(0)));
        ImageView quickAction = (ImageView) items.get(0).findViewById(R.id.contact_quick_action);
        assertEquals(View.VISIBLE, quickAction.getVisibility());
        assertEquals(R.drawable.ic_phone_white_24dp, shadowOf(quickAction.getDrawable()).getCreatedFromResId());
        Bitmap photo = image(items.get(0));
        assertEquals(Color.RED, photo.getPixel(50, 50));
        assertEquals(0, Color.alpha(photo.getPixel(0, 99)));

        assertEquals("Ben Baker", text(items.get(1)));
        assertEquals(View.GONE, items.get(1).findViewById(R.id.contact_quick_action).getVisibility());
        Bitmap placeholder = image(items.get(1));
        assertEquals(PLACEHOLDER_BACK, placeholder.getPixel(50, 50));
        assertEquals(0, Color.alpha(placeholder.getPixel(0, 99)));

        assertNotNull(items.get(2).findViewById(R.id.settings));
    }

    @Test
    public void themeHidesQuickIconAndSettingsTileAndUnresolvedContactIsLeftOut() {
        int widgetId = Host.bindWidget(WidgetProviderThree.class);
        long ann = Host.addContact(resolver, "Ann Archer", "ann", false, null, "555-0101:2");
        Rows.insertTheme(resolver, widgetId, "settings", 0, "quick_icon_vis", 1);
        Rows.insertContact(resolver, widgetId, lookup(999, "gone"), 0, "-1", null, 0);
        Rows.insertContact(resolver, widgetId, lookup(ann, "ann"), 2, phoneId(ann), null, 1);

        List<View> items = Host.widgetItems(widgetId);

        assertEquals(1, items.size());
        assertEquals("Ann Archer", text(items.get(0)));
        assertEquals(View.GONE, items.get(0).findViewById(R.id.contact_quick_action).getVisibility());
    }

    @Test
    public void withoutContactsPermissionStartsPermissionScreenForTheWidget() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        int widgetId = Host.bindWidget(WidgetProviderThree.class);
        Rows.insertTheme(resolver, widgetId);

        Host.widgetItems(widgetId);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra(P + "PERMISSION", -1));
        assertEquals(widgetId, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(3, started.getIntExtra(P + "PROVIDER", -1));
    }

    @Test
    public void olderPreferencesAreMigratedIntoTheTablesAndCleared() {
        int widgetId = Host.bindWidget(WidgetProviderTwo.class);
        long ann = Host.addContact(resolver, "Ann Archer", "ann", false, null, "555-0101:2");
        long ben = Host.addContact(resolver, "Ben Baker", "ben", false, null);
        long cy = Host.addContact(resolver, "Cy Cole", "cy", false, null);
        String data = lookup(ann, "ann") + "<#>1<#>" + phoneId(ann) + "<#>Annie<~>" + lookup(ben, "ben") + "<#>0<#>-1<~>"
                + lookup(cy, "cy");
        SharedPreferences prefs = app.getSharedPreferences(String.valueOf(widgetId), 0);
        prefs.edit().putInt("version", 2).putString("data", data)
                .putInt("fontSize", 20).putInt("form", HEART).putBoolean("border", true).commit();

        List<View> items = Host.widgetItems(widgetId);

        assertEquals(4, items.size());
        assertEquals("Annie", text(items.get(0)));
        assertEquals("Ben Baker", text(items.get(1)));
        assertEquals("Cy Cole", text(items.get(2)));
        assertEquals(List.of("2,20,3,1"),
                rows(ThemeContract.CONTENT_URI, widgetId, "provider||','||font_size||','||image_form||','||frame"));
        assertEquals(List.of("1," + phoneId(ann) + ",Annie", "0,-1,null", "0,-1,null"), rows(ContactsDataContract.CONTENT_URI,
                widgetId, "quick_action||','||phone_number||','||ifnull(nickname,'null')"));
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void olderPreferencesWithoutContactsAreMigrated() {
        int widgetId = Host.bindWidget(WidgetProviderTwo.class);
        SharedPreferences prefs = app.getSharedPreferences(String.valueOf(widgetId), 0);
        prefs.edit().putInt("version", 2).putInt("form", HEART).commit();

        List<View> items = Host.widgetItems(widgetId);

        assertNotNull(items.get(0).findViewById(R.id.settings));
        assertEquals(1, rows(ThemeContract.CONTENT_URI, widgetId, "_id").size());
        assertTrue(prefs.getAll().isEmpty());
    }

    /** The widget's rows, each as the given SQL expression over its columns. */
    private List<String> rows(Uri uri, int widgetId, String expression) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = resolver.query(uri, new String[]{expression}, "appwidget_id=?",
                new String[]{String.valueOf(widgetId)}, "_id")) {
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
        }
        return rows;
    }

    private String phoneId(long contactId) {
        try (Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{"_id"},
                "contact_id=?", new String[]{String.valueOf(contactId)}, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private static String lookup(long id, String key) {
        return ContactsContract.Contacts.getLookupUri(id, key).toString();
    }

    private static String text(View item) {
        return ((TextView) item.findViewById(R.id.contact_name)).getText().toString();
    }

    private static Bitmap image(View item) {
        return ((BitmapDrawable) ((ImageView) item.findViewById(R.id.contact_image)).getDrawable()).getBitmap();
    }

    private static byte[] redPng() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
