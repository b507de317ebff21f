package tma.contactswidgetplus.ui;

import android.widget.CompoundButton;

/**
*
* Listener responsible for spreading name visibility configuration events through the ui when the user
* changes it on checkbox.
*
*/
class NameVisibilityListener implements CompoundButton.OnCheckedChangeListener {

    final ThemeManager manager;

    NameVisibilityListener(ThemeManager aThemeManager) {
        manager = aThemeManager;
    }

    @Override
    public void onCheckedChanged(CompoundButton aView, boolean aIsChecked) {
        // Skipped while the manager updates controls, so checkbox changes made from code are
        // neither recorded nor refresh the preview.
        if (!manager.updatingControls) {
            manager.currentTheme.setNameVisible(aIsChecked);
            manager.changedValues.put("name_visibility", aIsChecked);
            manager.refreshPreview();
        }
    }
}
