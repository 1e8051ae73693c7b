package com.ValvoZa.ZainPass.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the recent connections database for RecentConnectionHelper; systime is the time a row was
 * written, which orders and trims the history.
 */
final class RecentConnectionDbHelper extends SQLiteOpenHelper {
    RecentConnectionDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table recent_connections (ssid text, timestamp text, dirId text, systime integer)");
    }

    /** Like the other databases here, an upgrade drops the table and starts again. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists recent_connections");
        onCreate(db);
    }
}
