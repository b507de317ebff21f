/*
 * Finishes the configuration activity with an OK result that carries the widget id when the
 * toolbar navigation button is tapped.
 */
package tma.contactswidgetplus.ui;

import android.view.View;

class ToolbarNavigationListener implements View.OnClickListener {

    final WidgetConfigurationActivity activity;

    ToolbarNavigationListener(WidgetConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finishWithResult();
    }
}
