/*
 * Supplies the items of one widget from its stored theme and contact list. onDataSetChanged resets
 * to a lone fallback entry, then either migrates the widget's older SharedPreferences into the
 * theme and contacts tables or loads from those tables, building a photo loader and a placeholder
 * bitmap sized by the theme's res value. getViewAt turns each entry into a contact tile or the
 * settings tile and attaches fill-in extras that BaseWidgetProvider.onReceive reads.
 * widgetSettings, alpha, imageShape and placeholderThumb are set during loading and read while
 * views are built.
 */
package tma.contactswidgetplus.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.io.File;
import java.util.ArrayList;

import tma.contactswidgetplus.R;
import tma.contactswidgetplus.Projections;
import tma.contactswidgetplus.ContactQueries;
import tma.contactswidgetplus.WidgetUtils;
import tma.contactswidgetplus.model.ContactEntry;
import tma.contactswidgetplus.model.ContactListResult;
import tma.contactswidgetplus.model.WidgetTheme;
import tma.contactswidgetplus.provider.ContactsDataContract;
import tma.contactswidgetplus.provider.ThemeContract;
import tma.contactswidgetplus.ui.PermissionActivity;
import tma.contactswidgetplus.utils.ContactPhotoLoader;
import tma.contactswidgetplus.utils.ContactShapeDrawable;
import tma.contactswidgetplus.utils.ShapePathProvider;

class WidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context context;
    private final int appWidgetId;
    /**
     * Fallback list with a single ContactEntry; onDataSetChanged points contactList at it before
     * loading, so a widget without a theme row shows only this entry. Loading assigns a different
     * list instead of adding to this one, so this list keeps its single entry.
     */
    private final ArrayList initialItems = new ArrayList();
    private ArrayList contactList = new ArrayList();
    //widget settings
    private WidgetTheme widgetSettings;
    /**
     * Alpha of the theme's text background, saved before that color is made opaque and later
     * applied to the separate name background image in getViewAt.
     */
    private int alpha;
    /**
     * Starts at 2 and is replaced by the theme row or by migration; it is passed to
     * PermissionActivity and to the settings tile.
     */
    private int providerType;
    /**
     * True until a theme row is found; while true, the settings tile tells onReceive to open the
     * screen as a first-time configure action.
     */
    private boolean defaultTheme;
    //thumbnails
    private ContactPhotoLoader imageLoader;
    /**
     * Square bitmap of res pixels drawn from the theme, used for contacts without a photo and for
     * the loading view; it stays null until a theme row has been loaded.
     */
    private Bitmap placeholderThumb;
    /**
     * Only set for image forms above 2; forms 0 to 2 are drawn without it.
     */
    private ShapePathProvider imageShape = null;

    public WidgetViewsFactory(Context c, Intent intent) {
        context = c.getApplicationContext();
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        //add settings
        initialItems.add(new ContactEntry());
        //default provider
        providerType = 2;
        //default settings
        widgetSettings = new WidgetTheme(context);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        contactList = initialItems;
        defaultTheme = true;
        final SharedPreferences sp = context.getSharedPreferences(String.valueOf(appWidgetId), Context.MODE_PRIVATE);
        // Preferences are stored per widget id; a missing key reads as 10, so only a widget with
        // an older stored version, such as 2, is migrated, and migration clears the file so the
        // next refresh loads normally.
        final int version = sp.getInt("version", 10);
        if (version != 10)
            migrateLegacyPreferences(sp);
        else loadContacts();
    }

    private void loadContacts() {
        final ContentResolver cr = context.getContentResolver();
        final String[] selectionArgs = new String[]{String.valueOf(appWidgetId)};
        // This runs inside the widget host's binder call, so the calling identity is cleared to
        // make the provider calls run as this app; the outer finally restores it even after the
        // early return below.
        final long token = Binder.clearCallingIdentity();
        Cursor cursor;
        try {
            //load theme settings
            cursor = cr.query(ThemeContract.CONTENT_URI, Projections.settingsProjection, "appwidget_id=?", selectionArgs, null, null);
            // With no cursor, the fallback list set in onDataSetChanged stays in place.
            if (cursor == null) return;
            try {
                if (cursor.moveToFirst()) {
                    defaultTheme = false;
                    // Column 13 of the settings projection is used as the thumbnail size in pixels
                    // and column 14 as the provider type.
                    final int res = cursor.getInt(13);
                    providerType = cursor.getInt(14);
                    widgetSettings = new WidgetTheme(cursor);
                    //make the name background opaque, its alpha is applied to the image view
                    final int imageForm = widgetSettings.getImageForm();
                    if (imageForm != 0) {
                        final int nameBackColor = widgetSettings.getTextBackColor();
                        // Example: a text background of 0x80FF0000 stores alpha 128 and becomes
                        // 0xFFFF0000.
                        alpha = Color.alpha(nameBackColor);
                        widgetSettings.setTextBackColor(nameBackColor | 0xff000000);
                    }
                    //get custom shape
                    if (imageForm > 2) {
                        // On KITKAT and later an existing shape is reloaded in place; otherwise a
                        // new one is built for the form.
                        if (imageShape != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                            imageShape.reload(context, imageForm);
                        else imageShape = new ShapePathProvider(context, imageForm);
                    } else imageShape = null;
                    //load contacts
                    if (WidgetUtils.hasContactsPermission(context)) {
                        final ContactListResult listResult = ContactQueries.loadWidgetContacts(cr, appWidgetId);
                        // The returned list replaces contactList, so the settings entry below is
                        // appended to that list and the fallback list is left unchanged.
                        contactList = listResult.getContacts();
                        //add settings
                        if (widgetSettings.isSettingsVisible())
                            contactList.add(new ContactEntry());
                        //create thumbnail loader
                        final int loaderCount = listResult.getTotal();
                        // The loader is sized by getTotal rather than the list size; with a total
                        // of zero no loader is made, and every tile then gets the placeholder.
                        imageLoader = loaderCount > 0 ? new ContactPhotoLoader(context, widgetSettings, loaderCount, res, imageShape) : null;
                    } else {
                        //permission activity
                        imageLoader = null;
                        // Without contacts permission the fallback list stays in place, and
                        // PermissionActivity is launched from this service with PERMISSION 0 and
                        // the widget's provider type.
                        final Intent permissionIntent = new Intent(context, PermissionActivity.class);
                        permissionIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                        permissionIntent.putExtra("tma.contactswidgetplus.PROVIDER", providerType);
                        permissionIntent.putExtra("tma.contactswidgetplus.PERMISSION", 0);
                        permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(permissionIntent);
                    }
                    //create placeholder bitmap
                    placeholderThumb = createPlaceholderBitmap(res);
                }
            } finally {
                cursor.close();
            }
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    @Override
    public void onDestroy() {
        if (imageLoader != null) {
            // Drops cached photos when the host unbinds the factory.
            imageLoader.clearCache();
            imageLoader = null;
        }
    }

    /**
     * Copies the older SharedPreferences into one theme row and one contacts row per saved entry,
     * then deletes the preferences and loads from the tables.
     */
    private void migrateLegacyPreferences(SharedPreferences sp) {
        providerType = WidgetUtils.widgetProviderIndex(context, appWidgetId);
        //migrate theme settings
        final ContentValues cv = new ContentValues();
        cv.put("appwidget_id", appWidgetId);
        cv.put("provider", providerType);
        cv.put("res", sp.getInt("res", 300));
        cv.put("name_visibility", sp.getBoolean("name", true));
        cv.put("font_size", sp.getInt("fontSize", 14));
        cv.put("text_color", sp.getInt("textColor", Color.WHITE));
        cv.put("text_back_color", sp.getInt("textBackground", ContextCompat.getColor(context, R.color.colorPrimary)));
        //image form
        final int form;
        // Version 2 stored the form as an int; earlier versions stored a boolean, mapped to form 2
        // when true and 0 when false.
        if (sp.getInt("version", -1) == 2)
            form = sp.getInt("form", 0);
        else form = sp.getBoolean("form", false) ? 2 : 0;
        cv.put("image_form", form);
        cv.put("def_line_color", sp.getInt("thumbF", Color.WHITE));
        cv.put("def_back_color", sp.getInt("thumbB", ContextCompat.getColor(context, R.color.colorPrimary)));
        cv.put("frame", sp.getBoolean("border", false));
        cv.put("frame_color", sp.getInt("bColor", Color.WHITE));
        cv.put("quick_icon_vis", sp.getBoolean("quickIcon", false));
        cv.put("settings", true);
        cv.put("settings_icon_color", false);
        // Identity is cleared for the provider writes, as in loadContacts.
        final long token = Binder.clearCallingIdentity();
        try {
            context.getContentResolver().insert(ThemeContract.CONTENT_URI, cv
            );
            //migrate contact settings
            final String data = sp.getString("data", "");
            // Saved contacts are one string: entries are split on <~> and fields on <#>, in the
            // order lookup URI, quick action, phone id and, only when there are exactly four
            // fields, a nickname. Example: uriA<#>1<#>42 gives quick action 1, phone id 42 and no
            // nickname.
            final String[] contacts = data.split("<~>");
            final int crTotal = contacts.length;
            // An empty string still splits into one empty entry, so the length is checked here to
            // skip the insert.
            if (data.length() > 0) {
                final ContentValues[] cArray = new ContentValues[crTotal];
                int itmCount = 0;
                for (int i = 0; i < crTotal; i++) {
                    final String[] params = contacts[i].split("<#>");
                    if (params.length > 0) {
                        final ContentValues cvC = new ContentValues();
                        cvC.put("appwidget_id", appWidgetId);
                        cvC.put("lookup_uri", params[0]);
                        if (params.length == 4)
                            cvC.put("nickname", params[3]);
                        // Missing fields default to quick action 0 and phone id -1.
                        cvC.put("quick_action", params.length > 1 ? params[1] : "0");
                        cvC.put("phone_number", params.length > 2 ? params[2] : "-1");
                        // Orders are spaced 1048576 apart in saved order: 0, 1048576, 2097152 and
                        // so on.
                        cvC.put("contacts_order", itmCount * 1048576);
                        itmCount++;
                        cArray[i] = cvC;
                    }
                }
                if (cArray.length > 0)
                    context.getContentResolver().bulkInsert(ContactsDataContract.CONTENT_URI, cArray);
            }
        } finally {
            Binder.restoreCallingIdentity(token);
        }
        //clear sharedpreferences
        final String path = context.getFilesDir().getParent() + "/shared_prefs/";
        // Clearing removes the version key, so the next onDataSetChanged reads the default 10 and
        // skips migration; the XML file under shared_prefs is then deleted as well.
        sp.edit().clear().commit();
        final String file = path + appWidgetId + ".xml";
        (new File(file)).delete();
        //load contacts
        loadContacts();
    }

    @Override
    public int getCount() {
        return contactList == null ? 0 : contactList.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // An entry with id -1 gets the settings layout; every other id gets a contact tile.
        final ContactEntry item = (ContactEntry) contactList.get(position);
        RemoteViews rv;
        if (item.getId() != -1) {
            rv = new RemoteViews(context.getPackageName(), R.layout.widget_contact_item);
            //load thumbnail
            final Bitmap bitmap = imageLoader == null ? null : imageLoader.loadPhoto(item);
            if (bitmap != null) rv.setImageViewBitmap(R.id.contact_image, bitmap);
            else {
                //set default thumbnail
                item.setPhotoUri(null);
                rv.setImageViewBitmap(R.id.contact_image, placeholderThumb);
            }
            //name visibility
            if (widgetSettings.isNameVisible() || item.getPhotoUri() == null) {
                rv.setViewVisibility(R.id.contact_name_frame, View.VISIBLE);
                //name
                final String label = item.getNickname();
                // A blank or whitespace-only nickname falls back to the display name.
                rv.setTextViewText(R.id.contact_name, label.trim().length() > 0 ? label : item.getDisplayName());
                rv.setFloat(R.id.contact_name, "setTextSize", widgetSettings.getFontSize());
                rv.setInt(R.id.contact_name, "setTextColor", widgetSettings.getTextColor());
                //name back
                if (widgetSettings.getImageForm() == 0 || widgetSettings.getImageForm() == 8) {
                    rv.setViewVisibility(R.id.contact_name_background, View.GONE);
                    rv.setInt(R.id.contact_name, "setBackgroundColor", widgetSettings.getTextBackColor());
                } else {
                    rv.setViewVisibility(R.id.contact_name_background, View.VISIBLE);
                    rv.setInt(R.id.contact_name_background, "setColorFilter", widgetSettings.getTextBackColor());
                    rv.setInt(R.id.contact_name, "setBackgroundColor", android.R.color.transparent);
                    rv.setInt(R.id.contact_name_background, "setImageAlpha", alpha);
                }
            } else
                rv.setViewVisibility(R.id.contact_name_frame, View.GONE);
            //quick action
            if (item.getQuickAction() == 0 || widgetSettings.isQuickIconHidden())
                rv.setViewVisibility(R.id.contact_quick_action, View.GONE);
            else {
                rv.setViewVisibility(R.id.contact_quick_action, View.VISIBLE);
                rv.setImageViewResource(R.id.contact_quick_action,
                        item.getQuickAction() == 1 ? R.drawable.ic_phone_white_24dp : R.drawable.ic_message_white_24dp);
            }
            //intents
            final Bundle b = new Bundle();
            // These keys match what BaseWidgetProvider.onReceive reads once the template broadcast
            // is filled in.
            b.putInt("tma.contactswidgetplus.QUICK_ACTION", item.getQuickAction());
            b.putString("tma.contactswidgetplus.LOOKUP_URI", item.getLookupUri().toString());
            b.putString("tma.contactswidgetplus.PHONE_ID", item.getPhoneNumber());
            final Intent i = new Intent();
            i.putExtras(b);
            rv.setOnClickFillInIntent(R.id.contact, i);
        } else {
            rv = new RemoteViews(context.getPackageName(), R.layout.widget_settings_item_layout);
            //icon
            rv.setImageViewResource(R.id.settings,
                    widgetSettings.isSettingsIconColor() ? R.drawable.ic_settings_black_48dp : R.drawable.ic_settings_white_48dp);
            //intents
            final Bundle b = new Bundle();
            // Action 4 sends the tap to the configuration screen in onReceive.
            b.putInt("tma.contactswidgetplus.QUICK_ACTION", 4);
            b.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            b.putInt("tma.contactswidgetplus.PROVIDER", providerType);
            // Sent only while no theme row exists, which makes onReceive open the screen as
            // ACTION_APPWIDGET_CONFIGURE.
            if (defaultTheme)
                b.putInt("tma.contactswidgetplus.DEFAULT_THEME", 0);
            final Intent i = new Intent();
            i.putExtras(b);
            rv.setOnClickFillInIntent(R.id.settings, i);
        }
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_loading);
        // Can be null before the first theme row has been loaded.
        rv.setImageViewBitmap(R.id.loading_image, placeholderThumb);
        return rv;
    }

    @Override
    public int getViewTypeCount() {
        // Two row layouts are used: the contact tile and the settings tile.
        return 2;
    }

    @Override
    public long getItemId(int position) {
        // Contact ids serve as row ids and id -1 marks the settings entry; hasStableIds below
        // declares that these ids identify rows across reloads.
        return ((ContactEntry) contactList.get(position)).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private Bitmap createPlaceholderBitmap(int res) {
        final ContactShapeDrawable drawable = new ContactShapeDrawable(widgetSettings, imageShape);
        // Draws the theme's shape drawable onto a res by res ARGB_8888 bitmap.
        final Bitmap placeholder = Bitmap.createBitmap(res, res, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, res, res);
        drawable.draw(new Canvas(placeholder));
        return placeholder;
    }

}
