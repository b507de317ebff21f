package tma.contactswidgetplus.ui;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import tma.contactswidgetplus.R;
import tma.contactswidgetplus.appwidget.BaseWidgetProvider;
import tma.contactswidgetplus.appwidget.WidgetProvider;

/**
 * Asks for the permissions a widget lacks. With "tma.contactswidgetplus.PERMISSION" 0 the widget
 * is redrawn once contacts can be read; with 1 the tapped quick action is carried out by the
 * provider once granted. A call needs CALL_PHONE as well.
 */
public class PermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getIntExtra("tma.contactswidgetplus.QUICK_ACTION", 0) == 1
                ? new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE}
                : new String[]{Manifest.permission.READ_CONTACTS};
        ActivityCompat.requestPermissions(this, permissions, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] result) {
        // An empty result array counts as a denial.
        boolean granted = result.length > 0;
        for (int permissionResult : result) {
            granted &= permissionResult == PackageManager.PERMISSION_GRANTED;
        }
        Intent intent = getIntent();
        if (!granted) {
            Toast.makeText(this, R.string.missing_required_permission, Toast.LENGTH_SHORT).show();
        } else if (intent.getIntExtra("tma.contactswidgetplus.PERMISSION", 0) == 0) {
            BaseWidgetProvider.updateWidget(getApplicationContext(),
                    intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID),
                    AppWidgetManager.getInstance(this), intent.getIntExtra("tma.contactswidgetplus.PROVIDER", 1));
        } else {
            sendBroadcast(new Intent(this, WidgetProvider.class)
                    .setAction("tma.contactswidgetplus.CONTACT_CLICK").putExtras(intent));
        }
        finish();
    }
}
