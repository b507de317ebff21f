/*
 * Names the theme table, its content URI and its columns. The same column names also serve as
 * SharedPreferences keys in WidgetTheme. The provider routes both the theme path and its per-row
 * path to this table.
 */
package tma.contactswidgetplus.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class ThemeContract implements BaseColumns {
    /* For Table "theme" */
    static final String TABLE_NAME = "theme";
    static final String PATH_THEME = "theme";

    public static final Uri CONTENT_URI = ProviderUris.BASE_URI.buildUpon()
            .appendPath(PATH_THEME)
            .build();

    /* ThemeTable columns */
    public static final String APPWIDGET_ID = "appwidget_id";
    // APPWIDGET_ID, PROVIDER and RES are NOT NULL in the table but have no field in WidgetTheme,
    // so any insert must supply them separately.
    public static final String PROVIDER = "provider";
    public static final String RES = "res";
    public static final String FONT_SIZE = "font_size";
    public static final String NAME_VISIBILITY = "name_visibility";
    public static final String FRAME = "frame";
    public static final String FRAME_COLOR = "frame_color";
    public static final String DEF_LINE_COLOR = "def_line_color";
    public static final String DEF_BACK_COLOR = "def_back_color";
    public static final String TEXT_COLOR = "text_color";
    public static final String TEXT_BACK_COLOR = "text_back_color";
    public static final String QUICK_ICON_VIS = "quick_icon_vis";
    public static final String SETTINGS = "settings";
    public static final String SETTINGS_ICON_COLOR = "settings_icon_color";
    public static final String IMAGE_FORM = "image_form";

    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }
}
