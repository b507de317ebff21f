/*
 * Handles a choice in the group picker dialog. It reads the group id from column 1 of the cursor
 * row at the clicked position and starts an InsertContactsTask. That task queries
 * default-directory data rows whose mimetype is group membership and whose data1 equals that id,
 * and gives them order keys starting after the adapter's last entry. The dialog is then closed and
 * the group loader destroyed.
 */
package tma.contactswidgetplus.ui;

import android.app.AlertDialog;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;

import tma.contactswidgetplus.Projections;
import tma.contactswidgetplus.query.InsertContactsTask;

class GroupItemClickListener implements AdapterView.OnItemClickListener {
    final AlertDialog dialog;
    final Cursor cursor;
    final WidgetConfigurationActivity activity;

    GroupItemClickListener(WidgetConfigurationActivity activity, Cursor cursor, AlertDialog dialog) {
        this.activity = activity;
        this.cursor = cursor;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The dialog's list adapter is built on this same cursor, so the clicked position is also
        // the cursor row.
        cursor.moveToPosition(position);
        long groupId = cursor.getLong(1);
        String[] args = new String[]{ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
            String.valueOf(groupId)};
        InsertContactsTask contactsTask = new InsertContactsTask(activity,
                activity.widgetId, activity.getContentResolver(), activity.getContactDataUri(),
                Projections.contactIdProjection, "mimetype=? AND data1=?",
                args, activity.contactAdapter.getNextOrder());
        contactsTask.execute();
        dialog.dismiss();
        // Runs after the cursor has been read. Destroying loader 0 makes the next initLoader(0) in
        // runPendingAction create a fresh GroupsCursorLoader.
        activity.getLoaderManager().destroyLoader(0);
    }
}
