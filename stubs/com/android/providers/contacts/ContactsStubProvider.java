/*
 * Stand-in for the phone's contacts app: a ContentProvider for authority com.android.contacts over
 * one in-memory SQLite table of phone and e-mail rows, which the start and the tests fill. It
 * answers the URIs the app sends, running their projections, selections and sort orders as SQL;
 * a filter path segment matches the start of a name, a number or an address.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsStubProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.contacts";
    public static final String PHONE_TYPE = "vnd.android.cursor.item/phone_v2";
    public static final String EMAIL_TYPE = "vnd.android.cursor.item/email_v2";

    private static final int DATA = 1;
    private static final int PHONES = 2;
    private static final int PHONES_FILTER = 3;
    private static final int EMAILS_FILTER = 4;
    private static final int PHONE_LOOKUP = 5;
    private static final int CONTACT = 6;

    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sMatcher.addURI(AUTHORITY, "data", DATA);
        sMatcher.addURI(AUTHORITY, "data/phones", PHONES);
        sMatcher.addURI(AUTHORITY, "data/phones/filter", PHONES_FILTER);
        sMatcher.addURI(AUTHORITY, "data/phones/filter/*", PHONES_FILTER);
        sMatcher.addURI(AUTHORITY, "data/emails/filter", EMAILS_FILTER);
        sMatcher.addURI(AUTHORITY, "data/emails/filter/*", EMAILS_FILTER);
        sMatcher.addURI(AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        sMatcher.addURI(AUTHORITY, "contacts/#", CONTACT);
    }

    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " contact_id INTEGER, display_name TEXT, mimetype TEXT, data1 TEXT, data2 INTEGER,"
                + " data3 TEXT, times_contacted INTEGER DEFAULT 0)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<String>();
        int match = sMatcher.match(uri);
        switch (match) {
        case PHONES:
        case PHONES_FILTER:
        case PHONE_LOOKUP:
            where.append("mimetype=?");
            args.add(PHONE_TYPE);
            break;
        case EMAILS_FILTER:
            where.append("mimetype=?");
            args.add(EMAIL_TYPE);
            break;
        case CONTACT:
            where.append("contact_id=?");
            args.add(uri.getLastPathSegment());
            break;
        default:
            // An unknown URI gives null here, while the real contacts provider throws for it.
            return null;
        }
        if (match == PHONES_FILTER || match == EMAILS_FILTER || match == PHONE_LOOKUP) {
            List<String> segments = uri.getPathSegments();
            // Phone lookup here is a prefix match on name or data1, unlike the real PhoneLookup,
            // which compares the whole number as a phone number.
            String filter = segments.size() > (match == PHONE_LOOKUP ? 1 : 3)
                    ? uri.getLastPathSegment() : "";
            where.append(" AND (display_name LIKE ? OR data1 LIKE ?)");
            args.add(filter + "%");
            args.add(filter + "%");
        }
        if (selection != null) {
            where.append(" AND (").append(selection).append(")");
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return mDatabase.query("data", projection, where.toString(), args.toArray(new String[0]),
                null, null, sortOrder, match == CONTACT ? "1" : null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDatabase.insert("data", null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (sMatcher.match(uri) == CONTACT) {
            return mDatabase.delete("data", "contact_id=?", new String[] {uri.getLastPathSegment()});
        }
        return mDatabase.delete("data", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDatabase.update("data", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, while the real contacts provider returns a MIME type for each URI it
        // knows.
        return null;
    }

    @Override
    public void shutdown() {
        mDatabase.close();
    }
}
