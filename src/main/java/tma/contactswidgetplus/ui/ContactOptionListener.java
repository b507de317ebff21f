/*
 * Callback through which a tapped row of the settings list passes on its ContactSource.
 */
package tma.contactswidgetplus.ui;

import tma.contactswidgetplus.model.ContactSource;

public interface ContactOptionListener {
    void onOptionSelected(ContactSource source);
}
