/*
 * Opens the prebuilt hotspots.db file in the app's databases directory for the hotspot content
 * provider. The SQLiteOpenHelper side is named hotspots.db at version 2 but creates no tables. An
 * upgrade drops HotspotsTbl and RegionCountryTbl without recreating them. openDataBase instead
 * opens the file directly into mDb, and close() shuts that connection before the helper's own.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;

import java.io.File;

final class HotspotDbHelper extends SQLiteOpenHelper {

    private String mDbPath = "";
    SQLiteDatabase mDb;
    final HotspotContentProvider provider;

    private HotspotDbHelper(HotspotContentProvider hotspotcontentprovider, Context context) {
        super(context, "hotspots.db", null, 2);
        provider = hotspotcontentprovider;
    }

    /**
     * The byte argument is not read; this constructor only forwards to the private one.
     */
    HotspotDbHelper(HotspotContentProvider hotspotcontentprovider, Context context, byte ignored) {
        this(hotspotcontentprovider, context);
    }

    @Override
    public final synchronized void close() {
        if (mDb != null)
            mDb.close();
        super.close();
    }

    @Override
    public final void onCreate(SQLiteDatabase sqlitedatabase) {
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion, int newVersion) {
        DebugLog.i(HotspotContentProvider.TAG, "On Upgrade database");
        resetDatabase(sqlitedatabase);
    }

    public final boolean openDataBase() {
        // Returns false when the file is absent, and does not create it.
        boolean opened = true;
        mDbPath = App.getContext().getApplicationInfo().dataDir + "/databases/";
        if (!(new File(mDbPath + "hotspots.db")).exists()) {
            DebugLog.e(HotspotContentProvider.TAG, "Hotspot database is not existing!");
            opened = false;
        } else {
            // This connection bypasses the helper's getWritableDatabase, so onCreate and onUpgrade
            // do not run for it.
            mDb = SQLiteDatabase.openDatabase(mDbPath + "hotspots.db", null, SQLiteDatabase.OPEN_READWRITE);
            if (mDb == null)
                opened = false;
        }
        return opened;
    }

    public final void resetDatabase(SQLiteDatabase sqlitedatabase) {
        sqlitedatabase.execSQL("DROP TABLE IF EXISTS HotspotsTbl");
        sqlitedatabase.execSQL("DROP TABLE IF EXISTS RegionCountryTbl");
    }
}
