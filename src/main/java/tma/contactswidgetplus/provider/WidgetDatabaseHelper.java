/*
 * Creates and versions the SQLite file behind the provider. SQLiteOpenHelper calls onCreate when
 * the file is first created and onUpgrade when the stored version is lower than DATABASE_VERSION.
 * onUpgrade drops both tables and rebuilds them empty.
 */
package tma.contactswidgetplus.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@SuppressWarnings("WeakerAccess")
class WidgetDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "contacts_widget_pro.db";

    /** Increment when DB structure is changing */
    private static final int DATABASE_VERSION = 1;

    public WidgetDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //noinspection StringBufferReplaceableByString
        StringBuilder sb = new StringBuilder();

        // Every theme column except the id is NOT NULL with no default. An insert missing any of
        // them fails, db.insert returns -1, and the provider throws SQLException.
        sb.append("CREATE TABLE ").append(ThemeContract.TABLE_NAME).append(" (");
        sb.append(ThemeContract._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(ThemeContract.APPWIDGET_ID).append(" INTEGER NOT NULL, ");
        sb.append(ThemeContract.PROVIDER).append(" INTEGER NOT NULL, ");
        sb.append(ThemeContract.RES).append(" INTEGER NOT NULL, ");
        sb.append(ThemeContract.FONT_SIZE).append(" INTEGER NOT NULL, ");
        sb.append(ThemeContract.NAME_VISIBILITY).append(" INTEGER NOT NULL, ");
        sb.append(ThemeContract.FRAME).append(" INTEGER NOT NULL, ");
        sb.append(ThemeContract.FRAME_COLOR).append(" INTEGER NOT NULL, ");
        sb.append(ThemeContract.DEF_LINE_COLOR).append(" INTEGER NOT NULL, ");
        sb.append(ThemeContract.DEF_BACK_COLOR).append(" INTEGER NOT NULL, ");
        sb.append(ThemeContract.TEXT_COLOR).append(" INTEGER NOT NULL, ");
        sb.append(ThemeContract.TEXT_BACK_COLOR).append(" INTEGER NOT NULL, ");
        sb.append(ThemeContract.QUICK_ICON_VIS).append(" INTEGER NOT NULL, ");
        sb.append(ThemeContract.SETTINGS).append(" INTEGER NOT NULL, ");
        sb.append(ThemeContract.SETTINGS_ICON_COLOR).append(" INTEGER NOT NULL, ");
        sb.append(ThemeContract.IMAGE_FORM).append(" INTEGER NOT NULL ");
        sb.append(");");

        db.execSQL(sb.toString());

        sb = new StringBuilder();
        // Nickname is the only nullable column here, which matches ContactEntry writing NULL for
        // blank nicknames. AUTOINCREMENT keeps ids rising and never reuses deleted ones.
        sb.append("CREATE TABLE ").append(ContactsDataContract.TABLE_NAME).append(" (");
        sb.append(ContactsDataContract._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(ContactsDataContract.LOOKUP_URI).append(" TEXT NOT NULL, ");
        sb.append(ContactsDataContract.APPWIDGET_ID).append(" INTEGER NOT NULL, ");
        sb.append(ContactsDataContract.NICKNAME).append(" TEXT, ");
        // The split produces "NOT  NULL" with two spaces, which SQLite parses the same as NOT
        // NULL.
        sb.append(ContactsDataContract.QUICK_ACTION).append(" INTEGER NOT ");
        sb.append(" NULL, ");
        sb.append(ContactsDataContract.PHONE_NUMBER).append(" TEXT NOT NULL, ");
        sb.append(ContactsDataContract.CONTACTS_ORDER).append(" INTEGER NOT NULL ");
        sb.append(");");

        db.execSQL(sb.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the tables before recreating them, because CREATE TABLE without IF NOT EXISTS
        // would fail on existing tables.
        db.execSQL("DROP TABLE IF EXISTS " + ThemeContract.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ContactsDataContract.TABLE_NAME);
        onCreate(db);
    }
}
