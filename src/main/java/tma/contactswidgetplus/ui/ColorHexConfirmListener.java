/*
 * Handles the confirm button of a hex color dialog. It reads the typed text and shows a toast if
 * the length is neither 6 nor 8. Otherwise it hands the parsed color and the activity's colorType
 * back as an OK result, then closes both the dialog and the activity.
 */
package tma.contactswidgetplus.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import tma.contactswidgetplus.R;

class ColorHexConfirmListener implements DialogInterface.OnClickListener {

    final ColorPickerActivity activity;
    final EditText hexInput;

    ColorHexConfirmListener(final ColorPickerActivity activity, final EditText hexInput) {
        this.activity = activity;
        this.hexInput = hexInput;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        String hex = hexInput.getText().toString();
        // Empty input does nothing at all: no toast, no result.
        if (!TextUtils.isEmpty(hex)) {
            if (hex.length() != 6 && hex.length() != 8) {
                Toast.makeText(activity.getApplicationContext(),
                        R.string.no_valid_hex,
                        Toast.LENGTH_SHORT).show();
            } else {
                Intent extra = new Intent();
                // With the "#" prefix, parseColor reads 6 digits as RRGGBB and 8 as AARRGGBB, so
                // "80FF0000" gives half-transparent red.
                extra.putExtra("tma.contactswidgetplus.COLOR_PICKER", Color.parseColor("#" + hex));
                extra.putExtra("tma.contactswidgetplus.COLOR_PICKER_TYPE", activity.colorType);
                activity.setResult(Activity.RESULT_OK, extra);
                dialog.dismiss();
                activity.finish();
            }
        }
    }
}
