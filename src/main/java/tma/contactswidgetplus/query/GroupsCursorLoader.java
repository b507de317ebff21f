/*
 * Loads contact groups that belong to an account and hold at least one member, leaving out
 * auto-add, favorites and deleted groups. It sorts them by account type, account name and data
 * set, then by title in the localized collation. Cursor columns are account name, _id, title and
 * summary count, in that order.
 */
package tma.contactswidgetplus.query;

import android.content.Context;
import android.content.CursorLoader;
import android.net.Uri;
import android.provider.ContactsContract;

public class GroupsCursorLoader extends CursorLoader {

    private static final String[] groupProjection = new String[] {ContactsContract.Groups.ACCOUNT_NAME, ContactsContract.Groups._ID, ContactsContract.Groups.TITLE, ContactsContract.Groups.SUMMARY_COUNT};
    private static final Uri groupSummaryUri = ContactsContract.Groups.CONTENT_SUMMARY_URI;

    public GroupsCursorLoader(Context context) {
        super(context, groupSummaryUri, groupProjection, ContactsContract.Groups.ACCOUNT_TYPE + " NOT NULL AND " + ContactsContract.Groups.ACCOUNT_NAME + " NOT NULL AND " + ContactsContract.Groups.AUTO_ADD + "=0 AND " + ContactsContract.Groups.FAVORITES + "=0 AND " + ContactsContract.Groups.SUMMARY_COUNT + ">0 AND " + ContactsContract.Groups.DELETED + "=0", null, ContactsContract.Groups.ACCOUNT_TYPE + ", " + ContactsContract.Groups.ACCOUNT_NAME + ", " + ContactsContract.Groups.DATA_SET + ", " + ContactsContract.Groups.TITLE + " COLLATE LOCALIZED ASC");
    }
}
