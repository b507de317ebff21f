/*
 * Holds shared column lists for contact and widget queries, and the frame shapes. Readers fetch
 * values by numeric index, so each entry's position is part of the contract: ContactQueries reads
 * shortcutProjection and contactProjection, LoadContactsTask reads slots 14 and 15 of
 * settingsProjection, and InsertContactsTask reads slots 2 and 3 of whichever projection it
 * receives.
 */
package tma.contactswidgetplus;

import android.provider.ContactsContract;

public class Projections {
    public static final String[] contactProjection = new String[] {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts._ID};

    /**
     * Matches contactProjection slot for slot, except that slot 3 holds Data.CONTACT_ID, so
     * data-table queries still expose the contact id at index 3.
     */
    public static final String[] contactIdProjection = new String[] {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Data.CONTACT_ID};

    public static final String[] dataProjection = new String[] {ContactsContract.Data._ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.LABEL};

    public static final String[] shortcutProjection = new String[] {"_id", "lookup_uri", "quick_action", "phone_number", "nickname", "contacts_order"};

    public static final String[] settingsProjection = new String[] {"name_visibility", "font_size", "text_color", "text_back_color", "frame", "frame_color", "image_form", "settings", "settings_icon_color", "def_line_color", "def_back_color", "quick_icon_vis", "_id", "res", "provider", "appwidget_id"};

    public static final int[] frameDrawables = new int[] {R.drawable.drawable_square_state, R.drawable.drawable_rounded_square_state, R.drawable.drawable_round_state, R.drawable.heart, R.drawable.star, R.drawable.sun, R.drawable.oval, R.drawable.egg, R.drawable.house, R.drawable.reversehouse, R.drawable.flower, R.drawable.tulip, R.drawable.clover2, R.drawable.clover3, R.drawable.angel, R.drawable.pinetree, R.drawable.cat, R.drawable.butterfly, R.drawable.butterfly2, R.drawable.chicken, R.drawable.teve, R.drawable.leaf};
}
