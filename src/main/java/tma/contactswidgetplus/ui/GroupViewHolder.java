package tma.contactswidgetplus.ui;

import android.widget.TextView;

/**
 * ViewHolder class for use in displaying groups
 */
class GroupViewHolder {
    /**
     * Filled once in GroupPickerAdapter.newView and read back on each bindView.
     */
    TextView accountName;
    TextView title;
    TextView count;
}
