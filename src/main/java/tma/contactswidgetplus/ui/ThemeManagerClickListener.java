/*
 * Forwards a click on its view to saveAndFinish of the ThemeManager given at construction.
 */
package tma.contactswidgetplus.ui;

import android.view.View;

class ThemeManagerClickListener implements View.OnClickListener {

    final ThemeManager manager;

    ThemeManagerClickListener(ThemeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View view) {
        manager.saveAndFinish();
    }
}
