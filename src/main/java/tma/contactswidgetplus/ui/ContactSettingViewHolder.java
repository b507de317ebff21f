/*
 * Holds one checkable row of the contact settings list. A tap on the label stores the row's
 * position as the adapter's selectedIndex and passes that row's ContactSource to the adapter's
 * listener. It then rebinds every row, so the check mark moves to the tapped row.
 */
package tma.contactswidgetplus.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;

import tma.contactswidgetplus.R;

public class ContactSettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final ContactSettingsAdapter adapter;
    final CheckedTextView label;

    public ContactSettingViewHolder(final ContactSettingsAdapter adapter,
                                    View itemView) {
        super(itemView);
        this.adapter = adapter;
        label = (CheckedTextView) itemView.findViewById(R.id.contact_settings_view);
        label.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        final int position = getAdapterPosition();
        adapter.selectedIndex = position;
        adapter.listener.onOptionSelected(adapter.items[position]);
        adapter.notifyDataSetChanged();
    }
}
