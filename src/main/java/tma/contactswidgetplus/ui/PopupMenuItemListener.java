package tma.contactswidgetplus.ui;

import android.view.MenuItem;
import android.widget.PopupMenu;

class PopupMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    final FabClickListener holder;

    PopupMenuItemListener(FabClickListener fabListener) {
        holder = fabListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The choice is stored before the permission check so a later grant for code 2 can still
        // run it. Returns false while the request is pending.
        holder.activity.pendingMenuItemId = item.getItemId();
        boolean result = false;
        if (holder.activity.requestPermissionIfNeeded(2)) {
            holder.activity.runPendingAction();
            result = true;
        }
        return result;
    }
}
