/*
 * Edits the contact list and theme row of one home-screen widget. onCreate reads the widget id,
 * maps it to a provider index that picks a list or grid layout, and builds the ContactAdapter with
 * a drag and swipe helper. On a configure launch it stores a theme row copied from the default
 * theme; otherwise it loads the widget's stored contacts once READ_CONTACTS is granted. Contacts
 * are added from the popup menu through runPendingAction: the system picker, starred contacts, or
 * a group chosen from loader 0. Loader 1 reads the theme row and applies it to the adapter.
 * Permission request codes 0 to 3 tell onRequestPermissionsResult which step to resume, and
 * onPause pushes the changes to the matching widget provider.
 */
package tma.contactswidgetplus.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import tma.contactswidgetplus.Projections;
import tma.contactswidgetplus.R;
import tma.contactswidgetplus.WidgetUtils;
import tma.contactswidgetplus.appwidget.WidgetProvider;
import tma.contactswidgetplus.appwidget.WidgetProviderFive;
import tma.contactswidgetplus.appwidget.WidgetProviderFour;
import tma.contactswidgetplus.appwidget.WidgetProviderStack;
import tma.contactswidgetplus.appwidget.WidgetProviderThree;
import tma.contactswidgetplus.appwidget.WidgetProviderTwo;
import tma.contactswidgetplus.model.ContactEntry;
import tma.contactswidgetplus.model.WidgetTheme;
import tma.contactswidgetplus.provider.ContactsDataContract;
import tma.contactswidgetplus.provider.ThemeContract;
import tma.contactswidgetplus.query.CompletionListener;
import tma.contactswidgetplus.query.GroupsCursorLoader;
import tma.contactswidgetplus.query.InsertContactsTask;
import tma.contactswidgetplus.query.LoadWidgetContactsTask;
import tma.contactswidgetplus.query.QueryHandler;
import tma.contactswidgetplus.query.WidgetContactsListener;

public class WidgetConfigurationActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks,
        CompletionListener, WidgetContactsListener, ContactClickListener, ContactSettingListener {
    /**
     * True while a READ_CONTACTS request from requestPermissionIfNeeded is outstanding. It is kept
     * across recreation, for example a rotation while the permission dialog is open, so onCreate
     * does not ask a second time.
     */
    private boolean permissionRequested;
    /**
     * Provider index from WidgetUtils. Values 0 and 1 use a one-column list; any other value is
     * used as the grid column count and the image-size divisor, and it selects the provider in
     * updateWidgetProvider.
     */
    private int widgetType = 0;
    private int screenWidth;
    ContactAdapter contactAdapter;
    /**
     * Replaced in onCreate by the intent extra, which falls back to INVALID_APPWIDGET_ID when
     * absent.
     */
    int widgetId = 0;
    /**
     * Menu item id chosen in the popup, kept so the action can run after a later permission grant.
     */
    int pendingMenuItemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            permissionRequested = savedInstanceState.getBoolean("perm_state");
        }

        setContentView(R.layout.activity_widget_configuration);
        Intent intent = getIntent();
        if (intent != null) {
            widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Must be known before setupViews, which chooses the layout manager and adapter sizes from
        // it.
        widgetType = WidgetUtils.widgetProviderIndex(this, widgetId);

        setupViews();

        setupFab();

        if (intent != null && AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(intent.getAction())) {
            // The result is set to cancelled first, so leaving without finishWithResult reports
            // the configuration as cancelled to the widget host.
            setResult(RESULT_CANCELED, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
            saveWidgetSettings();
        } else if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID && !permissionRequested &&
                requestPermissionIfNeeded(3)) {
            loadWidgetContacts();
        }

        // Runs on every launch; loader 1 queries this widget's theme row and onLoadFinished
        // applies it to the adapter.
        getLoaderManager().initLoader(1, null, this);
    }

    private void loadWidgetContacts() {
        LoadWidgetContactsTask contactsTask = new LoadWidgetContactsTask(getContentResolver(), this, widgetId);
        contactsTask.execute();
    }

    private void saveWidgetSettings() {
        // Each value from the default theme preferences is copied into a new theme row keyed by
        // the widget id.
        SharedPreferences defaultPrefs = getSharedPreferences("tma.contactswidgetplus.DEFAULT_THEME", MODE_PRIVATE);

        WidgetTheme settings = new WidgetTheme(defaultPrefs, this);

        ContentValues values = new ContentValues();
        values.put("name_visibility", settings.isNameVisible());
        values.put("font_size", settings.getFontSize());
        values.put("text_color", settings.getTextColor());
        values.put("text_back_color", settings.getTextBackColor());
        values.put("image_form", settings.getImageForm());
        values.put("frame", settings.isFrameVisible());
        values.put("frame_color", settings.getFrameColor());
        values.put("def_line_color", settings.getDefLineColor());
        values.put("def_back_color", settings.getDefBackColor());
        values.put("settings", settings.isSettingsVisible());
        values.put("settings_icon_color", settings.isSettingsIconColor());
        values.put("quick_icon_vis", settings.isQuickIconHidden());
        values.put("appwidget_id", widgetId);
        // Image resolution by layout: the stack widget (type 0) gets half the screen width capped
        // at 720, type 5 gets a fifth and every other type a quarter. With a width of 1080 that is
        // 540, 216 or 270.
        values.put("res", widgetType == 0 ? Math.min(screenWidth / 2, 720)
                : (widgetType == 5 ? screenWidth / 5 : screenWidth / 4));
        values.put("provider", widgetType);
        QueryHandler queryHandler = new QueryHandler(getContentResolver());
        // The insert runs asynchronously through QueryHandler with token -1 and no cookie, so
        // nothing waits for its completion.
        queryHandler.startInsert(-1, null, ThemeContract.CONTENT_URI, values);
    }

    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_done_white_24dp);
        toolbar.setNavigationOnClickListener(new ToolbarNavigationListener(this));

        RecyclerView contactsList = (RecyclerView) findViewById(R.id.recycle_view);
        View emptyView = findViewById(R.id.empty_view);
        DragSwipeCallback callback;
        // List layouts pass the screen width as columnSize, so each item is padded by a third of
        // it, and use an image size of a third of the width capped at 720 (1080 gives 360). Type 0
        // goes through this branch, which keeps the grid branch from dividing by zero.
        if (widgetType == 1 || widgetType == 0) {
            contactAdapter = new ContactAdapter(this, this, screenWidth, contactsList, emptyView,
                    Math.min(720, screenWidth / 3));
            callback = new DragSwipeCallback(contactAdapter, false);
            contactsList.setLayoutManager(new LinearLayoutManager(this));
        } else {
            // Grid layouts use widgetType columns, no extra padding, and an image size of the
            // width divided by the column count capped at 720, e.g. 1080 over 3 columns gives 360.
            contactAdapter = new ContactAdapter(this, this, 0, contactsList, emptyView,
                    Math.min(720, screenWidth / widgetType));
            callback = new DragSwipeCallback(contactAdapter, true);
            contactsList.setLayoutManager(new GridLayoutManager(this, widgetType));
        }
        contactsList.setHasFixedSize(true);
        contactsList.setAdapter(contactAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(contactsList);
        contactAdapter.notifyDataSetChanged();
    }

    final void finishWithResult() {
        // The OK result with the widget id is what lets the host keep a newly configured widget.
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs whenever the activity leaves the foreground, including on finish, so edits reach
        // the widget without a separate save step.
        updateWidgetProvider();
    }

    private void updateWidgetProvider() {
        Context context = getApplicationContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Each known provider index calls its own provider's static updateWidget; any other value
        // leaves the widget untouched.
        switch (widgetType) {
            case 1:
                WidgetProvider.updateWidget(context, widgetId, manager, widgetType);
                break;
            case 2:
                WidgetProviderTwo.updateWidget(context, widgetId, manager, widgetType);
                break;
            case 3:
                WidgetProviderThree.updateWidget(context, widgetId, manager, widgetType);
                break;
            case 4:
                WidgetProviderFour.updateWidget(context, widgetId, manager, widgetType);
                break;
            case 5:
                WidgetProviderFive.updateWidget(context, widgetId, manager, widgetType);
                break;
            case 0:
                WidgetProviderStack.updateWidget(context, widgetId, manager, widgetType);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("perm_state", permissionRequested);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.widget_configuration_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The theme editor opens for this widget's id; its changes come back through loader 1.
        if (item.getItemId() == R.id.menu_theme) {
            Intent intent = new Intent(this, ThemeManager.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            startActivity(intent);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void setupFab() {
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new FabClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the contact picker started in runPendingAction; cancelled picks and
        // missing data are ignored.
        if (resultCode == RESULT_OK && requestCode == 1 && data != null) {
            handlePickedContact(data);
        }
    }

    private void handlePickedContact(Intent data) {
        // The entry's order key is taken before any query, so it lands after the current last
        // item.
        ContactEntry entry = new ContactEntry();
        entry.setLookupUri(data.getData());
        entry.setContactsOrder(contactAdapter.getNextOrder());
        Cursor cursor = getContentResolver().
                query(entry.getLookupUri(), Projections.contactProjection, null, null, null);
        // A null cursor or an empty result adds nothing. The cursor is closed in finally even if
        // the insert below throws.
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                // Column indexes used here: 0 display name, 1 photo URI, 2 lookup key, 3 contact
                // id.
                entry.setDisplayName(cursor.getString(0));

                entry.setLookupKey(cursor.getString(2));

                // A missing photo stays null, so bindContact shows the name and the placeholder
                // instead.
                entry.setPhotoUri(cursor.isNull(1) ? null : Uri.parse(cursor.getString(1)));

                entry.setContactUri(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(cursor.getLong(3))));
                // The row is inserted synchronously, and the id parsed from the returned URI lets
                // later moves and deletes target it.
                Uri contactUri = getContentResolver().insert(ContactsDataContract.CONTENT_URI, entry.toContentValues(widgetId));
                long id = ContentUris.parseId(contactUri);
                entry.setId(id);
                contactAdapter.addContact(entry);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns true when READ_CONTACTS is already granted. Otherwise it marks a request as pending,
     * asks with the given code and returns false, and the caller's step resumes in
     * onRequestPermissionsResult.
     */
    final boolean requestPermissionIfNeeded(int requestCode) {
        boolean permAvailable = true;
        String contactPerm = Manifest.permission.READ_CONTACTS;
        int result = ContextCompat.checkSelfPermission(this, contactPerm);
        if (result != PackageManager.PERMISSION_GRANTED) {
            permissionRequested = true;
            ActivityCompat.requestPermissions(this, new String[]{contactPerm}, requestCode);
            permAvailable = false;
        }
        return permAvailable;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] result) {
        // Any answer ends the pending request, so a later onCreate may ask again.
        permissionRequested = false;
        // 0: call permission, 1-3: contacts permission for the initial check, a menu action or the widget contacts
        switch (requestCode) {
            case 0:
                // An empty result array counts as a denial, just like an explicit refusal.
                if (result.length <= 0 || result[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.missing_required_permission, Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
            case 2:
            case 3:
                // Without READ_CONTACTS the activity closes. After a grant, code 2 runs the stored
                // menu action, code 3 loads the stored contacts and code 1 does nothing more.
                if (result.length <= 0 || result[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.missing_required_permission, Toast.LENGTH_SHORT).show();
                    finish();
                } else if (requestCode == 2) {
                    runPendingAction();
                } else if (requestCode == 3) {
                    loadWidgetContacts();
                }
                break;
        }
    }

    public ContactEntry getContactEntry(int position) {
        return contactAdapter.getContact(position);
    }

    final void runPendingAction() {
        // The picker result returns through onActivityResult with request code 1. The favorites
        // query keeps contacts whose starred column is 1. The group choice starts loader 0, whose
        // result opens the group dialog. Unknown ids do nothing.
        switch (pendingMenuItemId) {
            case R.id.c_menu_contact:
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                try {
                    startActivityForResult(intent, 1);
                } catch (ActivityNotFoundException e) {
                    // Without an app that handles the pick intent, a toast is shown and no contact
                    // is added.
                    Toast.makeText(this, R.string.missing_app, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            case R.id.c_menu_favorites:
                InsertContactsTask contactsTask = new InsertContactsTask(this, widgetId, getContentResolver(),
                        ContactsContract.Contacts.CONTENT_URI, Projections.contactProjection, "starred=?",
                        new String[]{"1"}, contactAdapter.getNextOrder());
                contactsTask.execute();
                break;
            case R.id.c_menu_group:
                getLoaderManager().initLoader(0, null, this);
                break;
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        // Ids other than 0 and 1 return null.
        switch (id) {
            case 0:
                loader = new GroupsCursorLoader(this);
                break;
            case 1:
                String selection = "appwidget_id=?";
                String[] selectionArgs = new String[]{String.valueOf(widgetId)};
                // Selects only the theme row whose appwidget_id matches this widget.
                loader = new CursorLoader(this, ThemeContract.CONTENT_URI, Projections.settingsProjection,
                        selection, selectionArgs, null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showLoadResult(loader, (Cursor) data);
    }

    public void showLoadResult(Loader loader, Cursor cursor) {
        switch (loader.getId()) {
            case 0:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // A null or empty group cursor shows a message instead. Loader 0 is then destroyed
                // right away, so choosing the group action again queries anew.
                if (cursor != null && cursor.getCount() > 0) {
                    ListView listView = new ListView(this);
                    GroupPickerAdapter adapter = new GroupPickerAdapter(getApplicationContext(),
                        cursor, false);
                    listView.setAdapter(adapter);
                    builder.setView(listView);
                    AlertDialog dialog = builder.create();
                    // The click listener shares the dialog's cursor so it can read the group id of
                    // the clicked row.
                    GroupItemClickListener itemListener = new GroupItemClickListener(this, cursor, dialog);
                    listView.setOnItemClickListener(itemListener);
                    dialog.show();
                } else {
                    builder.setMessage(getResources().getString(R.string.group_empty_text));
                    builder.create().show();
                    getLoaderManager().destroyLoader(0);
                }
                break;
            case 1:
                // Only the first matching row is used; with no row, the adapter keeps its current
                // theme.
                if (cursor != null && cursor.moveToFirst()) {
                    WidgetTheme themeData = new WidgetTheme(cursor);
                    contactAdapter.updateSettings(themeData);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    final Uri getContactDataUri() {
        // Limits data queries to the default contacts directory through the directory query
        // parameter; GroupItemClickListener uses it for membership lookups.
        return ContactsContract.Data.CONTENT_URI.buildUpon().appendQueryParameter(
                ContactsContract.DIRECTORY_PARAM_KEY, String.valueOf(ContactsContract.Directory.DEFAULT)).build();
    }

    @Override
    public void onContactClicked(int position) {
        // The dialog gets the item position and widget id; edits report back through
        // onSettingsSaved or onItemDeleted.
        ContactSettingsDialog dialog = ContactSettingsDialog.newInstance(position, widgetId);
        dialog.show(getFragmentManager().beginTransaction(), "contact_dialog");
    }

    @Override
    public void onWidgetContactsLoaded(ArrayList contactsList) {
        // The loaded list replaces the adapter's list as a whole and refreshes the empty view.
        contactAdapter.setContacts(contactsList);
    }

    @Override
    public void onItemDeleted(int position) {
        // Removes the item at once and deletes its stored row asynchronously.
        contactAdapter.removeContact(position);
    }

    @Override
    public void onPermissionDenied() {
        // Uses request code 1, so a denial here finishes the activity.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
    }

    @Override
    public void onPermissionRequested() {
        // Uses request code 0, so a denial only shows a toast.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 0);
    }

    @Override
    public void onSettingsSaved() {
        // Rebinds every item so a changed contact setting appears immediately.
        contactAdapter.notifyDataSetChanged();
    }

    @Override
    public void onContactsInserted() {
        // InsertContactsTask writes its rows outside the adapter, so the whole list is reloaded
        // from storage to pick them up with their ids.
        loadWidgetContacts();
    }
}
