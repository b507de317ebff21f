/*
 * Callback fired when new widget contact rows have been inserted.
 */
package tma.contactswidgetplus.query;

public interface CompletionListener {
    void onContactsInserted();
}
