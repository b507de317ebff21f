package tma.contactswidgetplus;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import tma.contactswidgetplus.provider.ContactsDataContract;
import tma.contactswidgetplus.provider.ThemeContract;

/**
 * Rows of the app's own tables as the tests put them in, and their counts.
 */
public class Rows {

    /** Values from column and value pairs, each value as its text. */
    public static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], pairs[i + 1] == null ? null : String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    /** A widget's theme row of a three-column grid, with the given columns changed. */
    public static Uri insertTheme(ContentResolver resolver, int widgetId, Object... changes) {
        ContentValues theme = values("appwidget_id", widgetId, "provider", 3, "res", 100, "font_size", 14,
                "name_visibility", 1, "frame", 0, "frame_color", 0, "def_line_color", 0, "def_back_color", 0,
                "text_color", 0, "text_back_color", 0, "settings_icon_color", 0, "quick_icon_vis", 0, "settings", 1,
                "image_form", 0);
        theme.putAll(values(changes));
        return resolver.insert(ThemeContract.CONTENT_URI, theme);
    }

    /** A widget's contact row. */
    public static Uri insertContact(ContentResolver resolver, int widgetId, Object lookupUri, int quickAction,
                                    String phoneId, String nickname, long order) {
        return resolver.insert(ContactsDataContract.CONTENT_URI, values("appwidget_id", widgetId, "lookup_uri", lookupUri,
                "quick_action", quickAction, "phone_number", phoneId, "nickname", nickname, "contacts_order", order));
    }

    public static int count(ContentResolver resolver, Uri uri, int widgetId) {
        try (Cursor c = resolver.query(uri, null, "appwidget_id=?", new String[]{String.valueOf(widgetId)}, null)) {
            return c.getCount();
        }
    }
}
