/*
 * Runs the app's whole flow in one Robolectric test and prints the results instead of asserting
 * them. Host supplies the contacts, a bound widget, a looper pump and the widget's rendered items.
 * Host.settle follows each step that starts background work, so the next step sees its effect.
 * Native graphics mode gives the item bitmaps real pixels, which the printed pixel samples rely
 * on.
 */
package tma.contactswidgetplus.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import tma.contactswidgetplus.R;
import tma.contactswidgetplus.appwidget.WidgetProviderThree;
import tma.contactswidgetplus.ui.WidgetConfigurationActivity;
import tma.contactswidgetplus.ui.WidgetListActivity;

/**
 * The start: the app in Robolectric, its host. The contacts of start/contacts.txt go into the
 * contacts provider stand-in; a home screen places a three-column widget and opens its
 * configuration, where the user adds the starred contacts and taps Done; then it prints what the
 * launcher's list and the widget's items show. Not part of the test suite: the README runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setUp runs first because it returns the resolver that loadContacts fills; the file path
        // resolves against the working directory.
        Host.loadContacts(Host.setUp(), "start/contacts.txt");
        // Granted before the list screen is built, so that screen loads at once instead of asking
        // for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);

        int widgetId = Host.bindWidget(WidgetProviderThree.class);
        ActivityController<WidgetConfigurationActivity> configuration = Robolectric.buildActivity(
                WidgetConfigurationActivity.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup();
        Host.settle();
        configuration.get().findViewById(R.id.fab).performClick();
        // The floating button's popup is read back through its shadow, and its listener is called
        // directly with the favorites item, as a tap would.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.c_menu_favorites));
        // Settles so the work started by the menu choice ends before Done is tapped.
        Host.settle();
        Toolbar toolbar = (Toolbar) configuration.get().findViewById(R.id.toolbar);
        // Each ImageButton child of the toolbar is clicked; the configuration tests treat it as
        // Done.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Driven through to destroy and then settled, so any work the teardown queues has run
        // before the list screen is built.
        configuration.pause().stop().destroy();
        Host.settle();

        WidgetListActivity launcher = Robolectric.buildActivity(WidgetListActivity.class).setup().get();
        Host.settle();
        RecyclerView list = (RecyclerView) launcher.findViewById(R.id.widget_list);
        // RecyclerView creates its rows only during layout, so the list is laid out at 1080x1920
        // first.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        System.out.println("Launcher, " + list.getChildCount() + " configured widget(s):");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + text(row, R.id.type) + "  first contact: " + text(row, R.id.contact_name));
        }
        System.out.println("Widget " + widgetId + ", its items:");
        for (View item : Host.widgetItems(widgetId)) {
            // An item holding R.id.settings is the settings tile; every other item is a contact.
            if (item.findViewById(R.id.settings) != null) {
                System.out.println("  settings tile");
            } else {
                // Pixels are sampled at mid-height, a quarter and three quarters across; %08X
                // prints each ARGB int as eight hex digits.
                Bitmap image = ((BitmapDrawable) ((ImageView) item.findViewById(R.id.contact_image)).getDrawable()).getBitmap();
                System.out.printf("  %s  image %dx%d, left %08X, right %08X%s%n", text(item, R.id.contact_name),
                        image.getWidth(), image.getHeight(), image.getPixel(image.getWidth() / 4, image.getHeight() / 2),
                        image.getPixel(image.getWidth() * 3 / 4, image.getHeight() / 2),
                        item.findViewById(R.id.contact_quick_action).getVisibility() == View.VISIBLE ? ", quick action" : "");
            }
        }
    }

    /**
     * Returns "(hidden)" for a GONE or INVISIBLE view, so hidden text is never printed as if
     * shown.
     */
    private static String text(View parent, int id) {
        View view = parent.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? String.valueOf(((TextView) view).getText()) : "(hidden)";
    }
}
