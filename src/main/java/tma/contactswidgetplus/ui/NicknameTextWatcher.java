package tma.contactswidgetplus.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the contact's nickname in step with the dialog's text field. The change is written in the
 * dialog's onPause.
 */
class NicknameTextWatcher implements TextWatcher {

    final ContactSettingsDialog fragment;

    NicknameTextWatcher(final ContactSettingsDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.contact.setNickname(s.toString());
        fragment.changed = true;
    }
}
