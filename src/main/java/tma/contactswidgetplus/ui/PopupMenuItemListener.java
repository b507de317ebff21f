/*
 * Stores the chosen menu item id on the activity first, so runPendingAction can act on it now when
 * READ_CONTACTS is granted, or later from onRequestPermissionsResult with request code 2. Returns
 * true only when the action ran at once.
 */
package tma.contactswidgetplus.ui;

import android.view.MenuItem;
import android.widget.PopupMenu;

class PopupMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    final FabClickListener fabListener;

    PopupMenuItemListener(FabClickListener fabListener) {
        this.fabListener = fabListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        fabListener.activity.pendingMenuItemId = item.getItemId();
        boolean result = false;
        if (fabListener.activity.requestPermissionIfNeeded(2)) {
            fabListener.activity.runPendingAction();
            result = true;
        }
        return result;
    }
}
