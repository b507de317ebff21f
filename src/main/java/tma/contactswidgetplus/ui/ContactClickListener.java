/*
 * Receives the adapter position of a tapped contact item.
 */
package tma.contactswidgetplus.ui;

public interface ContactClickListener {
    void onContactClicked(int position);
}
