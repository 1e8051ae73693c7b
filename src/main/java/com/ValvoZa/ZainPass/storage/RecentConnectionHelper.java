/*
 * Records each connection's ssid, timestamp string and dirId in recent_connections.db and stamps
 * the row with the current system time in milliseconds as systime. getRecentConnections returns up
 * to 20 of the newest distinct rows, purge trims older rows, clear empties the table, and dumpDb
 * writes every row as CSV ordered by systime to a text file on external storage. A single lazily
 * created instance holds the database helper and a reused insert statement.
 */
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

public final class RecentConnectionHelper
{
  /**
   * Order fixes the cursor indexes: 0 is ssid, 1 is timestamp, 2 is dirId and 3 is systime.
   */
  private static final String[] columns = { "ssid", "timestamp", "dirId", "systime" };
  private static RecentConnectionHelper instance;
  private RecentConnectionDbHelper helper;
  private SQLiteStatement insertStatement;

  private RecentConnectionHelper(Context context)
  {
    this.helper = new RecentConnectionDbHelper(context, "recent_connections.db", null, 1);
  }

  /**
   * Returns false when executeInsert reports -1 or a SQLiteException occurs. Each field must be
   * non-null, because bindString throws IllegalArgumentException on null and this method does not
   * catch it.
   */
  private boolean insertConnection(RecentConnection connection)
  {
    boolean inserted = true;
    try
    {
      if (this.insertStatement == null)
        this.insertStatement = this.helper.getWritableDatabase().compileStatement("insert into recent_connections (ssid, timestamp, dirId, systime ) values (?,?,?,?)");
      this.insertStatement.bindString(1, connection.getSsid());
      this.insertStatement.bindString(2, connection.getTimeStamp());
      this.insertStatement.bindString(3, connection.getDirId());
      // systime is the moment of insertion, not the connection's own timestamp, so ordering and
      // purging follow when each row was recorded.
      this.insertStatement.bindLong(4, System.currentTimeMillis());
      if (this.insertStatement.executeInsert() == -1L)
        inserted = false;
    }
    catch (SQLiteException e)
    {
      DebugLog.error("OM.RecentConnectionHelper", e.getMessage());
      inserted = false;
    }
    return inserted;
  }

  public static synchronized RecentConnectionHelper getInstance(Context context)
  {
    if (instance == null)
      instance = new RecentConnectionHelper(context);
    return instance;
  }

  /**
   * Skips the delete and vacuum when the table is already empty; errors are only logged.
   */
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
    catch (SQLiteException e)
    {
      DebugLog.error("OM.RecentConnectionHelper", e.getMessage());
    }
  }

  /**
   * Overwrites the file each time because append is false. Returns the number of rows written, or
   * the count reached before a SQLite or IO error.
   */
  public final int dumpDb()
  {
    int count = 0;
    try
    {
      PrintWriter writer = new PrintWriter(new FileWriter(StoragePaths.externalStorageDir + "recent_connections.txt", false));
      writer.println("ssid,timestamp,dirId,systime");
      Cursor cursor = this.helper.getReadableDatabase().query("recent_connections", columns, null, null, null, null, "systime");
      while (cursor.moveToNext())
      {
        writer.println(String.format("%s,%s,%s,%d", cursor.getString(0), cursor.getString(1), cursor.getString(2), Long.valueOf(cursor.getLong(3))));
        count++;
      }
      cursor.close();
      writer.close();
    }
    catch (SQLiteException e)
    {
      DebugLog.error("OM.RecentConnectionHelper", e.getMessage());
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return count;
  }

  /**
   * distinct rows are sorted newest first, and the loop stops after 20 rows. On error, whatever
   * was collected is returned, possibly an empty vector.
   */
  public final Vector getRecentConnections()
  {
    Vector connections = new Vector(20);
    try
    {
      Cursor cursor = this.helper.getReadableDatabase().query(true, "recent_connections", columns, null, null, null, null, "systime desc", null);
      if (cursor != null)
      {
        int i = 0;
        while ((cursor.moveToNext()) && (i < 20))
        {
          connections.add(new RecentConnection(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
          i++;
        }
        cursor.close();
      }
    }
    catch (SQLiteException e)
    {
      DebugLog.error("OM.RecentConnectionHelper", e.getMessage());
    }
    return connections;
  }

  /**
   * Yields 0 when the query fails or returns no row.
   */
  public final int getRecordCount()
  {
    int count = 0;
    try
    {
      Cursor cursor = this.helper.getReadableDatabase().query("recent_connections", new String[] { "count(*)" }, null, null, null, null, null);
      if (cursor != null)
      {
        if (cursor.moveToFirst())
          count = cursor.getInt(0);
        cursor.close();
      }
      return count;
    }
    catch (SQLiteException e)
    {
      DebugLog.error("OM.RecentConnectionHelper", e.getMessage());
    }
    return count;
  }

  /**
   * Keeps about keepCount of the newest rows. Example: with 30 rows and keepCount 20, the 20th
   * newest systime is the cutoff and the 10 older rows are deleted. Rows sharing the cutoff
   * systime all stay, so more than keepCount can remain.
   */
  public final void purge(int keepCount)
  {
    // At keepCount rows or fewer, nothing is deleted and only an info line is logged.
    int countBefore = getRecordCount();
    if (countBefore > keepCount)
    {
      String[] array = { "systime" };

      // The last of the newest keepCount rows marks the oldest timestamp to keep.
      Cursor c = this.helper.getReadableDatabase().query(true, "recent_connections", array, null, null, null,
                 null, "systime desc", Integer.toString(keepCount));
      // moveToLast fails on an empty result, and then no rows are deleted.
      if ((c != null) && (c.moveToLast()))
      {
        long cutoff = c.getLong(0);
        try
        {
          // Strict less-than keeps every row whose systime equals the cutoff.
          this.helper.getWritableDatabase().execSQL("delete from recent_connections where systime < " + cutoff);
          this.helper.getWritableDatabase().execSQL("vacuum");
        }
        catch (Exception e)
        {
          DebugLog.error("OM.RecentConnectionHelper", e.getMessage());
        }
        int countAfter = getRecordCount();
        DebugLog.info("OM.RecentConnectionHelper", String.format("purge: records before/after %d/%d", Integer.valueOf(countBefore), Integer.valueOf(countAfter)));
      }
      else
      {
        DebugLog.error("OM.RecentConnectionHelper", "Unable to purge records");
      }
    }
    else
    {
      DebugLog.info("OM.RecentConnectionHelper", String.format("%d entries, skipping purge", Integer.valueOf(countBefore)));
    }
  }

  /**
   * The success flag from insertConnection is dropped, so callers cannot tell whether the row was
   * stored.
   */
  public final void recordRecentConnection(RecentConnection connection)
  {
    insertConnection(connection);
  }
}
