/*
 * Places one widget of each of six provider kinds and checks that the configuration screen seeds
 * its theme row from the default-theme preferences. It then checks that the screen holds
 * RESULT_CANCELED until Done and afterwards returns RESULT_OK with the widget id. The index in the
 * kinds array is the value expected in the theme's provider column and, from 1 up, the widget
 * grid's column count.
 */
package tma.contactswidgetplus.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.StackView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tma.contactswidgetplus.R;
import tma.contactswidgetplus.appwidget.WidgetProvider;
import tma.contactswidgetplus.appwidget.WidgetProviderFive;
import tma.contactswidgetplus.appwidget.WidgetProviderFour;
import tma.contactswidgetplus.appwidget.WidgetProviderStack;
import tma.contactswidgetplus.appwidget.WidgetProviderThree;
import tma.contactswidgetplus.appwidget.WidgetProviderTwo;
import tma.contactswidgetplus.provider.ThemeContract;
import tma.contactswidgetplus.start.Host;

@RunWith(RobolectricTestRunner.class)
public class WidgetPlacementTest {

    @Test
    public void eachKindIsConfiguredFromTheDefaultThemeAndKeptOnDone() {
        Application app = RuntimeEnvironment.getApplication();
        Host.setUp();
        // Written before any configuration opens, so every new theme row must copy font_size 18
        // and frame true, which comes back as 1.
        app.getSharedPreferences("tma.contactswidgetplus.DEFAULT_THEME", 0).edit()
                .putInt("font_size", 18).putBoolean("frame", true).commit();
        Class<?>[] kinds = {WidgetProviderStack.class, WidgetProvider.class, WidgetProviderTwo.class,
                WidgetProviderThree.class, WidgetProviderFour.class, WidgetProviderFive.class};
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // Expected res per kind from the screen width in pixels: half the width capped at 720 for
        // the stack, a quarter for kinds 1 to 4, a fifth for kind 5; on a 1080-pixel-wide screen
        // that gives 540, 270 and 216.
        int[] sizes = {Math.min(width / 2, 720), width / 4, width / 4, width / 4, width / 4, width / 5};
        for (int kind = 0; kind < kinds.length; kind++) {
            int widgetId = Host.bindWidget(kinds[kind]);
            ActivityController<WidgetConfigurationActivity> configuration = Robolectric.buildActivity(
                    WidgetConfigurationActivity.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup();
            // Settling lets the configuration screen finish writing the theme row before it is
            // queried.
            Host.settle();
            try (Cursor theme = app.getContentResolver().query(ThemeContract.CONTENT_URI,
                    new String[]{"provider", "res", "font_size", "frame"}, "appwidget_id=?",
                    new String[]{String.valueOf(widgetId)}, null)) {
                theme.moveToFirst();
                assertEquals(kind, theme.getInt(0));
                assertEquals(sizes[kind], theme.getInt(1));
                assertEquals(18, theme.getInt(2));
                assertEquals(1, theme.getInt(3));
            }
            // The host drops the widget unless Done reports it kept.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(configuration.get()).getResultCode());
            // Clicks every ImageButton among the toolbar's touchables; that button acts as Done.
            for (View child : configuration.get().findViewById(R.id.toolbar).getTouchables()) {
                if (child instanceof ImageButton) {
                    child.performClick();
                }
            }
            assertEquals(Activity.RESULT_OK, shadowOf(configuration.get()).getResultCode());
            assertEquals(widgetId, shadowOf(configuration.get()).getResultIntent()
                    .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
            configuration.pause();
            View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(R.id.widget_grid);
            if (kind == 0) {
                assertEquals(StackView.class, widget.getClass());
            } else {
                // GridView works out its column count while measuring, so it is measured 500
                // pixels wide first; a height spec of 0 is UNSPECIFIED. Kind n must yield n
                // columns.
                widget.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), 0);
                assertEquals(kind, ((GridView) widget).getNumColumns());
            }
        }
    }
}
