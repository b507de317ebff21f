package tma.contactswidgetplus.ui;

import android.widget.CompoundButton;

/**
*
* Listener responsible for storing the settings button visibility configuration when the user
* changes it on the checkbox.
*
*/
class SettingsToggleListener implements CompoundButton.OnCheckedChangeListener {

    final ThemeManager manager;

    SettingsToggleListener(ThemeManager aThemeManager) {
        manager = aThemeManager;
    }

    @Override
    public void onCheckedChanged(CompoundButton aView, boolean aIsChecked) {
        // Skipped while the manager updates controls, so loading a theme into the checkbox is not
        // recorded as a user change.
        if (!manager.updatingControls) {
            manager.currentTheme.setSettingsVisible(aIsChecked);
            manager.changedValues.put("settings", aIsChecked);
        }
    }
}
