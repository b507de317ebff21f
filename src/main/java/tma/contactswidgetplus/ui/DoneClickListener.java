/*
 * Dismisses the contact settings dialog; any pending change is then saved by the dialog's onPause.
 */
package tma.contactswidgetplus.ui;

import android.view.View;

class DoneClickListener implements View.OnClickListener {

    final ContactSettingsDialog fragment;

    DoneClickListener(final ContactSettingsDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
    }
}
