/*
 * Tests ThemeManager, the theme editor, against the provider's theme table, using Host helpers
 * that prepare a widget host and return the resolver. placeWidget binds a WidgetProviderTwo widget
 * and sets up WidgetConfigurationActivity, whose setup writes that widget's theme row. themeRow
 * reads a row as a map from column name to string, so whole rows are compared. Edits made through
 * the UI helpers are checked both in the live preview and in the saved row. When opened without a
 * widget id, the saved edits become the theme that widgets placed later start from.
 */
package tma.contactswidgetplus.ui;

import static android.app.Activity.RESULT_OK;
import static android.appwidget.AppWidgetManager.ACTION_APPWIDGET_CONFIGURE;
import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.HashMap;
import java.util.Map;

import tma.contactswidgetplus.R;
import tma.contactswidgetplus.appwidget.WidgetProviderTwo;
import tma.contactswidgetplus.provider.ThemeContract;
import tma.contactswidgetplus.start.Host;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {
    private static final String COLOR = "tma.contactswidgetplus.COLOR_PICKER";
    private static final String TYPE = "tma.contactswidgetplus.COLOR_PICKER_TYPE";
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = Host.setUp();
    }

    @Test
    public void editsShowInThePreviewAndSaveWritesExactlyThemIntoThisWidgetsRow() {
        // A second widget shows that saving leaves every other widget's row unchanged.
        int widgetId = placeWidget();
        int otherId = placeWidget();
        // This is a snapshot taken before editing. Only the columns changed below are overwritten,
        // so any other column that changes makes the map comparison fail.
        Map<String, String> expected = themeRow(widgetId);
        Map<String, String> other = themeRow(otherId);
        ThemeManager manager = open(widgetId);
        TextView name = (TextView) manager.findViewById(R.id.contact_name);
        ImageView image = (ImageView) manager.findViewById(R.id.contact_image);
        // Changes to the shape and frame are detected by the image drawable being replaced, not by
        // its content.
        Drawable shape = image.getDrawable();
        assertTrue(name.getText().length() > 0);

        // Progress 8 gives 18sp and progress 10 in the other test gives 20, so the size is the
        // progress plus 10, and that value is also what gets saved.
        setFontSize(manager, 8);
        // getTextSize returns pixels, so 18sp is converted with the activity's own display metrics
        // before comparing.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                manager.getResources().getDisplayMetrics()), name.getTextSize(), 0.01f);
        // Type 1 is the tag that the text background button passes to the colour picker.
        pickColor(manager, R.id.text_back_color, 1, 0x80336699);
        assertEquals(0x80336699, ((ColorDrawable) name.getBackground()).getColor());
        clickForm(manager, 3);
        assertNotSame(shape, image.getDrawable());
        shape = image.getDrawable();
        manager.findViewById(R.id.frame_visible).performClick();
        assertNotSame(shape, image.getDrawable());
        manager.findViewById(R.id.quick_icon_hidden).performClick();
        assertEquals(View.GONE, manager.findViewById(R.id.contact_quick_action).getVisibility());
        manager.findViewById(R.id.name_visibility).performClick();
        assertEquals(View.GONE, name.getVisibility());
        manager.findViewById(R.id.save).performClick();

        // The saved values are strings because themeRow reads every column with getString. The
        // negative int 0x80336699 is therefore compared as its decimal text.
        expected.put("font_size", "18");
        expected.put("text_back_color", String.valueOf(0x80336699));
        expected.put("image_form", "3");
        expected.put("frame", "1");
        expected.put("quick_icon_vis", "1");
        expected.put("name_visibility", "0");
        assertEquals(expected, themeRow(widgetId));
        assertEquals(other, themeRow(otherId));
        assertTrue(manager.isFinishing());
    }

    @Test
    public void withoutWidgetTheEditsBecomeTheDefaultThemeOfWidgetsPlacedLater() {
        // With no widget id, open adds no extra at all.
        ThemeManager manager = open(null);
        setFontSize(manager, 10);
        manager.findViewById(R.id.frame_visible).performClick();
        manager.findViewById(R.id.quick_icon_hidden).performClick();
        // Type 3 is the tag that the default line colour button passes to the picker.
        pickColor(manager, R.id.def_line_color, 3, 0xFFABCDEF);
        manager.findViewById(R.id.save).performClick();
        assertTrue(manager.isFinishing());

        // The widget placed after saving starts with font size 20 (progress 10 plus 10), a frame,
        // quick_icon_vis 1 and the picked line colour.
        Map<String, String> row = themeRow(placeWidget());
        assertEquals("20 1 1 " + 0xFFABCDEF, row.get("font_size") + " " + row.get("frame") + " "
                + row.get("quick_icon_vis") + " " + row.get("def_line_color"));
    }

    /** Places a widget: its configuration screen writes its theme row. */
    private static int placeWidget() {
        // Host.bindWidget returns the id of a new widget bound to the given provider class.
        int widgetId = Host.bindWidget(WidgetProviderTwo.class);
        Robolectric.buildActivity(WidgetConfigurationActivity.class, new Intent(ACTION_APPWIDGET_CONFIGURE)
                .putExtra(EXTRA_APPWIDGET_ID, widgetId)).setup();
        Host.settle();
        return widgetId;
    }

    /**
     * The parameter is an Integer so that null can mean a manager opened without any widget.
     */
    private static ThemeManager open(Integer widgetId) {
        Intent intent = new Intent();
        if (widgetId != null) {
            intent.putExtra(EXTRA_APPWIDGET_ID, widgetId);
        }
        ThemeManager manager = Robolectric.buildActivity(ThemeManager.class, intent).setup().get();
        Host.settle();
        return manager;
    }

    /** Moves the font size bar as a user does. */
    private static void setFontSize(ThemeManager manager, int progress) {
        SeekBar bar = (SeekBar) manager.findViewById(R.id.font_size);
        bar.setProgress(progress);
        // setProgress on its own reports the change as not from the user. Calling the listener
        // again with true delivers it the way a user's drag would.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    private static void clickForm(ThemeManager manager, int index) {
        RecyclerView forms = (RecyclerView) manager.findViewById(R.id.forms);
        // RecyclerView creates view holders only for laid-out items, so the list is laid out
        // 2000px wide to keep the item at the index on screen; otherwise the lookup below returns
        // null.
        forms.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        forms.layout(0, 0, 2000, 100);
        forms.findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    /** Taps a colour button and answers the colour picker it starts. */
    private static void pickColor(ThemeManager manager, int buttonId, int type, int color) {
        manager.findViewById(buttonId).performClick();
        // The button must start ColorPickerActivity for a result with the expected type. The
        // answer is then fed back carrying that same type, as the real picker does.
        IntentForResult picker = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(ColorPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(type, picker.intent.getIntExtra(TYPE, -1));
        shadowOf(manager).receiveResult(picker.intent, RESULT_OK,
                new Intent().putExtra(COLOR, color).putExtra(TYPE, type));
    }

    /**
     * The first row for the widget is read; moveToFirst fails the test if the widget has no theme
     * row.
     */
    private Map<String, String> themeRow(int widgetId) {
        Map<String, String> row = new HashMap<>();
        try (Cursor c = resolver.query(ThemeContract.CONTENT_URI, null, "appwidget_id=?",
                new String[]{String.valueOf(widgetId)}, null)) {
            assertTrue(c.moveToFirst());
            for (int i = 0; i < c.getColumnCount(); i++) {
                row.put(c.getColumnName(i), c.getString(i));
            }
        }
        return row;
    }
}
