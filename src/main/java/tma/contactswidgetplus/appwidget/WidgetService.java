/*
 * Gives each bound widget intent a new WidgetViewsFactory, which supplies that widget's items.
 */
package tma.contactswidgetplus.appwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetViewsFactory(this, intent);
    }
}
