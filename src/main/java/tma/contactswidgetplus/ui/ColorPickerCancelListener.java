/*
 * Dismisses the color picker dialog when cancel is pressed, without finishing the activity or
 * setting a result.
 */
package tma.contactswidgetplus.ui;

import android.content.DialogInterface;

class ColorPickerCancelListener implements DialogInterface.OnClickListener {

    final ColorPickerActivity activity;

    ColorPickerCancelListener(ColorPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, int i) {
        dialog.dismiss();
    }
}
