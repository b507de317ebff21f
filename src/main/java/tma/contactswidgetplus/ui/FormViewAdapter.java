/*
 * Shows one row per entry of Projections.frameDrawables, each with its drawable, and shows the
 * check mark only on the row at selectedIndex. FormViewHolder changes the selection on tap and
 * tells the listener. setSelectedIndex sets it from outside without calling the listener.
 */
package tma.contactswidgetplus.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tma.contactswidgetplus.Projections;
import tma.contactswidgetplus.R;

public class FormViewAdapter extends RecyclerView.Adapter<FormViewHolder> {

    /**
     * Defaults to 0, so the first form is checked until told otherwise.
     */
    int selectedIndex = 0;
    final FormSelectListener listener;

    public FormViewAdapter(final FormSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public FormViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.form_view_layout, parent, false);
        return new FormViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(FormViewHolder holder, int position) {
        holder.icon.setImageResource(Projections.frameDrawables[position]);
        holder.check.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return Projections.frameDrawables.length;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Rebinding every row moves the check mark to the new index.
        notifyDataSetChanged();
    }
}
