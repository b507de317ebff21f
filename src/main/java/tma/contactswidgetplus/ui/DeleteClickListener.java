/*
 * On click, reports the dialog's slot position as deleted and clears changed so onPause skips
 * saving. It then dismisses the dialog.
 */
package tma.contactswidgetplus.ui;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {

    final ContactSettingsDialog fragment;

    DeleteClickListener(final ContactSettingsDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.listener.onItemDeleted(fragment.position);
        fragment.changed = false;
        fragment.dismiss();
    }
}
