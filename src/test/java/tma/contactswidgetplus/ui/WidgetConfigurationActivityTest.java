/*
 * Tests WidgetConfigurationActivity, which fills a widget's contacts_data rows from the contacts
 * provider. setUp binds a WidgetProviderThree widget and grants the contacts and call permissions,
 * and each test seeds contacts with Host.addContact before opening the screen. The helpers drive
 * the UI: choose taps the floating button's popup menu, pick answers the system contact picker,
 * tapContact opens the per-contact dialog, and move calls the adapter's drag callback. Results are
 * read back both from the provider in contacts_order, through rows and stored, and from the
 * laid-out list, through shownNames.
 */
package tma.contactswidgetplus.ui;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.appwidget.AppWidgetManager.ACTION_APPWIDGET_CONFIGURE;
import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import tma.contactswidgetplus.R;
import tma.contactswidgetplus.appwidget.WidgetProviderThree;
import tma.contactswidgetplus.provider.ContactsDataContract;
import tma.contactswidgetplus.start.Host;

@RunWith(RobolectricTestRunner.class)
public class WidgetConfigurationActivityTest {
    private ContentResolver resolver;
    /**
     * widgetId is set fresh in setUp for each test; activity is set by open.
     */
    private int widgetId;
    private WidgetConfigurationActivity activity;

    @Before
    public void setUp() {
        resolver = Host.setUp();
        // Both permissions start granted so that the flows under test run; one test denies
        // READ_CONTACTS again later.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        widgetId = Host.bindWidget(WidgetProviderThree.class);
    }

    @Test
    public void pickedContactsAreStoredAfterTheLastAndListedByTheirOwnNames() {
        long ann = Host.addContact(resolver, "Ann Archer", "ann", false, null);
        long ben = Host.addContact(resolver, "Ben Baker", "ben", false, null);
        open(ACTION_APPWIDGET_CONFIGURE);

        // A cancelled pick stores nothing, even though the result carries a contact URI.
        pick(ContactsContract.Contacts.getLookupUri(ann, "ann"), RESULT_CANCELED);
        assertEquals(asList(), stored());

        pick(ContactsContract.Contacts.getLookupUri(ann, "ann"), RESULT_OK);
        pick(ContactsContract.Contacts.getLookupUri(ben, "ben"), RESULT_OK);
        // Each contact added after the last one gets an order 1048576 above it, so the orders are
        // 0 and then 1048576.
        assertEquals(asList("ann@0", "ben@1048576"), stored());
        // The list shows the names from the contacts provider, not the lookup keys.
        assertEquals(asList("Ann Archer", "Ben Baker"), shownNames());
    }

    @Test
    public void starredContactsAreAddedInDisplayNameOrder() {
        Host.addContact(resolver, "Zoe Zane", "zoe", true, null);
        // Only starred contacts are added, so Ann is left out. "van Dyke" is expected between Ben
        // and Zoe, so the order ignores case; a plain character order would put the lower-case v
        // after Z.
        Host.addContact(resolver, "van Dyke", "van", true, null);
        Host.addContact(resolver, "Ann Archer", "ann", false, null);
        Host.addContact(resolver, "Ben Baker", "ben", true, null);
        open(ACTION_APPWIDGET_CONFIGURE);

        choose(R.id.c_menu_favorites);
        assertEquals(asList("ben@0", "van@1048576", "zoe@2097152"), stored());
        assertEquals(asList("Ben Baker", "van Dyke", "Zoe Zane"), shownNames());
    }

    @Test
    public void groupDialogListsGroupsWithMembersAndAddsTheChosenOnesAfterTheList() {
        long ann = Host.addContact(resolver, "Ann", "ann", true, null);
        long ben = Host.addContact(resolver, "Ben", "ben", false, null);
        long cid = Host.addContact(resolver, "Cid", "cid", false, null);
        // The auto_add group and the group without members are not offered, so the dialog lists
        // only Family and Work.
        group("Family", 0, ann);
        group("Work", 0, cid, ben);
        group("My Contacts", 1, ben);
        group("Empty", 0);
        open(ACTION_APPWIDGET_CONFIGURE);
        // Choosing favourites first stores Ann, the only starred contact, at order 0.
        choose(R.id.c_menu_favorites);

        choose(R.id.c_menu_group);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView groups = (ListView) shadowOf(dialog).getView();
        assertEquals(2, groups.getCount()); // Family, Work
        // Position 1 is Work. Its members are stored after Ann as ben and then cid, although the
        // group was given Cid first.
        groups.performItemClick(null, 1, groups.getItemIdAtPosition(1));
        Host.settle();

        // Choosing a group also closes the dialog.
        assertFalse(dialog.isShowing());
        assertEquals(asList("ann@0", "ben@1048576", "cid@2097152"), stored());
    }

    @Test
    public void draggedContactIsStoredBetweenItsNewNeighbours() {
        for (String name : new String[]{"a", "b", "c", "d"}) {
            Host.addContact(resolver, name, name, true, null);
        }
        open(ACTION_APPWIDGET_CONFIGURE);
        choose(R.id.c_menu_favorites);

        // Each move takes the item at from and inserts it at to. For example, "abcd" with move(3,
        // 1) becomes "adbc", and "adbc" with move(0, 2) becomes "dbac".
        assertEquals("adbc", move(3, 1));
        assertEquals("dbac", move(0, 2));
        assertEquals("cdba", move(3, 0));
        assertEquals("dbac", move(0, 3));
        // After the moves, the list shows the same order that is stored.
        assertEquals("dbac", String.join("", shownNames()));
    }

    @Test
    public void contactDialogOffersEachNumberTwiceAndSavesNicknameAndQuickAction() {
        Host.addContact(resolver, "Ann Archer", "ann", true, null, "555-1:2", "555-2:1");
        open(ACTION_APPWIDGET_CONFIGURE);
        choose(R.id.c_menu_favorites);

        ContactSettingsDialog dialog = tapContact(0);
        RecyclerView options = options(dialog);
        List<String> shown = new ArrayList<>();
        // Each option is recorded as its action type plus the first line of its text, so the
        // number is compared without any second line.
        for (int i = 0; i < options.getAdapter().getItemCount(); i++) {
            shown.add(((ContactSettingsAdapter) options.getAdapter()).items[i].getActionType() + " "
                    + option(options, i).getText().toString().split(System.lineSeparator())[0]);
        }
        // "No quick action" has type 0 and comes first. Then each number is offered twice, once
        // with type 1 and once with type 2.
        assertEquals(asList("0 No quick action", "1 555-1", "2 555-1", "1 555-2", "2 555-2"), shown);

        ((EditText) dialog.getView().findViewById(R.id.nickname)).setText("Annie");
        // Option 3 is "1 555-2", so the saved quick_action is 1 and phone_number holds the _id of
        // the data row for 555-2, not the number itself.
        option(options, 3).performClick();
        dialog.getView().findViewById(R.id.done).performClick();
        Host.settle();
        assertEquals(asList("Annie|1|" + phoneDataId("555-2")),
                rows("nickname || '|' || quick_action || '|' || phone_number"));
        // The nickname replaces the contact's name in the list.
        assertEquals(asList("Annie"), shownNames());

        // Reopening the dialog checks the saved option and unchecks "No quick action".
        options = options(tapContact(0));
        assertTrue(option(options, 3).isChecked());
        assertFalse(option(options, 0).isChecked());
    }

    @Test
    public void contactDialogWithoutContactsPermissionOffersNoNumbersAndAsksForIt() {
        Host.addContact(resolver, "Ann Archer", "ann", true, null, "555-1:2");
        open(ACTION_APPWIDGET_CONFIGURE);
        choose(R.id.c_menu_favorites);
        // The permission is denied only after the contact is listed. The dialog then offers no
        // numbers and asks for READ_CONTACTS.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);

        assertEquals(0, options(tapContact(0)).getAdapter().getItemCount());
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void deleteInContactDialogRemovesThatContactsRow() {
        Host.addContact(resolver, "Ann", "ann", true, null);
        Host.addContact(resolver, "Ben", "ben", true, null);
        open(ACTION_APPWIDGET_CONFIGURE);
        choose(R.id.c_menu_favorites);

        // Deleting Ann leaves Ben at his old order of 1048576, so the remaining rows are not
        // renumbered.
        tapContact(0).getView().findViewById(R.id.delete).performClick();
        Host.settle();
        assertEquals(asList("ben@1048576"), stored());
        assertEquals(asList("Ben"), shownNames());
    }

    @Test
    public void themeMenuOpensTheThemeEditorForThisWidget() {
        // A null action still opens the screen, and the theme menu item starts ThemeManager with
        // this widget's id.
        open(null);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_theme, 0));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeManager.class.getName(), started.getComponent().getClassName());
        assertEquals(widgetId, started.getIntExtra(EXTRA_APPWIDGET_ID, -1));
    }

    private void open(String action) {
        activity = Robolectric.buildActivity(WidgetConfigurationActivity.class,
                new Intent(action).putExtra(EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        Host.settle();
    }

    private void choose(int itemId) {
        activity.findViewById(R.id.fab).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the item, without showing the menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        Host.settle();
    }

    /** Opens the contact picker and answers it with a contact. */
    private void pick(Uri contact, int resultCode) {
        choose(R.id.c_menu_contact);
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(1, picker.requestCode);
        // The data URI is delivered to the activity as the result of the picker.
        shadowOf(activity).receiveResult(picker.intent, resultCode, new Intent().setData(contact));
        Host.settle();
    }

    /** Drags a contact; returns the stored keys in order. */
    private String move(int from, int to) {
        // Calling the adapter's callback stands for a finished drag from position from to position
        // to.
        activity.contactAdapter.onItemMoved(from, to);
        Host.settle();
        // The regex strips each "@order", and a minus sign is allowed so that negative orders are
        // stripped too. With single-letter keys the joined result reads like "adbc".
        return String.join("", stored()).replaceAll("@-?\\d+", "");
    }

    private ContactSettingsDialog tapContact(int position) {
        RecyclerView list = laidOut((RecyclerView) activity.findViewById(R.id.recycle_view));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Pending transactions are run so that the dialog fragment is attached and can be found by
        // its tag.
        activity.getFragmentManager().executePendingTransactions();
        return (ContactSettingsDialog) activity.getFragmentManager().findFragmentByTag("contact_dialog");
    }

    private static RecyclerView options(ContactSettingsDialog dialog) {
        return laidOut((RecyclerView) dialog.getView().findViewById(R.id.contact_settings_recycler));
    }

    private static CheckedTextView option(RecyclerView options, int position) {
        return (CheckedTextView) options.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The list is laid out at a fixed size so that its view holders exist for
     * findViewHolderForAdapterPosition.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private List<String> shownNames() {
        RecyclerView list = laidOut((RecyclerView) activity.findViewById(R.id.recycle_view));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            names.add(((TextView) item.findViewById(R.id.contact_name)).getText().toString());
        }
        return names;
    }

    /** A value (an SQL expression) of each of the widget's rows, in contacts_order. */
    private List<String> rows(String value) {
        List<String> rows = new ArrayList<>();
        // value is used as the projection, so SQL expressions such as the concatenations in stored
        // are evaluated for each row.
        try (Cursor c = resolver.query(ContactsDataContract.CONTENT_URI, new String[]{value}, "appwidget_id=?",
                new String[]{String.valueOf(widgetId)}, "contacts_order")) {
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
        }
        return rows;
    }

    /** Lookup key and order of each row, as "key@order". */
    private List<String> stored() {
        return rows("lookup_uri || '@' || contacts_order").stream()
                .map(row -> row.replaceAll(".*/lookup/(.*)/\\d+", "$1")).toList();
    }

    private void group(String title, int autoAdd, long... members) {
        ContentValues values = new ContentValues();
        values.put("account_name", "me@example.com");
        values.put("account_type", "com.google");
        values.put("title", title);
        values.put("auto_add", autoAdd);
        // The last path segment of the returned URI is the new group's id, which each membership
        // data row then refers to.
        String id = resolver.insert(ContactsContract.Groups.CONTENT_URI, values).getLastPathSegment();
        for (long member : members) {
            Host.addData(resolver, member, GroupMembership.CONTENT_ITEM_TYPE, id, 0);
        }
    }

    private String phoneDataId(String number) {
        // data1 holds the number in phone data rows, and the returned _id is what the phone_number
        // column is expected to contain.
        try (Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{"_id"}, "data1=?",
                new String[]{number}, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
