/*
 * Cursor-backed adapter for group rows. newView inflates a row and caches its three text views in
 * a GroupViewHolder stored as the view's tag. bindView then fills those views from the current
 * cursor row, so recycled rows skip the findViewById lookups.
 */
package tma.contactswidgetplus.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import tma.contactswidgetplus.R;

/**
 * Adapter for displaying a list of available groups
 */
class GroupPickerAdapter extends CursorAdapter {

    private final LayoutInflater inflater;

    public GroupPickerAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.group_picker_list_item, parent, false);
        GroupViewHolder holder = new GroupViewHolder();
        holder.accountName = (TextView) view.findViewById(R.id.account_name);
        holder.title = (TextView) view.findViewById(R.id.group_title);
        holder.count = (TextView) view.findViewById(R.id.group_count);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final GroupViewHolder holder = (GroupViewHolder) view.getTag();
        // Column 3 is the member count and also picks the plural form; a count of 1 gives "1 "
        // followed by the singular string.
        final String count = cursor.getInt(3) + " " +
                context.getResources().getQuantityString(
                        R.plurals.group_list_num_contacts_in_group,
                        cursor.getInt(3)
                );
        // Column 2 is the group title; the exact title "Starred in Android" is replaced by the
        // localized favorites text.
        String title = cursor.getString(2).equals("Starred in Android") ?
                context.getResources().getString(R.string.favorites_text) :
                cursor.getString(2);
        holder.title.setText(title);
        // Column 0 is wrapped in parentheses, so "name" shows as "(name)".
        holder.accountName.setText(String.format("(%s)", cursor.getString(0)));
        holder.count.setText(count);
    }
}
