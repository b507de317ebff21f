package tma.contactswidgetplus.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import tma.contactswidgetplus.R;

/**
 * Picks one color of a theme by its alpha, red, green and blue, or by a typed hex value. The
 * result carries the color and the color type it was started with.
 */
public class ColorPickerActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    int colorType;
    private final SeekBar[] channels = new SeekBar[4];
    private View preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_picker);
        colorType = getIntent().getIntExtra("tma.contactswidgetplus.COLOR_PICKER_TYPE", 0);
        int color = getIntent().getIntExtra("tma.contactswidgetplus.COLOR_PICKER", Color.WHITE);
        preview = findViewById(R.id.color_preview);
        int[] ids = new int[]{R.id.alpha, R.id.red, R.id.green, R.id.blue};
        int[] values = new int[]{Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < channels.length; i++) {
            channels[i] = (SeekBar) findViewById(ids[i]);
            channels[i].setProgress(values[i]);
            channels[i].setOnSeekBarChangeListener(this);
        }
        preview.setBackgroundColor(getPickedColor());
        findViewById(R.id.select).setOnClickListener(new ColorPickerClickListener(this));
    }

    private int getPickedColor() {
        return Color.argb(channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress(),
                channels[3].getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        preview.setBackgroundColor(getPickedColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Click handler of the hex button, set in the layout.
     */
    public void showHexDialog(View view) {
        EditText hexInput = new EditText(this);
        // Only hex digits can be typed, so the confirm listener is left to check the length.
        hexInput.setFilters(new InputFilter[]{DigitsKeyListener.getInstance("0123456789abcdefABCDEF")});
        new AlertDialog.Builder(this)
                .setView(hexInput)
                .setPositiveButton(android.R.string.ok, new ColorHexConfirmListener(this, hexInput))
                .setNegativeButton(android.R.string.cancel, new ColorPickerCancelListener(this))
                .show();
    }

    void sendResult() {
        Intent extra = new Intent();
        extra.putExtra("tma.contactswidgetplus.COLOR_PICKER", getPickedColor());
        extra.putExtra("tma.contactswidgetplus.COLOR_PICKER_TYPE", colorType);
        setResult(RESULT_OK, extra);
        finish();
    }
}
