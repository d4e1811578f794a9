/*
 * Serves a SQLite database through a content provider, routing each URI to a table held by
 * BluetoothSQLiteOpenHelper. The devices path maps to one fixed table. contacts/<segment> and
 * call_logs/<segment> map to a table named by the table prefix followed by that segment, so each
 * segment gets its own table. insert and update create that table on first use, while query and
 * delete leave a missing table alone and return null or 0. A successful insert notifies observers
 * on the new row's URI.
 */
package com.selronia.bluetoothphone.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class BluetoothProvider extends ContentProvider {
    private static final String TAG     = "BluetoothProvider";
    private static final int DEVICES    = 1;
    private static final int CONTACTS   = 2;
    private static final int CALL_LOG   = 3;
    
    /**
     * Static and filled in onCreate, so matching works only once the provider has been created.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private BluetoothSQLiteOpenHelper bluetoothSQLiteOpenHelper;
    
    @Override
    public boolean onCreate() {
        Log.i(TAG, "onCreate");

        // The helper opens the database file on its first read or write, and that first open runs
        // its onCreate for a new file.
        bluetoothSQLiteOpenHelper = new BluetoothSQLiteOpenHelper(getContext(), "bluetooth.db3", null, 1);

        uriMatcher.addURI(BluetoothSettings.AUTHORITY, "devices", DEVICES);
        // The * matches exactly one segment, so CONTACTS_URI alone, with no segment, matches
        // nothing; a segment must follow contacts/ or call_logs/.
        uriMatcher.addURI(BluetoothSettings.AUTHORITY, "contacts/*", CONTACTS);
        uriMatcher.addURI(BluetoothSettings.AUTHORITY, "call_logs/*", CALL_LOG);
        
        return false;
    }

    @Override
    public String getType(Uri uri) {
        Log.i(TAG, "getType");
        String prefix = null;
        
        switch(uriMatcher.match(uri)) {
        case DEVICES:
            prefix = BluetoothSettings.TBL_DEVICES;
            break;
        case CONTACTS:
            prefix = BluetoothSettings.TBL_CONTACTS;
            break;
        case CALL_LOG:
            prefix = BluetoothSettings.TBL_CALL_LOGS;
            break;
        default:
            break;
        }

        // The table name is the subtype of a directory type, e.g.
        // vnd.android.cursor.dir/vnd.com.selronia.bluetoothphone.devices.
        return prefix == null ? null : "vnd.android.cursor.dir/vnd." + BluetoothSettings.AUTHORITY + "." + prefix;
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // For contacts and call_logs this segment picks the table; for devices it is not used.
        String path = uri.getLastPathSegment();
        Cursor cursor = null;
        
        switch(uriMatcher.match(uri)) {
        case DEVICES:
            // The helper returns null for a missing table, or a cursor already moved to its first
            // row.
            cursor = bluetoothSQLiteOpenHelper.query(BluetoothSettings.TBL_DEVICES, projection, selection, selectionArgs, sortOrder);
            break;
        case CONTACTS:
            cursor = bluetoothSQLiteOpenHelper.query(BluetoothSettings.TBL_CONTACTS + path, projection, selection, selectionArgs, sortOrder);
            break;
        case CALL_LOG:
            cursor = bluetoothSQLiteOpenHelper.query(BluetoothSettings.TBL_CALL_LOGS + path, projection, selection, selectionArgs, sortOrder);
            break;
        default:
            break;
        }
        
        if(null == cursor)
            Log.i(TAG, "query: " + uri.getPath() + " cursor = " + cursor);
        
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri insertUri;
        String path = uri.getLastPathSegment();
        long rowId;

        switch(uriMatcher.match(uri)) {
        case DEVICES:
            rowId = bluetoothSQLiteOpenHelper.insert(BluetoothSettings.TBL_DEVICES, values);
            // The helper returns 0 for a missing table, and SQLiteDatabase.insert returns -1 on
            // failure. Both end in a null result with no notification.
            if (rowId > 0) {
                // Appends the row id, so id 7 gives .../devices/7.
                insertUri = ContentUris.withAppendedId(uri, rowId);
                getContext().getContentResolver().notifyChange(insertUri, null);
                 
                return insertUri;
            }
            break;
        case CONTACTS:
            // Creates the table for the segment if it is absent, so the first insert for a new
            // segment succeeds.
            rowId = bluetoothSQLiteOpenHelper.insert(bluetoothSQLiteOpenHelper.getOrCreateContactsTable(path), values);
            if (rowId > 0) {
                insertUri = ContentUris.withAppendedId(uri, rowId);
                getContext().getContentResolver().notifyChange(insertUri, null);
                 
                return insertUri;
            }
            break;
        case CALL_LOG:
            rowId = bluetoothSQLiteOpenHelper.insert(bluetoothSQLiteOpenHelper.getOrCreateCallLogTable(path), values);
            if (rowId > 0) {
                insertUri = ContentUris.withAppendedId(uri, rowId);
                getContext().getContentResolver().notifyChange(insertUri, null);
                 
                return insertUri;
            }
            break;
        default:
            break;
        }

        return null;
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String path = uri.getLastPathSegment();
        int ret = 0;

        switch(uriMatcher.match(uri)) {
        case DEVICES:
            ret = bluetoothSQLiteOpenHelper.delete(BluetoothSettings.TBL_DEVICES, selection, selectionArgs);
            break;
        case CONTACTS:
            // Delete never creates a table, so an unknown segment deletes nothing and returns 0.
            ret = bluetoothSQLiteOpenHelper.delete(BluetoothSettings.TBL_CONTACTS + path, selection, selectionArgs);
            break;
        case CALL_LOG:
            ret = bluetoothSQLiteOpenHelper.delete(BluetoothSettings.TBL_CALL_LOGS + path, selection, selectionArgs);
            break;
        default:
            break;
        }

        Log.i(TAG, "delete: " + uri.getPath() + " ret = " + ret);

        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        String path = uri.getLastPathSegment();
        int ret = 0;

        switch(uriMatcher.match(uri)) {
        case DEVICES:
            ret = bluetoothSQLiteOpenHelper.update(BluetoothSettings.TBL_DEVICES, values, selection, selectionArgs);
            break;
        case CONTACTS:
            // Unlike delete, update first creates a missing table, which then has no rows to
            // change, so the result is 0.
            ret = bluetoothSQLiteOpenHelper.update(bluetoothSQLiteOpenHelper.getOrCreateContactsTable(path), values, selection, selectionArgs);
            break;
        case CALL_LOG:
            ret = bluetoothSQLiteOpenHelper.update(bluetoothSQLiteOpenHelper.getOrCreateCallLogTable(path), values, selection, selectionArgs);
            break;
        default:
            break;
        }

        return ret;
    }
}
