package com.ValvoZa.ZainPass.Hotspot;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.ValvoZa.ZainPass.Util.DebugLog;

import java.io.File;

/**
 * Read-only provider over the offline hotspot database (databases/hotspots.db, downloaded from the
 * hotspot server), served as content://com.ValvoZa.ZainPass.Hotspot.provider/Hotspots from the
 * HotspotsTbl table. Queries return null while no database file exists.
 */
public final class HotspotContentProvider extends ContentProvider
{
    static final String TAG = "OM.HotspotContentProvider";
    private static final String AUTHORITY = "com.ValvoZa.ZainPass.Hotspot.provider";
    private static final String TABLE = "HotspotsTbl";
    private static final int HOTSPOTS = 1;
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static
    {
        URI_MATCHER.addURI(AUTHORITY, "Hotspots", HOTSPOTS);
    }

    private HotspotDbHelper dbHelper;
    private long openedFileTime;

    /**
     * Opens the stored database through SQLiteOpenHelper once, so a file with an older schema
     * version goes through HotspotDbHelper.onUpgrade (after an app upgrade).
     */
    public static void checkDbUpgrade(Context context)
    {
        if (!new File(context.getApplicationInfo().dataDir + "/databases/hotspots.db").exists())
        {
            return;
        }
        HotspotDbHelper helper = new HotspotDbHelper(null, context, (byte) 0);
        try
        {
            helper.getWritableDatabase();
        }
        catch (Exception e)
        {
            DebugLog.e(TAG, "checkDbUpgrade: " + e.getMessage());
        }
        finally
        {
            helper.close();
        }
    }

    @Override
    public boolean onCreate()
    {
        dbHelper = new HotspotDbHelper(this, getContext(), (byte) 0);
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        if (URI_MATCHER.match(uri) != HOTSPOTS)
        {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // reopen when the file was replaced or deleted (new download) since the last query
        File file = new File(getContext().getApplicationInfo().dataDir + "/databases/hotspots.db");
        SQLiteDatabase db = dbHelper.mDb;
        if (db != null && (!file.exists() || file.lastModified() != openedFileTime))
        {
            dbHelper.close();
            dbHelper.mDb = null;
            db = null;
        }
        if (db == null)
        {
            if (!dbHelper.openDataBase())
            {
                return null;
            }
            db = dbHelper.mDb;
            openedFileTime = file.lastModified();
        }
        try
        {
            return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        }
        catch (SQLiteException e)
        {
            // e.g. the tables were dropped by an upgrade and no new database was downloaded yet
            DebugLog.e(TAG, "query failed: " + e.getMessage());
            return null;
        }
    }

    @Override
    public String getType(Uri uri)
    {
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".hotspots";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException("read-only");
    }
}
