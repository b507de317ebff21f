/*
 * Caches the name, photo and quick-action views of one inflated contact_grid_item. A tap on the
 * whole item goes to the adapter's ContactClickListener with the holder's current adapter
 * position.
 */
package tma.contactswidgetplus.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tma.contactswidgetplus.R;

public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final TextView nameView;
    final ImageView photoView;
    final ImageView actionIcon;
    final ContactAdapter adapter;

    public ContactViewHolder(ContactAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        nameView = (TextView) itemView.findViewById(R.id.contact_name);
        photoView = (ImageView) itemView.findViewById(R.id.contact_image);
        actionIcon = (ImageView) itemView.findViewById(R.id.contact_quick_action);
        if (adapter.columnSize != 0) {
            // Only set for list layouts. A columnSize of 1080 gives 360 pixels of padding left and
            // right, which narrows the frame to the middle third.
            int padding = adapter.columnSize / 3;
            View view = itemView.findViewById(R.id.frame);
            view.setPadding(padding, 0, padding, 0);
        }
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onContactClicked(getAdapterPosition());
    }
}
