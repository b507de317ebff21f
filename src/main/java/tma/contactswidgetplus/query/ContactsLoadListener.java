/*
 * Callback that receives the loaded widget configurations.
 */
package tma.contactswidgetplus.query;

import java.util.ArrayList;

public interface ContactsLoadListener {
    void onContactsLoaded(ArrayList list);
}
