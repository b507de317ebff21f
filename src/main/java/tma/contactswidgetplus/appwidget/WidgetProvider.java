/*
 * Provider for the first grid layout. onUpdate rebuilds each widget through updateWidget with
 * index 1, and option changes resize thumbnails through updateWidgetResolution, which spreads the
 * widget's width over 1 column.
 */
package tma.contactswidgetplus.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;

public class WidgetProvider extends BaseWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int id : appWidgetIds)
            updateWidget(context, id, appWidgetManager, 1);
    }

    @Override
    public
    void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgetResolution(context, newOptions, appWidgetId, appWidgetManager, 1);
    }
}
