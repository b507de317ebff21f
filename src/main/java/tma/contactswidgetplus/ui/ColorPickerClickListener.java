/*
 * Forwards a click on its view to sendResult of the ColorPickerActivity passed in at construction.
 */
package tma.contactswidgetplus.ui;

import android.view.View;

class ColorPickerClickListener implements View.OnClickListener {

    final ColorPickerActivity activity;

    ColorPickerClickListener(ColorPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.sendResult();
    }
}
