/*
 * Handles the popup menu of one widget row. Choosing remove drops the row from the adapter's list
 * and updates the empty view. It then queues background deletes of the widget's theme rows and
 * contact rows by appwidget_id, and asks the adapter to redraw that widget. Any other item returns
 * false and is left unhandled.
 */
package tma.contactswidgetplus.ui;

import android.appwidget.AppWidgetManager;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import tma.contactswidgetplus.R;
import tma.contactswidgetplus.model.WidgetConfig;
import tma.contactswidgetplus.provider.ContactsDataContract;
import tma.contactswidgetplus.provider.ThemeContract;
import tma.contactswidgetplus.query.QueryHandler;

class ItemMenuClickListener implements PopupMenu.OnMenuItemClickListener {

    final WidgetItemViewHolder holder;
    /**
     * Position captured when the menu was opened; the removal uses it unchanged.
     */
    final int position;
    final WidgetConfig widget;

    ItemMenuClickListener(final WidgetItemViewHolder holder,
                          final int position,
                          final WidgetConfig widget) {
        this.holder = holder;
        this.position = position;
        this.widget = widget;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        final int itemId = item.getItemId();
        boolean handled = false;
        if (itemId == R.id.menu_remove) {
            // The list shrinks before notifyItemRemoved so the RecyclerView sees the new size, and
            // before updateEmptyState so removing the last row shows the empty view.
            holder.adapter.items.remove(position);
            holder.adapter.notifyItemRemoved(position);
            holder.adapter.updateEmptyState();
            String[] selectionArgs = new String[]{String.valueOf(widget.getAppWidgetId())};
            new QueryHandler(holder.adapter.context.getContentResolver())
                    .startDelete(
                    -1,
                    null,
                    ThemeContract.CONTENT_URI,
                    "appwidget_id=?",
                    selectionArgs
            );
            new QueryHandler(holder.adapter.context.getContentResolver())
                    .startDelete(
                    -1,
                    null,
                    ContactsDataContract.CONTENT_URI,
                    "appwidget_id=?",
                    selectionArgs
            );
            holder.adapter.applyWidgetChange(
                    widget,
                    AppWidgetManager.getInstance(holder.adapter.context)
            );
            handled = true;
        }
        return handled;
    }
}
