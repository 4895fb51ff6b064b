/*
 * Content provider over one SQLite file per database id, each file created with the same three
 * tables. Each call finds the file from the URI's db parameter, through a cached open helper, and
 * the table from the first path segment. Queries also turn the remaining query parameters into
 * equality filters and watch the request URI for change notifications. tableUri builds the URIs
 * the rest of the app passes in.
 */
package com.galvotor.contentproviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.galvotor.util.UriUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves every table of the app's SQLite databases. The URI's "db" parameter names the database
 * file (db + ".db") and its first path segment the table.
 */
public class ConferenceProvider extends ContentProvider {
    public static final String AUTHORITY =
            "com.galvotor.dellsolconf.contentproviders.ConferenceProvider";

    /**
     * onCreate runs these in order when a file is first created; AUTOINCREMENT on actions keeps
     * row ids rising and stops them being reused after deletes.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE conferences (_id INTEGER PRIMARY KEY, host TEXT, subdomain TEXT)",
            "CREATE TABLE meetings (_id INTEGER PRIMARY KEY, cancelled INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE actions (_id INTEGER PRIMARY KEY AUTOINCREMENT, action_type TEXT, path TEXT)"
    };

    /**
     * One open helper per file name, shared by all calls and guarded by the synchronized
     * getDatabase.
     */
    private final Map<String, SQLiteOpenHelper> helpers = new HashMap<String, SQLiteOpenHelper>();

    public static Uri tableUri(String table) {
        return Uri.parse("content://" + AUTHORITY + "/" + table);
    }

    /**
     * tableUri("7", "actions") gives the actions URI with ?db=7.
     */
    public static Uri tableUri(String dbId, String table) {
        return UriUtils.appendParameter(tableUri(table), "db", dbId);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized SQLiteDatabase getDatabase(Uri uri) {
        // Without a db parameter the name becomes null.db, since string concatenation renders null
        // as "null".
        String name = uri.getQueryParameter("db") + ".db";
        SQLiteOpenHelper helper = helpers.get(name);
        if (helper == null) {
            // Schema version 1: a new file gets SCHEMA in onCreate, and onUpgrade has no steps to
            // run.
            helper = new SQLiteOpenHelper(getContext(), name, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (String sql : SCHEMA) {
                        db.execSQL(sql);
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            helpers.put(name, helper);
        }
        // getWritableDatabase opens or creates the file on first use; later calls reuse the
        // helper's open connection.
        return helper.getWritableDatabase();
    }

    private static String getTable(Uri uri) {
        // Only the first segment is read, so actions/5 still names the actions table.
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Every query parameter but db and full_query is an equality filter on that column.
        StringBuilder where = new StringBuilder(selection == null ? "" : "(" + selection + ")");
        // Caller arguments go first so they line up with the placeholders in the parenthesised
        // selection; the parentheses stop an OR inside it from binding to the added filters.
        List<String> args = new ArrayList<String>();
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        // For selection "action_type = ?" with argument rsvp and a URI ending
        // actions?db=7&path=/a, the clause becomes "(action_type = ?) AND path = ?" with arguments
        // rsvp and /a. With no selection and no filters the where clause is null and every row
        // returns.
        for (String column : uri.getQueryParameterNames()) {
            if (!column.equals("db") && !column.equals("full_query")) {
                where.append(where.length() > 0 ? " AND " : "").append(column).append(" = ?");
                args.add(uri.getQueryParameter(column));
            }
        }
        Cursor cursor = getDatabase(uri).query(getTable(uri), projection,
                where.length() > 0 ? where.toString() : null, args.toArray(new String[0]),
                null, null, sortOrder);
        // The cursor registers for change notifications on the request URI, which lets loaders
        // reload when its data changes.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the request URI; SQLiteDatabase.insert returns -1 when the
        // row cannot be inserted, and that value is appended as well.
        return ContentUris.withAppendedId(uri, getDatabase(uri).insert(getTable(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Update and delete pass the caller's selection through unchanged; URI parameters other
        // than db do not filter them.
        return getDatabase(uri).update(getTable(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return getDatabase(uri).delete(getTable(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
