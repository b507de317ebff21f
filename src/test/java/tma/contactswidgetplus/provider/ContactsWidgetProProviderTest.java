/*
 * Exercises the app's content provider through the Robolectric application's ContentResolver, for
 * the two tables addressed by ContactsDataContract and ThemeContract. The contact and theme
 * helpers build ContentValues rows, and lookupUris reads back lookup_uri values sorted by
 * contacts_order, so one string checks both which rows exist and their order. The tests cover
 * insert, bulkInsert, query, update and delete by table URI and by row URI, then the MIME types
 * and the operations the provider refuses.
 */
package tma.contactswidgetplus.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsWidgetProProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds a contacts_data row for one widget. Only lookup_uri and contacts_order vary between
     * callers; quick_action and phone_number are fixed fillers for the other columns.
     */
    private static ContentValues contact(int widgetId, String lookupUri, long order) {
        ContentValues values = new ContentValues();
        values.put("appwidget_id", widgetId);
        values.put("lookup_uri", lookupUri);
        values.put("quick_action", 0);
        values.put("phone_number", "-1");
        values.put("contacts_order", order);
        return values;
    }

    /**
     * Sets every theme column to 1 and then sets appwidget_id, so two theme rows built here differ
     * only by their widget.
     */
    private static ContentValues theme(int widgetId) {
        ContentValues values = new ContentValues();
        for (String column : new String[]{"provider", "res", "font_size", "name_visibility", "frame", "frame_color",
                "def_line_color", "def_back_color", "text_color", "text_back_color", "quick_icon_vis", "settings",
                "settings_icon_color", "image_form"}) {
            values.put(column, 1);
        }
        values.put("appwidget_id", widgetId);
        return values;
    }

    /**
     * Joins the lookup_uri of each matching row with single spaces, in ascending contacts_order.
     * For example, a with order 2 and b with order 1 give "b a". No matching rows give "", because
     * trim also removes the trailing space after the last value.
     */
    private String lookupUris(String selection, String... args) {
        StringBuilder result = new StringBuilder();
        try (Cursor cursor = resolver.query(ContactsDataContract.CONTENT_URI, new String[]{"lookup_uri"}, selection, args,
                "contacts_order ASC")) {
            while (cursor.moveToNext()) {
                result.append(cursor.getString(0)).append(' ');
            }
        }
        return result.toString().trim();
    }

    @Test
    public void contactsDataRowsAreQueriedInsertedUpdatedAndDeletedByContentUri() {
        // The returned URI is the item URI of the new row, so rebuilding it from its parsed id
        // gives back the same URI.
        Uri first = resolver.insert(ContactsDataContract.CONTENT_URI, contact(7, "a", 2));
        assertEquals(ContactsDataContract.buildUri(ContentUris.parseId(first)), first);
        // bulkInsert returns the number of rows stored, here 2. Row c belongs to widget 8, so the
        // selection on the next line leaves it out.
        assertEquals(2, resolver.bulkInsert(ContactsDataContract.CONTENT_URI,
                new ContentValues[]{contact(7, "b", 1), contact(8, "c", 0)}));
        // Row b has order 1 and row a has order 2, so b comes first.
        assertEquals("b a", lookupUris("appwidget_id=?", "7"));

        // An item URI addresses its own row and ignores the caller's selection.
        try (Cursor cursor = resolver.query(first, new String[]{"lookup_uri"}, "appwidget_id=?", new String[]{"8"}, null)) {
            cursor.moveToFirst();
            assertEquals("a", cursor.getString(0));
        }
        // Giving a order 0 puts it ahead of b, which has order 1, so the result flips to "a b".
        ContentValues order = new ContentValues();
        order.put("contacts_order", 0);
        assertEquals(1, resolver.update(first, order, null, null));
        assertEquals("a b", lookupUris("appwidget_id=?", "7"));

        // Once a, b and c are deleted no rows of either widget remain, so a query with no
        // selection returns the empty string.
        assertEquals(1, resolver.delete(first, null, null));
        assertEquals(2, resolver.delete(ContactsDataContract.CONTENT_URI, "lookup_uri IN (?, ?)", new String[]{"b", "c"}));
        assertEquals("", lookupUris(null));
    }

    @Test
    public void themeRowsAreKeptPerWidget() {
        Uri row = resolver.insert(ThemeContract.CONTENT_URI, theme(3));
        resolver.insert(ThemeContract.CONTENT_URI, theme(4));
        ContentValues size = new ContentValues();
        size.put("res", 270);
        // An update on the table URI with a selection touches only widget 3's row. The count is 1
        // even though widget 4 also has a row.
        assertEquals(1, resolver.update(ThemeContract.CONTENT_URI, size, "appwidget_id=?", new String[]{"3"}));
        // Reading through the item URI that insert returned confirms that the updated row is
        // widget 3's row.
        try (Cursor cursor = resolver.query(row, new String[]{"res", "appwidget_id"}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(270, cursor.getInt(0));
            assertEquals(3, cursor.getInt(1));
        }
        // One row is removed by selection and the other by its item URI, which leaves the theme
        // table empty.
        assertEquals(1, resolver.delete(ThemeContract.CONTENT_URI, "appwidget_id=?", new String[]{"4"}));
        assertEquals(1, resolver.delete(row, null, null));
    }

    @Test
    public void typesTellTablesFromRows() {
        // Table URIs give the dir type and row URIs give the item type; both share the authority
        // and end in the table name.
        assertEquals("vnd.android.cursor.dir/tma.contactswidgetplus.provider/theme", resolver.getType(ThemeContract.CONTENT_URI));
        assertEquals("vnd.android.cursor.item/tma.contactswidgetplus.provider/theme", resolver.getType(ThemeContract.buildUri(1)));
        assertEquals("vnd.android.cursor.dir/tma.contactswidgetplus.provider/contacts_data",
                resolver.getType(ContactsDataContract.CONTENT_URI));
        assertEquals("vnd.android.cursor.item/tma.contactswidgetplus.provider/contacts_data",
                resolver.getType(ContactsDataContract.buildUri(1)));
    }

    @Test
    public void refusedWrites() {
        // No table matches this path, so the query fails instead of returning an empty cursor.
        Uri unknown = Uri.parse("content://tma.contactswidgetplus.provider/other");
        assertThrows(UnsupportedOperationException.class, () -> resolver.query(unknown, null, null, null, null));
        // Inserting into a row URI is refused, and so is bulkInsert into the theme table; only the
        // contacts table accepts bulk inserts in these tests.
        assertThrows(SQLException.class, () -> resolver.insert(ContactsDataContract.buildUri(1), contact(1, "a", 0)));
        assertThrows(SQLException.class, () -> resolver.bulkInsert(ThemeContract.CONTENT_URI, new ContentValues[]{theme(1)}));
        // A row that breaks a NOT NULL column is skipped, and the rest of the batch is kept.
        ContentValues noLookup = contact(5, "x", 0);
        noLookup.remove("lookup_uri");
        // The count of 1 counts only the row that was stored, so y is the only row left for widget
        // 5.
        assertEquals(1, resolver.bulkInsert(ContactsDataContract.CONTENT_URI, new ContentValues[]{noLookup, contact(5, "y", 1)}));
        assertEquals("y", lookupUris("appwidget_id=?", "5"));
    }
}
