/*
 * Stores the site list in a local SQLite file and returns one site by id. get creates a shared
 * instance lazily and release closes it; both are synchronized, so concurrent callers share one
 * helper. saveSites swaps the whole table in one transaction, and findSite with read maps a row
 * back to a VodSite.
 */
package com.rensanix.android.tv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rensanix.android.tv.App;
import com.rensanix.android.tv.bean.VodSite;

import java.util.List;

public class AppDatabase extends SQLiteOpenHelper {

    private static AppDatabase instance;

    public static synchronized AppDatabase get() {
        if (instance == null) instance = new AppDatabase(App.get());
        return instance;
    }

    public static synchronized void release() {
        if (instance != null) instance.close();
        instance = null;
    }

    private AppDatabase(Context context) {
        // Version 1 with no cursor factory; onCreate runs only when app.db does not exist yet.
        super(context, "app.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE site(id INTEGER PRIMARY KEY, name TEXT, url TEXT, type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replaces the saved site list with this one.
     */
    public void saveSites(List<VodSite> sites) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting inside the transaction means a failure partway through the loop rolls back
            // to the old list instead of leaving a partial one.
            db.delete("site", null, null);
            for (VodSite site : sites) {
                ContentValues values = new ContentValues();
                values.put("id", site.getId());
                values.put("name", site.getName());
                values.put("url", site.getUrl());
                values.put("type", site.getType());
                // insert returns -1 on a duplicate id rather than throwing, so of two sites
                // sharing an id only the first is kept.
                db.insert("site", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public VodSite findSite(int id) {
        try (Cursor cursor = getReadableDatabase().query("site", null, "id = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            // An unknown id yields null, and try-with-resources closes the cursor on every path.
            return cursor.moveToFirst() ? read(cursor) : null;
        }
    }

    private static VodSite read(Cursor cursor) {
        return new VodSite(cursor.getInt(cursor.getColumnIndexOrThrow("id")), cursor.getString(cursor.getColumnIndexOrThrow("name")), cursor.getString(cursor.getColumnIndexOrThrow("url")), cursor.getInt(cursor.getColumnIndexOrThrow("type")));
    }
}
