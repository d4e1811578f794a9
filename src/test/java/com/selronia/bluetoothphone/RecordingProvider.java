/*
 * Tests read uris and rows, which are package-private and grow in step: rows.get(i) was inserted
 * at uris.get(i). Update and delete change nothing and return 0, and getType returns null.
 */
package com.selronia.bluetoothphone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** The system contacts or call log for a test: keeps each inserted row, answers queries empty. */
public class RecordingProvider extends ContentProvider {
    final List<Uri> uris = new ArrayList<Uri>();
    final List<ContentValues> rows = new ArrayList<ContentValues>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        uris.add(uri);
        rows.add(values);
        // The id is the number of inserts so far across all URIs, so ids run 1, 2, 3 and so on.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return new MatrixCursor(new String[] { "_id" });
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
