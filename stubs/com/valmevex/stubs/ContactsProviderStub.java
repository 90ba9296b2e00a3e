package com.valmevex.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Android's Contacts provider (authority com.android.contacts), which is part of the
 * phone's system and missing under Robolectric. It keeps raw contacts and their data rows in an
 * in-memory SQLite database and serves what the app calls: insert into raw_contacts; insert,
 * query, update and delete on data; delete and query on raw_contacts. A data row holds
 * raw_contact_id, mimetype and data1..data15 (the ContactsContract column names); a data query
 * also returns the raw contact's version, which rises whenever that contact's rows change.
 */
public class ContactsProviderStub extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, version INTEGER NOT NULL DEFAULT 1)");
                StringBuilder columns = new StringBuilder();
                for (int i = 1; i <= 15; i++) {
                    columns.append(", data").append(i).append(" TEXT");
                }
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT" + columns + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    private static boolean isRawContacts(Uri uri) {
        return "raw_contacts".equals(uri.getPathSegments().get(0));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (isRawContacts(uri)) {
            long id = db.insert("raw_contacts", "_id", new ContentValues());
            return ContentUris.withAppendedId(uri, id);
        }
        long id = db.insert("data", null, values);
        bumpVersion(values.getAsLong("raw_contact_id"));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (isRawContacts(uri)) {
            return db.query("raw_contacts", new String[]{"_id", "version"}, selection, selectionArgs, null, null, sortOrder);
        }
        String where = selection == null ? "" : " WHERE " + selection;
        String order = sortOrder == null ? "" : " ORDER BY " + sortOrder;
        return db.rawQuery("SELECT * FROM (SELECT data.*, raw_contacts.version AS version FROM data"
                + " JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id)" + where + order, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<Long> owners = owners(selection, selectionArgs);
        int count = db.update("data", values, selection, selectionArgs);
        for (Long owner : owners) {
            bumpVersion(owner);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (isRawContacts(uri)) {
            return db.delete("raw_contacts", selection, selectionArgs);
        }
        List<Long> owners = owners(selection, selectionArgs);
        int count = db.delete("data", selection, selectionArgs);
        for (Long owner : owners) {
            bumpVersion(owner);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The raw contacts that own the data rows a selection picks. */
    private List<Long> owners(String selection, String[] selectionArgs) {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = db.query(true, "data", new String[]{"raw_contact_id"}, selection, selectionArgs, null, null, null, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        return ids;
    }

    private void bumpVersion(Long rawContactId) {
        db.execSQL("UPDATE raw_contacts SET version = version + 1 WHERE _id = ?", new Object[]{rawContactId});
    }
}
