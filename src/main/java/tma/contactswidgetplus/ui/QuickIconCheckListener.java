package tma.contactswidgetplus.ui;

import android.widget.CompoundButton;

class QuickIconCheckListener implements CompoundButton.OnCheckedChangeListener {

    final ThemeManager manager;

    QuickIconCheckListener(ThemeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        // Ignored while updatingControls is set. The hidden flag is queued under "quick_icon_vis" and
        // the preview icon is updated.
        if (!manager.updatingControls) {
            manager.currentTheme.setQuickIconHidden(isChecked);
            manager.changedValues.put("quick_icon_vis", isChecked);
            manager.updateQuickActionVisibility();
        }
    }
}
