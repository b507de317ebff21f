/*
 * Pairs a raw list of contacts with a separate total count; the constructor keeps the list
 * reference as given.
 */
package tma.contactswidgetplus.model;

import java.util.ArrayList;

public class ContactListResult {
    private final ArrayList contacts;
    private final int total;

    public ContactListResult(ArrayList contacts, int total) {
        this.contacts = contacts;
        this.total = total;
    }

    public ArrayList getContacts() {
        return contacts;
    }

    public int getTotal() {
        return total;
    }
}
