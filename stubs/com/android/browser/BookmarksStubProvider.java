/*
 * Stand-in for the phone's browser: a ContentProvider for authority browser over one in-memory
 * SQLite table of bookmarks (title, url, bookmark), which the start and the tests fill. A query of
 * Browser.BOOKMARKS_URI runs its projection, selection and sort order as SQL on that table.
 */
package com.android.browser;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class BookmarksStubProvider extends ContentProvider {
    public static final String AUTHORITY = "browser";

    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " title TEXT, url TEXT, bookmark INTEGER DEFAULT 1)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // The uri is ignored, so any URI of this authority reads the bookmarks table, unlike the
        // browser's own provider, which matches the path and refuses unknown ones.
        return mDatabase.query("bookmarks", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDatabase.insert("bookmarks", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDatabase.delete("bookmarks", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDatabase.update("bookmarks", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public void shutdown() {
        mDatabase.close();
    }
}
