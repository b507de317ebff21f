/*
 * Root URI: the provider matches its authority, and both contracts extend it with their paths.
 */
package tma.contactswidgetplus.provider;

import android.net.Uri;

public class ProviderUris {
    static final Uri BASE_URI = Uri.parse("content://tma.contactswidgetplus.provider");
}
