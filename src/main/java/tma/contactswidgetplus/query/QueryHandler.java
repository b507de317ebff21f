/*
 * Sends the cursor from an AsyncQueryHandler query to a weakly held listener, which then owns the
 * cursor. If the listener is gone, the cursor is closed instead of being dropped while still open.
 */
package tma.contactswidgetplus.query;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import java.lang.ref.WeakReference;

public class QueryHandler extends AsyncQueryHandler {
    private WeakReference listenerRef;

    public QueryHandler(ContentResolver cr, CursorListener listener) {
        super(cr);
        listenerRef = new WeakReference<>(listener);
    }

    public QueryHandler(ContentResolver cr) {
        super(cr);
    }

    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        CursorListener listener = (CursorListener) listenerRef.get();
        if (listener != null)
            listener.onCursorLoaded(cursor);
        else if (cursor != null)
            cursor.close();
    }
}
