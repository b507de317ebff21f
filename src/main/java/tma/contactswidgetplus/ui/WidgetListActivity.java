package tma.contactswidgetplus.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;

import tma.contactswidgetplus.R;
import tma.contactswidgetplus.WidgetUtils;
import tma.contactswidgetplus.query.ContactsLoadListener;
import tma.contactswidgetplus.query.LoadContactsTask;

/**
 * The launcher: lists the configured widgets, each with its first contact. With none configured
 * its button opens the default theme, which new widgets get.
 */
public class WidgetListActivity extends AppCompatActivity implements ContactsLoadListener {

    private WidgetListAdapter adapter;
    /**
     * Set when contacts permission is granted here, so the widgets that could not read contacts
     * are redrawn once the list has loaded.
     */
    private boolean widgetsNeedRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_list);
        RecyclerView list = (RecyclerView) findViewById(R.id.widget_list);
        adapter = new WidgetListAdapter(this, list, (Button) findViewById(R.id.empty_view));
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new ItemSpacingDecoration(this, R.dimen.item_spacing));
        list.setAdapter(adapter);
        adapter.updateEmptyState();
        if (!WidgetUtils.hasContactsPermission(this)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (WidgetUtils.hasContactsPermission(this)) {
            new LoadContactsTask(getContentResolver(), this).execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] result) {
        if (result.length <= 0 || result[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, R.string.missing_required_permission, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // onResume, which follows the answer, loads the list.
            widgetsNeedRefresh = true;
        }
    }

    @Override
    public void onContactsLoaded(ArrayList list) {
        adapter.setItems(list);
        if (widgetsNeedRefresh) {
            widgetsNeedRefresh = false;
            adapter.refreshAllWidgets();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.widget_configuration_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_theme) {
            openDefaultTheme(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Click handler of the empty view's button, set in the layout. ThemeManager without a widget id
     * edits the default theme.
     */
    public void openDefaultTheme(View view) {
        startActivity(new Intent(this, ThemeManager.class));
    }
}
