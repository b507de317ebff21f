/*
 * Callback that receives the contact entries loaded for a single widget.
 */
package tma.contactswidgetplus.query;

import java.util.ArrayList;

public interface WidgetContactsListener {
    void onWidgetContactsLoaded(ArrayList list);
}
