/*
 * Callbacks for slot deletion, saved settings, and permission requests or denials.
 */
package tma.contactswidgetplus.ui;

public interface ContactSettingListener {
    void onItemDeleted(int position);

    void onSettingsSaved();

    void onPermissionRequested();

    void onPermissionDenied();
}
