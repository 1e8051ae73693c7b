package com.ValvoZa.ZainPass.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StoragePaths;
import com.ValvoZa.ZainPass.config.RecentConnection;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * Keeps the connection history in one database. systime, taken when the row is written, orders and
 * trims the records.
 */
public final class RecentConnectionHelper
{
  private static final String[] columns = { "ssid", "timestamp", "dirId", "systime" };
  private static RecentConnectionHelper instance;
  private RecentConnectionDbHelper helper;
  private SQLiteStatement insertStatement;

  private RecentConnectionHelper(Context paramContext)
  {
    this.helper = new RecentConnectionDbHelper(paramContext, "recent_connections.db", null, 1);
  }

  private boolean insertConnection(RecentConnection paramConnectionRecord)
  {
    boolean bool = true;
    try
    {
      if (this.insertStatement == null)
        this.insertStatement = this.helper.getWritableDatabase().compileStatement("insert into recent_connections (ssid, timestamp, dirId, systime ) values (?,?,?,?)");
      this.insertStatement.bindString(1, paramConnectionRecord.getSsid());
      this.insertStatement.bindString(2, paramConnectionRecord.getTimeStamp());
      this.insertStatement.bindString(3, paramConnectionRecord.getDirId());
      // The wall-clock time at insert decides the order; the record's own timestamp is not used
      // for this.
      this.insertStatement.bindLong(4, System.currentTimeMillis());
      if (this.insertStatement.executeInsert() == -1L)
        bool = false;
    }
    catch (SQLiteException localSQLiteException)
    {
      DebugLog.error("OM.RecentConnectionHelper", localSQLiteException.getMessage());
      bool = false;
    }
    return bool;
  }

  public static synchronized RecentConnectionHelper getInstance(Context paramContext)
  {
    if (instance == null)
      instance = new RecentConnectionHelper(paramContext);
    return instance;
  }

  public final void clear()
  {
    try
    {
      if (getRecordCount() > 0)
      {
        this.helper.getWritableDatabase().execSQL("delete from recent_connections");
        this.helper.getWritableDatabase().execSQL("vacuum");
      }
    }
    catch (SQLiteException localSQLiteException)
    {
      DebugLog.error("OM.RecentConnectionHelper", localSQLiteException.getMessage());
    }
  }

  public final int dumpDb()
  {
    int i = 0;
    try
    {
      // The file is overwritten on every dump. Cursor and writer stay open if an exception is
      // thrown before the close calls.
      PrintWriter localPrintWriter = new PrintWriter(new FileWriter(StoragePaths.externalStorageDir + "recent_connections.txt", false));
      localPrintWriter.println("ssid,timestamp,dirId,systime");
      Cursor localCursor = this.helper.getReadableDatabase().query("recent_connections", columns, null, null, null, null, "systime");
      while (localCursor.moveToNext())
      {
        localPrintWriter.println(String.format("%s,%s,%s,%d", new Object[] { localCursor.getString(0), localCursor.getString(1), localCursor.getString(2), Long.valueOf(localCursor.getLong(3)) }));
        i++;
      }
      localCursor.close();
      localPrintWriter.close();
    }
    catch (SQLiteException localSQLiteException)
    {
      DebugLog.error("OM.RecentConnectionHelper", localSQLiteException.getMessage());
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    return i;
  }

  /**
   * Returns at most the 20 newest distinct rows, newest first. An error gives an empty Vector.
   */
  public final Vector getRecentConnections()
  {
    Vector localVector = new Vector(20);
    try
    {
      Cursor localCursor = this.helper.getReadableDatabase().query(true, "recent_connections", columns, null, null, null, null, "systime desc", null);
      if (localCursor != null)
      {
        int i = 0;
        while ((localCursor.moveToNext()) && (i < 20))
        {
          localVector.add(new RecentConnection(localCursor.getString(0), localCursor.getString(1), localCursor.getString(2)));
          i++;
        }
        localCursor.close();
      }
    }
    catch (SQLiteException localSQLiteException)
    {
      DebugLog.error("OM.RecentConnectionHelper", localSQLiteException.getMessage());
    }
    return localVector;
  }

  public final int getRecordCount()
  {
    int i = 0;
    try
    {
      Cursor localCursor = this.helper.getReadableDatabase().query("recent_connections", new String[] { "count(*)" }, null, null, null, null, null);
      if (localCursor != null)
      {
        if (localCursor.moveToFirst())
          i = localCursor.getInt(0);
        localCursor.close();
      }
      return i;
    }
    catch (SQLiteException localSQLiteException)
    {
      DebugLog.error("OM.RecentConnectionHelper", localSQLiteException.getMessage());
    }
    return i;
  }

  /**
   * Keeps about paramInt of the newest rows. Example: with 30 rows and paramInt 20, the 20th
   * newest systime is the cutoff and the 10 older rows are deleted. Rows sharing the cutoff
   * systime all stay, so more than paramInt can remain.
   */
  public final void purge(int paramInt)
  {
    int i = getRecordCount();
    if (i > paramInt)
    {
      String[] array = { "systime" };

      // The last of the newest paramInt rows marks the oldest timestamp to keep.
      Cursor c = this.helper.getReadableDatabase().query(true, "recent_connections", array, null, null, null,
                 null, "systime desc", Integer.toString(paramInt));
      // The limited query cursor is never closed on either branch.
      if ((c != null) && (c.moveToLast()))
      {
        long l = c.getLong(0);
        try
        {
          this.helper.getWritableDatabase().execSQL("delete from recent_connections where systime < " + l);
          this.helper.getWritableDatabase().execSQL("vacuum");
        }
        catch (Exception localException)
        {
          DebugLog.error("OM.RecentConnectionHelper", localException.getMessage());
        }
        int j = getRecordCount();
        DebugLog.info("OM.RecentConnectionHelper", String.format("purge: records before/after %d/%d", new Object[] { Integer.valueOf(i), Integer.valueOf(j) }));
      }
      else
      {
        DebugLog.error("OM.RecentConnectionHelper", "Unable to purge records");
      }
    }
    else
    {
      DebugLog.info("OM.RecentConnectionHelper", String.format("%d entries, skipping purge", new Object[] { Integer.valueOf(i) }));
    }
  }

  public final void recordRecentConnection(RecentConnection paramConnectionRecord)
  {
    insertConnection(paramConnectionRecord);
  }
}
