package tma.contactswidgetplus;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

public class WidgetUtils {
    /**
     * The first matching suffix wins, so the order of this list decides the index.
     */
    private static final String[] widgetProviderSuffixes = new String[] {"Stack", "Provider", "Two", "Three", "Four", "Five"};

    public static boolean hasContactsPermission(Context context) {
        // True only when the check returns 0, the value of PackageManager.PERMISSION_GRANTED.
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") == 0;
    }

    public static boolean hasCallPhonePermission(Context context) {
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, "android.permission.CALL_PHONE") == 0;
    }

    /**
     * Returns -1 for an unknown widget id. Returns 6, the list length, when no suffix matches the
     * provider class name.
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
