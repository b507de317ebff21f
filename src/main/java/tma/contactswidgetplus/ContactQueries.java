/*
 * Turns a widget's stored rows into contact entries by reading its rows from the widget contacts
 * table in contacts_order, then querying each row's lookup URI for the current name, thumbnail,
 * lookup key and contact id. loadWidgetContacts builds the whole list plus a count of entries with
 * photos, and loadFirstContact fills only the first row. Both read columns by their position in
 * Projections.shortcutProjection and Projections.contactProjection, so those arrays must keep
 * their order. Each opened cursor is closed in a finally block.
 */
package tma.contactswidgetplus;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;

import tma.contactswidgetplus.model.ContactEntry;
import tma.contactswidgetplus.model.ContactListResult;
import tma.contactswidgetplus.provider.ContactsDataContract;

public class ContactQueries {
    /**
     * Returns every resolvable contact for the widget in stored order. A row whose lookup URI
     * yields no contact row is dropped, and the result then holds fewer entries than the widget
     * table. photoCount only counts entries that were actually added, for example three resolved
     * contacts of which two have thumbnails gives 2. If the widget query returns null, the result
     * is an empty list with a count of 0.
     */
    public static ContactListResult loadWidgetContacts(ContentResolver resolver, int appWidgetId) {
        int photoCount = 0;
        ArrayList contacts = new ArrayList<>();
        Cursor data = queryWidgetRows(resolver, appWidgetId);
        if (data != null) {
            try {
                while (data.moveToNext()) {
                    ContactEntry contact = new ContactEntry();
                    // Indexes 0 to 5 follow shortcutProjection: _id, lookup_uri, quick_action,
                    // phone_number, nickname and contacts_order.
                    contact.setLookupUri(Uri.parse(data.getString(1)));
                    contact.setId(data.getLong(0));
                    contact.setContactsOrder(data.getLong(5));
                    contact.setQuickAction(data.getInt(2));
                    // A null nickname is stored as an empty string.
                    contact.setNickname(data.isNull(4) ? "" : data.getString(4));
                    contact.setPhoneNumber(data.getString(3));
                    // This is one extra query per widget row, so the cost grows with the number of
                    // contacts on the widget.
                    Cursor contactData = resolver.query(contact.getLookupUri(), Projections.contactProjection, null, null, null);
                    if (contactData != null) {
                        try {
                            if (contactData.moveToFirst()) {
                                contact.setDisplayName(contactData.getString(0));
                                if (!contactData.isNull(1)) {
                                    photoCount++;
                                    contact.setPhotoUri(Uri.parse(contactData.getString(1)));
                                } else {
                                    contact.setPhotoUri(null);
                                }
                                // Index 3 is Contacts._ID, which builds a plain contact URI next
                                // to the lookup URI.
                                contact.setContactUri(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactData.getLong(3))));
                                contact.setLookupKey(contactData.getString(2));
                                contacts.add(contact);
                            }
                        } finally {
                            contactData.close();
                        }
                    }
                }
            } finally {
                data.close();
            }
        }
        return new ContactListResult(contacts, photoCount);
    }

    /**
     * Never returns null: with no widget rows, or when the lookup finds no contact, it returns a
     * ContactEntry that is empty or only partly filled. The stored fields are still set in the
     * second case, but the name, photo and lookup key are not.
     */
    public static ContactEntry loadFirstContact(ContentResolver resolver, int appWidgetId) {
        ContactEntry contact = new ContactEntry();
        Cursor data = queryWidgetRows(resolver, appWidgetId);
        if (data != null) {
            try {
                // Only the row with the lowest contacts_order is read.
                if (data.moveToFirst()) {
                    contact.setLookupUri(Uri.parse(data.getString(1)));
                    contact.setId(data.getLong(0));
                    contact.setContactsOrder(data.getLong(5));
                    contact.setQuickAction(data.getInt(2));
                    contact.setNickname(data.isNull(4) ? "" : data.getString(4));
                    contact.setPhoneNumber(data.getString(3));
                    Cursor contactData = resolver.query(contact.getLookupUri(), Projections.contactProjection, null, null, null);
                    if (contactData != null) {
                        try {
                            if (contactData.moveToFirst()) {
                                contact.setDisplayName(contactData.getString(0));
                                if (!contactData.isNull(1)) {
                                    contact.setPhotoUri(Uri.parse(contactData.getString(1)));
                                } else {
                                    contact.setPhotoUri(null);
                                }
                                contact.setContactUri(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactData.getLong(3))));
                                contact.setLookupKey(contactData.getString(2));
                            }
                        } finally {
                            contactData.close();
                        }
                    }
                }
            } finally {
                data.close();
            }
        }
        return contact;
    }

    /**
     * Selects the rows of a single widget, ordered by ascending contacts_order, which gives the
     * order the widget shows.
     */
    private static Cursor queryWidgetRows(ContentResolver resolver, int appWidgetId) {
        return resolver.query(ContactsDataContract.CONTENT_URI, Projections.shortcutProjection, "appwidget_id=?", new String[] {String.valueOf(appWidgetId)}, "contacts_order ASC");
    }
}
