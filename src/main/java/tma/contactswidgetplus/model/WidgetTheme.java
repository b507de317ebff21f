/*
 * Holds one widget's visual settings: name and font, text and background colors, frame, image
 * form, and whether the settings and quick-action icons show. Three constructors fill it from
 * resource defaults, from SharedPreferences keyed by ThemeContract column names, or from a cursor
 * row read by column position. The setters then let callers change single values.
 */
package tma.contactswidgetplus.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;

import tma.contactswidgetplus.R;
import tma.contactswidgetplus.provider.ThemeContract;

@SuppressWarnings("unused")
public class WidgetTheme {
    private boolean nameVisible = true;
    private int fontSize = 14;
    /**
     * 0xFFFFFFFF is opaque white in Android's ARGB color ints; frameColor and defLineColor use the
     * same default.
     */
    private int textColor = 0xFFFFFFFF;
    /**
     * Has no initializer; only the constructors set it, either from colorPrimary or from a stored
     * value.
     */
    private int textBackColor;
    private boolean quickIconHidden;
    private boolean settingsVisible = true;
    private boolean settingsIconColor;
    private boolean frame;
    private int frameColor = 0xFFFFFFFF;
    private int defLineColor = 0xFFFFFFFF;
    private int defBackColor;
    private int imageForm = 0;

    /**
     * Sets only the two resource-based colors. Every other field keeps its initializer, so frame,
     * settingsIconColor and quickIconHidden start false.
     */
    public WidgetTheme(Context context) {
        defBackColor = ContextCompat.getColor(context, R.color.colorPrimaryDark);
        textBackColor = ContextCompat.getColor(context, R.color.colorPrimary);
    }

    /**
     * Each preference key is the matching ThemeContract column name. Each fallback equals the
     * default the Context constructor gives, so a missing key yields the same value as a fresh
     * theme.
     */
    public WidgetTheme(SharedPreferences prefs, Context context) {
        nameVisible = prefs.getBoolean(ThemeContract.NAME_VISIBILITY, true);
        fontSize = prefs.getInt(ThemeContract.FONT_SIZE, 14);
        textColor = prefs.getInt(ThemeContract.TEXT_COLOR, 0xFFFFFFFF);
        textBackColor = prefs.getInt(ThemeContract.TEXT_BACK_COLOR,
                ContextCompat.getColor(context, R.color.colorPrimary));
        imageForm = prefs.getInt(ThemeContract.IMAGE_FORM, 0);

        frame = prefs.getBoolean(ThemeContract.FRAME, false);
        frameColor = prefs.getInt(ThemeContract.FRAME_COLOR, 0xFFFFFFFF);
        defLineColor = prefs.getInt(ThemeContract.DEF_LINE_COLOR, 0xFFFFFFFF);
        defBackColor = prefs.getInt(ThemeContract.DEF_BACK_COLOR,
                ContextCompat.getColor(context, R.color.colorPrimaryDark));

        settingsVisible = prefs.getBoolean(ThemeContract.SETTINGS, true);
        settingsIconColor = prefs.getBoolean(ThemeContract.SETTINGS_ICON_COLOR, false);
        quickIconHidden = prefs.getBoolean(ThemeContract.QUICK_ICON_VIS, false);
    }

    /**
     * Reads by fixed index, not by name. The cursor must already sit on a row, and its projection
     * must list, in order: name visibility, font size, text color, text back color, frame, frame
     * color, image form, settings, settings icon color, def line color, def back color and quick
     * icon visibility. That order differs from the table's creation order, so a query with a null
     * projection would put values into the wrong fields.
     */
    public WidgetTheme(Cursor c) {
        // Flags are true only for exactly 1; a stored 0, 2 or any other value reads as false.
        nameVisible = c.getInt(0) == 1;
        fontSize = c.getInt(1);
        textColor = c.getInt(2);
        textBackColor = c.getInt(3);
        imageForm = c.getInt(6);

        frame = c.getInt(4) == 1;
        frameColor = c.getInt(5);

        defLineColor = c.getInt(9);
        defBackColor = c.getInt(10);
        settingsVisible = c.getInt(7) == 1;
        settingsIconColor = c.getInt(8) == 1;
        quickIconHidden = c.getInt(11) == 1;
    }

    public boolean isNameVisible() {
        return nameVisible;
    }

    public void setNameVisible(boolean nameVisible) {
        this.nameVisible = nameVisible;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextBackColor() {
        return textBackColor;
    }

    public void setTextBackColor(int textBackColor) {
        this.textBackColor = textBackColor;
    }

    public boolean isSettingsVisible() {
        return settingsVisible;
    }

    public void setSettingsVisible(boolean settingsVisible) {
        this.settingsVisible = settingsVisible;
    }

    public boolean isSettingsIconColor() {
        return settingsIconColor;
    }

    public void setSettingsIconColor(boolean value) {
        this.settingsIconColor = value;
    }

    public boolean isFrameVisible() {
        return frame;
    }

    public void setFrameVisible(boolean frame) {
        this.frame = frame;
    }

    public int getFrameColor() {
        return frameColor;
    }

    public void setFrameColor(int frameColor) {
        this.frameColor = frameColor;
    }

    public int getDefLineColor() {
        return defLineColor;
    }

    public void setDefLineColor(int defLineColor) {
        this.defLineColor = defLineColor;
    }

    public int getDefBackColor() {
        return defBackColor;
    }

    public void setDefBackColor(int defBackColor) {
        this.defBackColor = defBackColor;
    }

    public int getImageForm() {
        return imageForm;
    }

    public void setImageForm(int imageForm) {
        this.imageForm = imageForm;
    }

    public boolean isQuickIconHidden() {
        return quickIconHidden;
    }

    public void setQuickIconHidden(boolean quickIconHidden) {
        this.quickIconHidden = quickIconHidden;
    }
}
