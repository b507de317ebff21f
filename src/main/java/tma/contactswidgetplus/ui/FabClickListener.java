/*
 * Shows a popup menu from contact_popup_menu, anchored to the tapped button. The chosen item goes
 * to a PopupMenuItemListener, which reaches the activity through this listener's activity field.
 */
package tma.contactswidgetplus.ui;

import android.view.View;
import android.widget.PopupMenu;

import tma.contactswidgetplus.R;

class FabClickListener implements View.OnClickListener {

    final WidgetConfigurationActivity activity;

    FabClickListener(WidgetConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        PopupMenu popupMenu = new PopupMenu(activity, view);
        popupMenu.inflate(R.menu.contact_popup_menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenuItemListener(this));
        popupMenu.show();
    }
}
