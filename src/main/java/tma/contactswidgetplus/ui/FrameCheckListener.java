package tma.contactswidgetplus.ui;

import android.widget.CompoundButton;

class FrameCheckListener implements CompoundButton.OnCheckedChangeListener {

    final ThemeManager manager;

    FrameCheckListener(ThemeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        // Ignored while updatingControls is set, so programmatic refreshes are not recorded as edits.
        // Otherwise it updates the live settings, queues "frame" and redraws the preview image.
        if (!manager.updatingControls) {
            manager.currentTheme.setFrameVisible(isChecked);
            manager.changedValues.put("frame", isChecked);
            manager.updateContactImage();
        }
    }
}
