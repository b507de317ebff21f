/*
 * Callback that receives a cursor from an async query.
 */
package tma.contactswidgetplus.query;

import android.database.Cursor;

public interface CursorListener {
    void onCursorLoaded(Cursor cursor);
}
