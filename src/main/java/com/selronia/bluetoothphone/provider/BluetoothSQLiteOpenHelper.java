/*
 * Owns the SQLite database behind the provider. The devices table is created with the database;
 * contacts and call-log tables are created per name on demand. insert, query, delete and update
 * each first look the table up in sqlite_master; when it is absent they do nothing and return 0 or
 * null. Table names are double-quoted before use in SQL, so names holding characters such as ':'
 * can be used.
 */
package com.selronia.bluetoothphone.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BluetoothSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = "BluetoothSQLiteOpenHelper";

    /**
     * Schema of the one fixed table: an autoincrementing _id, a required address, and optional
     * cod, alias and name text.
     */
    private static final String CREATE_TBL_DEVICES =
        "create table " + BluetoothSettings.TBL_DEVICES +
            "(" + BluetoothSettings.DEVICE_ID + " integer primary key autoincrement," +
                  BluetoothSettings.DEVICE_ADDRESS + " text not null," +
                  BluetoothSettings.DEVICE_COD + " text," +
                  BluetoothSettings.DEVICE_ALIAS + " text," +
                  BluetoothSettings.DEVICE_NAME + " text" +
                  ");";

    public BluetoothSQLiteOpenHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * SQLiteOpenHelper calls this only when the database file is first created, so only the
     * devices table exists at first.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TBL_DEVICES);
    }

    /**
     * Only logs the change; no tables are altered between versions.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "Version " + oldVersion + " => Version " + newVersion);
    }

    public long insert(String table, ContentValues values) {
        // Returns 0 when the table is missing, and otherwise the row id, or -1 from
        // SQLiteDatabase.insert on failure.
        return existTable(table) ? getWritableDatabase().insert(quoteIdentifier(table), null, values) : 0;
    }

    public Cursor query(String table,String[] columns,
            String selection,String[] selectionArgs,
            String orderBy) {
        Cursor cursor = null;

        if(existTable(table)) {
            SQLiteDatabase db = getWritableDatabase();
            cursor = db.query(quoteIdentifier(table), columns, selection, selectionArgs, null, null, orderBy);
            // The cursor is returned at its first row, or at no row when the result is empty. The
            // caller must close it.
            cursor.moveToFirst();
        }

        return cursor;
    }

    public int delete(String table, String whereClause,String[] whereArgs) {
        int ret = 0;

        if(existTable(table)) {
            SQLiteDatabase db = getWritableDatabase();
            ret = db.delete(quoteIdentifier(table), whereClause, whereArgs);
        }

        return ret;
    }

    public int update(String table, ContentValues values,
            String whereClause,String[] whereArgs) {
        int ret = 0;

        if(existTable(table)) {
            SQLiteDatabase db = getWritableDatabase();
            ret = db.update(quoteIdentifier(table), values, whereClause, whereArgs);
        }

        return ret;
    }

    private static String quoteIdentifier(String name) {
        // Wraps the name in double quotes and doubles any quote inside, so ab"c becomes "ab""c"
        // and SQLite reads it as one identifier.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private boolean existTable(String table) {
        SQLiteDatabase db = getReadableDatabase();
        boolean ret = false;

        // The name is passed unquoted as a bound argument, because sqlite_master stores names
        // without the quotes used when the table was created.
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?;", new String[] { table });
        if(null != cursor) {
            if(cursor.getCount() > 0)
                ret = true;
            cursor.close();
        }

        if(!ret)
            Log.i(TAG, "Table " + table + " is NOT exist");

        return ret;
    }

    private void createContactsTable(String table) {
        SQLiteDatabase db = getWritableDatabase();
        // Columns tel0 to tel9 come from appending a digit to CONTACT_TEL_PREFIX. tel0 is NOT
        // NULL, so an insert without it fails.
        String tbl_contacts = "create table " + quoteIdentifier(table) +
            "(" + BluetoothSettings.CONTACT_ID + " integer primary key autoincrement," +
                  BluetoothSettings.CONTACT_NAME + " text not null," +
                  BluetoothSettings.CONTACT_NICK + " text," +
                  BluetoothSettings.CONTACT_TEL_NUM + " text," +
                  BluetoothSettings.CONTACT_TEL_PREFIX + "0" + " text not null," +
                  BluetoothSettings.CONTACT_TEL_PREFIX + "1" + " text," +
                  BluetoothSettings.CONTACT_TEL_PREFIX + "2" + " text," +
                  BluetoothSettings.CONTACT_TEL_PREFIX + "3" + " text," +
                  BluetoothSettings.CONTACT_TEL_PREFIX + "4" + " text," +
                  BluetoothSettings.CONTACT_TEL_PREFIX + "5" + " text," +
                  BluetoothSettings.CONTACT_TEL_PREFIX + "6" + " text," +
                  BluetoothSettings.CONTACT_TEL_PREFIX + "7" + " text," +
                  BluetoothSettings.CONTACT_TEL_PREFIX + "8" + " text," +
                  BluetoothSettings.CONTACT_TEL_PREFIX + "9" + " text," +
                  "_end text" +
            ");";
        db.execSQL(tbl_contacts);
    }

    /**
     * Synchronized so that the existence check and the create happen together for callers sharing
     * this helper. Otherwise two callers could both find the table missing, and the second create
     * would throw. Returns the table name; for example, contacts plus AB gives contactsAB.
     */
    public synchronized String getOrCreateContactsTable(String bt_address) {
        String table = BluetoothSettings.TBL_CONTACTS + bt_address;
        if(existTable(table)) {
        } else {
            createContactsTable(table);
        }
        return table;
    }

    private void createCallLogTable(String table) {
        SQLiteDatabase db = getWritableDatabase();
        // time and type are NOT NULL, so an insert lacking either one fails.
        String tbl_call_logs = "create table " + quoteIdentifier(table) +
            "(" + BluetoothSettings.CALL_LOG_ID + " integer primary key autoincrement," +
                  BluetoothSettings.CALL_LOG_NAME + " text," +
                  BluetoothSettings.CALL_LOG_TEL + " text," +
                  BluetoothSettings.CALL_LOG_TIME + " text not null," +
                  BluetoothSettings.CALL_LOG_TYPE + " text not null," +
                  "_end text" +
            ");";
        db.execSQL(tbl_call_logs);
    }

    public synchronized String getOrCreateCallLogTable(String bt_address) {
        String table = BluetoothSettings.TBL_CALL_LOGS + bt_address;
        if(existTable(table)) {
        } else {
            createCallLogTable(table);
        }
        return table;
    }
}
