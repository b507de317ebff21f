/*
 * Binds one row of the configured-widget list to its actions. The menu button opens a popup whose
 * clicks go to ItemMenuClickListener with this holder, position and widget. A tap elsewhere on the
 * row opens WidgetConfigurationActivity for that widget id when WidgetUtils finds it, and
 * otherwise shows an invalid-widget toast.
 */
package tma.contactswidgetplus.ui;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import tma.contactswidgetplus.R;
import tma.contactswidgetplus.WidgetUtils;
import tma.contactswidgetplus.model.WidgetConfig;

class WidgetItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Supplies the context and the items list read by onClick and ItemMenuClickListener.
     */
    final WidgetListAdapter adapter;
    final TextView typeView;
    final TextView nameView;
    final ImageView photoView;

    private final ImageButton menuButton;

    public WidgetItemViewHolder(final WidgetListAdapter adapter,
                                View itemView) {
        super(itemView);
        this.adapter = adapter;
        typeView = (TextView) itemView.findViewById(R.id.type);
        menuButton = (ImageButton) itemView.findViewById(R.id.menu);
        nameView = (TextView) itemView.findViewById(R.id.contact_name);
        photoView = (ImageView) itemView.findViewById(R.id.contact_image);
        // The row and the menu button share onClick, which tells them apart by view id.
        itemView.setOnClickListener(this);
        menuButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Read at click time, so it matches the item the row shows now.
        final int position = getAdapterPosition();
        final WidgetConfig widget = adapter.items.get(position);
        if (id == R.id.menu) {
            PopupMenu popup = new PopupMenu(adapter.context, v);
            popup.inflate(R.menu.configuration_item_menu);
            popup.setOnMenuItemClickListener(new ItemMenuClickListener(this, position, widget));
            popup.show();
        } else {
            // -1 from widgetProviderIndex means the widget id was not found.
            if (WidgetUtils.widgetProviderIndex(adapter.context, widget.getAppWidgetId()) != -1) {
                Intent widgetConfig = new Intent(adapter.context, WidgetConfigurationActivity.class);
                widgetConfig.putExtra(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        widget.getAppWidgetId()
                );
                adapter.context.startActivity(widgetConfig);
            } else {
                Toast.makeText(adapter.context, R.string.invalid_widget, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }


}
