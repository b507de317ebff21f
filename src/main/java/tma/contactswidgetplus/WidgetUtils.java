/*
 * Provides permission checks and a way to map a widget id to the position of its provider class
 * among a fixed list of class-name suffixes.
 */
package tma.contactswidgetplus;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class WidgetUtils {
    private static final String[] widgetProviderSuffixes = new String[] {"Stack", "Provider", "Two", "Three", "Four", "Five"};

    public static boolean hasContactsPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCallPhonePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the index of the first suffix that ends the provider's class name, for example a
     * class ending in "Three" gives 3. The result is 6, the array length, when no suffix matches,
     * and -1 when the widget manager has no info for the id.
     */
    public static int widgetProviderIndex(Context context, int appWidgetId) {
        AppWidgetProviderInfo widgetProvider = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
        if (widgetProvider != null) {
            String widgetClassName = widgetProvider.provider.getClassName();
            int i = 0;
            while (i < widgetProviderSuffixes.length && !widgetClassName.endsWith(widgetProviderSuffixes[i])) {
                i++;
            }
            return i;
        } else {
            return -1;
        }
    }
}
