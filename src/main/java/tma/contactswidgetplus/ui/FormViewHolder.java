/*
 * Holds the icon and check views of one form row. A tap on a row other than the current selection
 * stores its position in the adapter, rebinds the list, and then reports the index to the
 * listener.
 */
package tma.contactswidgetplus.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import tma.contactswidgetplus.R;

public class FormViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final FormViewAdapter adapter;
    public final ImageView icon;
    public final ImageView check;

    public FormViewHolder(final FormViewAdapter adapter,
                          View itemView) {
        super(itemView);
        this.adapter = adapter;
        icon = (ImageView) itemView.findViewById(R.id.form_view);
        check = (ImageView) itemView.findViewById(R.id.check_view);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int position = getAdapterPosition();
        // Tapping the row that is already selected does nothing, so the listener only hears about
        // real changes.
        if (position != adapter.selectedIndex) {
            adapter.selectedIndex = position;
            adapter.notifyDataSetChanged();
            adapter.listener.onIndexSelected(position);
        }
    }
}
