package tma.contactswidgetplus.ui;

import android.widget.CompoundButton;

class QuickIconCheckListener implements CompoundButton.OnCheckedChangeListener {

    final ThemeManager manager;

    QuickIconCheckListener(ThemeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        // Ignored while updatingViews is set. The hidden flag is queued under "quick_icon_vis" and
        // the preview icon is updated.
        if (!manager.updatingViews) {
            manager.settings.setQuickIconHidden(isChecked);
            manager.pendingValues.put("quick_icon_vis", isChecked);
            manager.updateQuickActionVisibility();
        }
    }
}
