/*
 * Holds one contact shown on a widget: its lookup and contact URIs, display name, nickname, photo,
 * lookup key, quick-action choice and sort position. Setters fill it field by field.
 * toContentValues turns the subset that the contacts_data table stores into a row keyed by the
 * widget id, so the other fields exist only in memory.
 */
package tma.contactswidgetplus.model;

import android.content.ContentValues;
import android.net.Uri;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ContactEntry {
    // Stays -1 until setId is called. toContentValues never writes it, because the table assigns
    // its own row id.
    private long id = -1;
    private Uri lookupUri;
    private Uri contactUri;
    private String displayName;
    // Starts empty, and toContentValues stores an empty nickname as NULL rather than as an empty
    // string.
    private String nickname = "";
    /** Quick action type */
    private int quickAction = 0;
    /** Phone number used for the quick action, "-1" if none is chosen */
    private String phoneNumber = "-1";
    private long contactsOrder;

    private Uri photoUri;
    private String lookupKey;

    public ContactEntry() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Uri getLookupUri() {
        return lookupUri;
    }

    public void setLookupUri(Uri lookupUri) {
        this.lookupUri = lookupUri;
    }

    public Uri getContactUri() {
        return contactUri;
    }

    public void setContactUri(Uri contactUri) {
        this.contactUri = contactUri;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getQuickAction() {
        return quickAction;
    }

    public void setQuickAction(int quickAction) {
        this.quickAction = quickAction;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public long getContactsOrder() {
        return contactsOrder;
    }

    public void setContactsOrder(long contactsOrder) {
        this.contactsOrder = contactsOrder;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    // Builds one contacts_data row for the given widget. Only the widget id, lookup URI, order,
    // quick action, phone number and nickname are written. The id, names, the other URIs and the
    // lookup key are not.
    public ContentValues toContentValues(int appWidgetId) {
        ContentValues values = new ContentValues();
        values.put("appwidget_id", appWidgetId);
        // String.valueOf turns a null lookup URI into the text "null", so the NOT NULL column
        // still accepts the row.
        values.put("lookup_uri", String.valueOf(lookupUri));
        values.put("contacts_order", contactsOrder);
        values.put("quick_action", quickAction);
        values.put("phone_number", phoneNumber);
        // Blank nicknames collapse to NULL: "  " trims to length 0 and goes to putNull, while " Bo
        // " passes the check and is stored untrimmed.
        if (nickname != null && nickname.trim().length() > 0) {
            values.put("nickname", nickname);
        } else {
            values.putNull("nickname");
        }
        return values;
    }
}
