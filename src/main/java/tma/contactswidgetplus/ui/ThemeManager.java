package tma.contactswidgetplus.ui;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;

import tma.contactswidgetplus.Projections;
import tma.contactswidgetplus.R;
import tma.contactswidgetplus.model.WidgetTheme;
import tma.contactswidgetplus.provider.ThemeContract;
import tma.contactswidgetplus.query.CursorListener;
import tma.contactswidgetplus.query.QueryHandler;
import tma.contactswidgetplus.utils.ColorButton;
import tma.contactswidgetplus.utils.ContactShapeDrawable;
import tma.contactswidgetplus.utils.ShapePathProvider;

/**
 * Theme editor of one widget, or of the default theme that new widgets get when no widget id is
 * given. Changes are collected in changedValues and written by saveAndFinish.
 */
public class ThemeManager extends AppCompatActivity implements FormSelectListener, CursorListener {
    /**
     * The theme columns that the color buttons edit; a column's index is its color type.
     */
    private static final String[] colorColumns = new String[]{ThemeContract.TEXT_COLOR, ThemeContract.TEXT_BACK_COLOR,
            ThemeContract.FRAME_COLOR, ThemeContract.DEF_LINE_COLOR, ThemeContract.DEF_BACK_COLOR};

    WidgetTheme currentTheme;
    final ContentValues changedValues = new ContentValues();
    boolean updatingControls;
    private int widgetId;
    private final ColorButton[] colorButtons = new ColorButton[colorColumns.length];
    private TextView previewName;
    private ImageView previewImage;
    private ImageView previewQuickAction;
    private SeekBar fontSize;
    private CheckBox nameVisibility;
    private CheckBox settingsVisibility;
    private CheckBox frame;
    private CheckBox quickIconHidden;
    private FormViewAdapter formAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_manager);
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        previewName = (TextView) findViewById(R.id.contact_name);
        previewName.setText(R.string.preview_name);
        previewImage = (ImageView) findViewById(R.id.contact_image);
        previewQuickAction = (ImageView) findViewById(R.id.contact_quick_action);
        previewQuickAction.setImageResource(R.drawable.ic_phone_white_24dp);
        fontSize = (SeekBar) findViewById(R.id.font_size);
        fontSize.setOnSeekBarChangeListener(new FontSizeListener(this));
        nameVisibility = setupCheckBox(R.id.name_visibility, new NameVisibilityListener(this));
        settingsVisibility = setupCheckBox(R.id.settings_visible, new SettingsToggleListener(this));
        frame = setupCheckBox(R.id.frame_visible, new FrameCheckListener(this));
        quickIconHidden = setupCheckBox(R.id.quick_icon_hidden, new QuickIconCheckListener(this));
        int[] buttonIds = new int[]{R.id.text_color, R.id.text_back_color, R.id.frame_color, R.id.def_line_color, R.id.def_back_color};
        for (int i = 0; i < buttonIds.length; i++) {
            colorButtons[i] = (ColorButton) findViewById(buttonIds[i]);
        }
        RecyclerView forms = (RecyclerView) findViewById(R.id.forms);
        forms.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        formAdapter = new FormViewAdapter(this);
        forms.setAdapter(formAdapter);
        findViewById(R.id.save).setOnClickListener(new ThemeManagerClickListener(this));

        // The widget's theme row when a widget id is given, otherwise the default theme.
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            new QueryHandler(getContentResolver(), this).startQuery(0, null, ThemeContract.CONTENT_URI,
                    Projections.settingsProjection, "appwidget_id=?", new String[]{String.valueOf(widgetId)}, null);
        } else {
            onCursorLoaded(null);
        }
    }

    /**
     * Takes the loaded theme row, or the default theme when there is none, and fills the controls.
     */
    @Override
    public void onCursorLoaded(Cursor cursor) {
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                currentTheme = new WidgetTheme(cursor);
            }
            cursor.close();
        }
        if (currentTheme == null) {
            currentTheme = new WidgetTheme(getDefaultThemePreferences(), this);
        }
        updatingControls = true;
        fontSize.setProgress(currentTheme.getFontSize() - 10);
        nameVisibility.setChecked(currentTheme.isNameVisible());
        settingsVisibility.setChecked(currentTheme.isSettingsVisible());
        frame.setChecked(currentTheme.isFrameVisible());
        quickIconHidden.setChecked(currentTheme.isQuickIconHidden());
        for (int i = 0; i < colorButtons.length; i++) {
            colorButtons[i].setDrawableColor(getThemeColor(i));
        }
        formAdapter.setSelectedIndex(currentTheme.getImageForm());
        updatingControls = false;
        refreshPreview();
    }

    private SharedPreferences getDefaultThemePreferences() {
        return getSharedPreferences("tma.contactswidgetplus.DEFAULT_THEME", MODE_PRIVATE);
    }

    private CheckBox setupCheckBox(int id, CheckBox.OnCheckedChangeListener listener) {
        CheckBox checkBox = (CheckBox) findViewById(id);
        checkBox.setOnCheckedChangeListener(listener);
        return checkBox;
    }

    private int getThemeColor(int colorType) {
        switch (colorType) {
            case 0:
                return currentTheme.getTextColor();
            case 1:
                return currentTheme.getTextBackColor();
            case 2:
                return currentTheme.getFrameColor();
            case 3:
                return currentTheme.getDefLineColor();
            default:
                return currentTheme.getDefBackColor();
        }
    }

    /**
     * Click handler of the color buttons, set in the layout: the picker starts with the button's
     * color type and current color.
     */
    public void pickColor(View view) {
        int colorType = Arrays.asList(colorButtons).indexOf(view);
        Intent intent = new Intent(this, ColorPickerActivity.class);
        intent.putExtra("tma.contactswidgetplus.COLOR_PICKER_TYPE", colorType);
        intent.putExtra("tma.contactswidgetplus.COLOR_PICKER", getThemeColor(colorType));
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            int colorType = data.getIntExtra("tma.contactswidgetplus.COLOR_PICKER_TYPE", 0);
            int color = data.getIntExtra("tma.contactswidgetplus.COLOR_PICKER", 0);
            switch (colorType) {
                case 0:
                    currentTheme.setTextColor(color);
                    break;
                case 1:
                    currentTheme.setTextBackColor(color);
                    break;
                case 2:
                    currentTheme.setFrameColor(color);
                    break;
                case 3:
                    currentTheme.setDefLineColor(color);
                    break;
                default:
                    currentTheme.setDefBackColor(color);
                    break;
            }
            changedValues.put(colorColumns[colorType], color);
            colorButtons[colorType].setDrawableColor(color);
            refreshPreview();
        }
    }

    @Override
    public void onIndexSelected(int index) {
        currentTheme.setImageForm(index);
        changedValues.put(ThemeContract.IMAGE_FORM, index);
        updateContactImage();
    }

    /**
     * Shows the preview tile's name in the current size and colors, then its image and icon.
     */
    void refreshPreview() {
        previewName.setVisibility(currentTheme.isNameVisible() ? View.VISIBLE : View.GONE);
        previewName.setTextSize(currentTheme.getFontSize());
        previewName.setTextColor(currentTheme.getTextColor());
        previewName.setBackgroundColor(currentTheme.getTextBackColor());
        updateContactImage();
        updateQuickActionVisibility();
    }

    void updateContactImage() {
        int form = currentTheme.getImageForm();
        previewImage.setImageDrawable(new ContactShapeDrawable(currentTheme,
                form > 2 ? new ShapePathProvider(this, form) : null));
    }

    void updateQuickActionVisibility() {
        previewQuickAction.setVisibility(currentTheme.isQuickIconHidden() ? View.GONE : View.VISIBLE);
    }

    /**
     * Writes the changed columns to the widget's theme row, or under the same keys to the default
     * theme's preferences when no widget is given.
     */
    void saveAndFinish() {
        if (changedValues.size() > 0) {
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                getContentResolver().update(ThemeContract.CONTENT_URI, changedValues, "appwidget_id=?",
                        new String[]{String.valueOf(widgetId)});
            } else {
                SharedPreferences.Editor editor = getDefaultThemePreferences().edit();
                for (String key : changedValues.keySet()) {
                    Object value = changedValues.get(key);
                    if (value instanceof Boolean) {
                        editor.putBoolean(key, (Boolean) value);
                    } else {
                        editor.putInt(key, (Integer) value);
                    }
                }
                editor.apply();
            }
        }
        finish();
    }
}
