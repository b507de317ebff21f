package tma.contactswidgetplus.ui;

import android.widget.SeekBar;

/**
*
* Listener responsible for spreading font size adjustment events through the ui when the user
* changes it on seekbar. The seekbar progress is offset by 10 to get the font size.
*
*/
class FontSizeListener implements SeekBar.OnSeekBarChangeListener {

    final ThemeManager manager;

    FontSizeListener(ThemeManager aThemeManager) {
        manager = aThemeManager;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int aProgress, boolean aFromUser) {
        // Only user drags are handled, so setting progress from code neither records a change nor
        // refreshes the preview.
        if (aFromUser) {
            // Progress 0 maps to font size 10 and progress 14 to font size 24.
            aProgress += 10;
            manager.currentTheme.setFontSize(aProgress);
            manager.changedValues.put("font_size", aProgress);
            manager.refreshPreview();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
