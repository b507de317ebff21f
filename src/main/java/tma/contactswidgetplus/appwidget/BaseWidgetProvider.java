/*
 * Handles every contacts widget size through one base class. updateWidget binds a widget to the
 * adapter served by WidgetService and installs a broadcast template, so a tapped item comes back
 * to onReceive with extras that choose a call, a message, the settings screen or the quick contact
 * card. Calls and messages first read the phone number from the contacts provider and, when
 * permissions are missing, hand the tap to PermissionActivity. Size changes, including a separate
 * resize broadcast, end in updateWidgetResolution, which stores a new thumbnail size in the
 * widget's theme row and asks the adapter to reload.
 */
package tma.contactswidgetplus.appwidget;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.QuickContact;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.Toast;

import tma.contactswidgetplus.R;
import tma.contactswidgetplus.query.DeleteWidgetDataTask;
import tma.contactswidgetplus.provider.ThemeContract;
import tma.contactswidgetplus.ui.PermissionActivity;
import tma.contactswidgetplus.ui.WidgetConfigurationActivity;

public class BaseWidgetProvider extends AppWidgetProvider {

    /**
     * Indexed by the itemCount passed to updateWidget: index 0 is the stack layout and 1 to 5 the
     * grid layouts, so valid indexes are 0 to 5 and any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] gridLayouts = new int[]{R.layout.widget_layout_stack, R.layout.widget_layout_grid,
            R.layout.widget_layout_grid_two, R.layout.widget_layout_grid_three, R.layout.widget_layout_grid_four, R.layout.widget_layout_grid_five};

    /**
     * Parallel to gridLayouts: the same index picks the provider class that receives item clicks,
     * so a tap is broadcast back to the subclass that drew the widget. Both arrays must keep the
     * same order and length.
     */
    private static final Class[] providerClasses = new Class[]{WidgetProviderStack.class, WidgetProvider.class,
            WidgetProviderTwo.class, WidgetProviderThree.class, WidgetProviderFour.class, WidgetProviderFive.class};

    /**
     * Rebuilds one widget's views from scratch; each subclass calls it from onUpdate with its own
     * index into gridLayouts and providerClasses.
     */
    public static void updateWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager, int itemCount) {
        final RemoteViews rv = new RemoteViews(context.getPackageName(), gridLayouts[itemCount]);
        //remote adapter
        final Intent i = new Intent(context, WidgetService.class);
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intent.filterEquals ignores extras, so writing the whole intent, widget id included,
        // into its data URI makes each widget's adapter intent distinct and keeps the service from
        // handing one widget another widget's factory.
        i.setData(Uri.parse(i.toUri(Intent.URI_INTENT_SCHEME)));
        rv.setRemoteAdapter(R.id.widget_grid, i);
        //empty view
        rv.setEmptyView(R.id.widget_grid, R.id.empty_grid);
        //click action
        final Intent clickIntent = new Intent(context, providerClasses[itemCount]);
        clickIntent.setAction("tma.contactswidgetplus.CONTACT_CLICK");
        clickIntent.setData(Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one template per provider class; each
        // item's fill-in intent from WidgetViewsFactory adds the action type, lookup URI and phone
        // id extras that onReceive reads.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setPendingIntentTemplate(R.id.widget_grid, pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetId, rv);
        // Makes the bound factory run onDataSetChanged, so contacts and theme are reloaded even
        // when the RemoteViews themselves did not change.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_grid);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("tma.contactswidgetplus.CONTACT_CLICK".equals(action)) {
            //contact item click
            final int type = intent.getIntExtra("tma.contactswidgetplus.QUICK_ACTION", 0);
            switch (type) {
                // ACTION_CALL needs CALL_PHONE, and reading the number needs READ_CONTACTS;
                // without both, the tap is handed to PermissionActivity with type 1.
                case 1:
                    //call contact
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        final String[] projection = new String[]{CommonDataKinds.Phone.NUMBER};
                        // PHONE_ID is appended to the phone data URI as a row id, so the query
                        // returns at most that row's number; if the row is gone, moveToFirst fails
                        // and the tap does nothing.
                        final Uri uri = Uri.withAppendedPath(CommonDataKinds.Phone.CONTENT_URI, intent.getStringExtra("tma.contactswidgetplus.PHONE_ID"));
                        final Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                        if (cursor != null) {
                            try {
                                if (cursor.moveToFirst()) {
                                    final Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", cursor.getString(0), null));
                                    // A broadcast receiver has no activity task of its own, so
                                    // NEW_TASK is needed to start an activity from this context.
                                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    try {
                                        context.startActivity(callIntent);
                                    } catch (ActivityNotFoundException e) {
                                        // Shown when no app handles the call intent; the finally
                                        // below still closes the cursor.
                                        Toast.makeText(context, R.string.missing_app, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } finally {
                                cursor.close();
                            }
                        }
                    } else
                        startPermissionActivity(context, intent, type);
                    break;
                // Opening a compose screen with ACTION_SENDTO needs no phone permission, so only
                // READ_CONTACTS is checked before the number is read.
                case 2:
                    //send message
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                        final String[] projection = new String[]{CommonDataKinds.Phone.NUMBER};
                        final Uri uri = Uri.withAppendedPath(CommonDataKinds.Phone.CONTENT_URI, intent.getStringExtra("tma.contactswidgetplus.PHONE_ID"));
                        final Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                        if (cursor != null) {
                            try {
                                if (cursor.moveToFirst()) {
                                    final Intent messageIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", cursor.getString(0), null));
                                    messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    try {
                                        context.startActivity(messageIntent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(context, R.string.missing_app, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } finally {
                                cursor.close();
                            }
                        }
                    } else
                        startPermissionActivity(context, intent, type);
                    break;
                case 4:
                    //settings
                    final Intent configIntent = new Intent(context, WidgetConfigurationActivity.class);
                    // CLEAR_TASK clears any existing task for the configuration activity before it
                    // starts.
                    configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
                    // The settings tile sends DEFAULT_THEME 0 only while the widget has no theme
                    // row; the screen is then opened as ACTION_APPWIDGET_CONFIGURE, otherwise it
                    // opens without an action.
                    if (intent.getIntExtra("tma.contactswidgetplus.DEFAULT_THEME", -1) == 0)
                        configIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                    context.startActivity(configIntent);
                    break;
                default:
                    //start quick contact
                    final Uri lookupUri = Uri.parse(intent.getStringExtra("tma.contactswidgetplus.LOOKUP_URI"));
                    try {
                        // The on-screen bounds of the clicked item anchor the quick contact card.
                        QuickContact.showQuickContact(context, intent.getSourceBounds(), lookupUri, QuickContact.MODE_MEDIUM, null);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, R.string.missing_app, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        } else if ("com.sec.android.widgetapp.APPWIDGET_RESIZE".equals(action))
                handleResize(context, intent);
        // Always passed on, so AppWidgetProvider still dispatches the standard update, options and
        // delete broadcasts to the callbacks here and in the subclasses.
        super.onReceive(context, intent);
    }

    /**
     * Forwards the tapped action type and phone id to PermissionActivity; PERMISSION 1 marks a
     * quick-action request, while WidgetViewsFactory sends 0 for the contact list.
     */
    private void startPermissionActivity(Context context, Intent intent, int permission) {
        //permission activity
        final Intent permissionIntent = new Intent(context, PermissionActivity.class);
        permissionIntent.putExtra("tma.contactswidgetplus.QUICK_ACTION", permission);
        permissionIntent.putExtra("tma.contactswidgetplus.PHONE_ID", intent.getStringExtra("tma.contactswidgetplus.PHONE_ID"));
        permissionIntent.putExtra("tma.contactswidgetplus.PERMISSION", 1);
        permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(permissionIntent);
    }

    private void handleResize(Context context, Intent intent) {
        final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        // Missing extras read as 0, and either a zero id or a non-positive span skips the update.
        final int widgetId = intent.getIntExtra("widgetId", 0);
        final int cols = intent.getIntExtra("widgetspanx", 0);
        if (widgetId != 0 && cols > 0) {
            final Bundle newOptions = new Bundle();
            // Each column counts as 74 dp; for example, a span of 4 gives a minimum width of 296
            // dp, which updateWidgetResolution then converts to pixels.
            newOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, cols * 74);
            // Calls the subclass override directly, so the same column count it uses for real
            // option changes is applied here.
            onAppWidgetOptionsChanged(context, mgr, widgetId, newOptions);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        //cleanup
        new DeleteWidgetDataTask(appWidgetIds, context).execute();
    }

    /**
     * Derives the thumbnail edge in pixels from the widget's minimum width split over numColumns,
     * capped at 720, and writes it to the widget's theme row only when it differs from the stored
     * value.
     */
    void updateWidgetResolution(Context context, Bundle newOptions, int appWidgetId, AppWidgetManager appWidgetManager, int numColumns) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // OPTION_APPWIDGET_MIN_WIDTH is in dp; a missing key reads as 0, and a zero width leaves
        // everything untouched.
        final int minWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH), displayMetrics);
        if (minWidth > 0) {
            final int maxSize = 720;
            // Example: 296 dp at density 2.0 is 592 px, which over 2 columns gives 296 px; a wide
            // widget with 1 column would be capped at 720.
            int size = Math.min(maxSize, minWidth / numColumns);
            String[] selectionArgs = new String[]{String.valueOf(appWidgetId)};
            // Stays 0 when the widget has no theme row, so any positive size counts as a change.
            int res = 0;
            final Cursor cursor = context.getContentResolver().query(ThemeContract.CONTENT_URI, new String[]{"res"}, "appwidget_id=?", selectionArgs, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst())
                        res = cursor.getInt(0);
                } finally {
                    cursor.close();
                }
            }
            if (res != size) {
                final ContentValues cv = new ContentValues();
                cv.put("res", size);
                context.getContentResolver().update(ThemeContract.CONTENT_URI, cv, "appwidget_id=?", selectionArgs);
                // The reload makes WidgetViewsFactory read the new res and rebuild its placeholder
                // and photo loader at that size.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_grid);
            }
        }
    }

}
