/*
 * Drives ColorPickerActivity under Robolectric with an intent that carries a type and a starting
 * ARGB colour, then checks the result intent. The open helper builds and sets up the activity.
 * typeHex goes through the hex entry dialog, and assertResult checks that the activity finished
 * with RESULT_OK and handed back the picked colour together with the unchanged type. The tests
 * cover the seek bars, the preview, the accepted hex forms and the refused lengths.
 */
package tma.contactswidgetplus.ui;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tma.contactswidgetplus.R;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerActivityTest {
    /**
     * These extra keys must match the ones the activity reads and writes. COLOR carries the ARGB
     * int and TYPE carries the caller's tag, which comes back untouched.
     */
    private static final String COLOR = "tma.contactswidgetplus.COLOR_PICKER";
    private static final String TYPE = "tma.contactswidgetplus.COLOR_PICKER_TYPE";

    @Test
    public void seekBarsStartAtTheColourAndOkReturnsThePickedColourWithItsType() {
        // 0x80123456 splits into alpha 0x80, red 0x12, green 0x34 and blue 0x56, one value for
        // each bar in order.
        ColorPickerActivity picker = open(3, 0x80123456);
        int[] bars = {R.id.alpha, R.id.red, R.id.green, R.id.blue};
        int[] channels = {0x80, 0x12, 0x34, 0x56};
        for (int i = 0; i < bars.length; i++) {
            assertEquals(channels[i], ((SeekBar) picker.findViewById(bars[i])).getProgress());
        }

        ((SeekBar) picker.findViewById(R.id.green)).setProgress(0xAB);
        // Only the green byte changes: 0x80123456 with green set to 0xAB previews as 0x8012AB56.
        assertEquals(0x8012AB56, ((ColorDrawable) picker.findViewById(R.id.color_preview).getBackground()).getColor());
        picker.findViewById(R.id.select).performClick();
        assertResult(picker, 0x8012AB56, 3);
    }

    @Test
    public void hexDialogTakesSixDigitsAsOpaqueAndEightWithAlpha() {
        ColorPickerActivity picker = open(2, Color.WHITE);
        // Six digits get a full alpha of FF, so "ff8800" becomes 0xFFFF8800.
        typeHex(picker, "ff8800");
        assertResult(picker, 0xFFFF8800, 2);

        picker = open(4, Color.WHITE);
        // With eight digits the first two are the alpha, and mixed-case digits are accepted, so
        // "40Ff8800" becomes 0x40FF8800.
        typeHex(picker, "40Ff8800");
        assertResult(picker, 0x40FF8800, 4);
    }

    @Test
    public void hexDialogRefusesOtherLengthsWithAMessageAndNoResult() {
        ColorPickerActivity picker = open(1, Color.WHITE);
        // Five and seven digits are each refused with a toast, so two toasts are shown in total.
        for (String hex : new String[]{"12345", "1234567"}) {
            typeHex(picker, hex);
        }
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(picker.getString(R.string.no_valid_hex), ShadowToast.getTextOfLatestToast());
        // A refused entry leaves the activity open, and the result code stays at its default
        // RESULT_CANCELED.
        assertFalse(picker.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    private static ColorPickerActivity open(int type, int color) {
        Intent intent = new Intent().putExtra(TYPE, type).putExtra(COLOR, color);
        return Robolectric.buildActivity(ColorPickerActivity.class, intent).setup().get();
    }

    /** Taps the hex button (the last one), types the digits and confirms. */
    private static void typeHex(ColorPickerActivity picker, String hex) {
        // The hex button has no id here; it is found as the last child of the select button's
        // parent.
        ViewGroup buttons = (ViewGroup) picker.findViewById(R.id.select).getParent();
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(hex);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs posted work, such as the toast and the finish, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertResult(ColorPickerActivity picker, int color, int type) {
        assertTrue(picker.isFinishing());
        assertEquals(RESULT_OK, shadowOf(picker).getResultCode());
        // The fallback values 0 and -1 differ from every expected colour and type, so a missing
        // extra fails the assertion.
        assertEquals(color, shadowOf(picker).getResultIntent().getIntExtra(COLOR, 0));
        assertEquals(type, shadowOf(picker).getResultIntent().getIntExtra(TYPE, -1));
    }
}
