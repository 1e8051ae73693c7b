/*
 * Keeps false-positive network records in one SQLite file, false_networks_a.db or
 * false_networks_b.db as the user preference selects, behind a lazily created singleton. Rows are
 * keyed by ssid and mac. insert adds a row, select returns the first match, deleteRow removes
 * every match, and updateRow replaces a record by deleting it and then inserting it again. The
 * transaction methods wrap the writable database so that several changes can be grouped.
 */
package com.ValvoZa.ZainPass.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Wlan.FalsePositiveRecord;
import com.ValvoZa.ZainPass.config.UserPref;

public final class FalsePositiveNetworkHelper
{
  private static FalsePositiveNetworkHelper instance;
  private static Context appContext;
  /**
   * Order fixes the cursor indexes 0 to 5 that select passes, in turn, to the FalsePositiveRecord
   * constructor.
   */
  private String[] columns = { "ssid", "mac", "insertion_time", "deletion_time", "latitude", "longitude" };
  private FalsePositiveDbHelper helper;
  private SQLiteStatement insertStatement;

  /**
   * Unlike the blacklist store, only the file the preference marks as current is opened. If the
   * helper constructor throws, a warning is logged and helper stays null.
   */
  private FalsePositiveNetworkHelper(Context context)
  {
    String query = "false_networks_a.db";
    String update = "false_networks_b.db";

    UserPref sp = UserPref.getInstance(context);
    if (sp.isUsingFalsePositiveDbA())
    {
      query = "false_networks_a.db";
      update = "false_networks_b.db";
    }
    else
    {
      query = "false_networks_b.db";
      update = "false_networks_a.db";
    }

    DebugLog.info("OM.FalsePositiveNetworkHelper", String.format("query=%s update=%s", query, update));
    try
    {
      this.helper = new FalsePositiveDbHelper(context, query, null, 1);
      return;
    }
    catch (Exception e)
    {
      DebugLog.warning("OM.FalsePositiveNetworkHelper", e.getMessage());
    }
  }

  /**
   * bindString rejects null, so each missing value is stored as an empty string.
   */
  private static String emptyIfNull(String value)
  {
    if (value == null)
      value = "";
    return value;
  }

  public static synchronized FalsePositiveNetworkHelper getInstance(Context context)
  {
    if (instance == null)
      instance = new FalsePositiveNetworkHelper(context);
    appContext = context;
    return instance;
  }

  public final void beginTransaction()
  {
    this.helper.getWritableDatabase().beginTransaction();
  }

  /**
   * Removes every row with this exact ssid and mac and reports whether at least one was removed.
   * Unlike insert and select, SQLite errors are not caught here.
   */
  public final boolean deleteRow(String ssid, String mac)
  {
    return this.helper.getWritableDatabase().delete("falsePositive_network", String.format("ssid=%s AND mac=%s", DatabaseUtils.sqlEscapeString(ssid), DatabaseUtils.sqlEscapeString(mac)), null) > 0;
  }

  public final void endTransaction()
  {
    this.helper.getWritableDatabase().endTransaction();
  }

  /**
   * The caller owns the returned cursor and must close it; it carries every column, id included.
   */
  public final synchronized Cursor getAll()
  {
    return this.helper.getReadableDatabase().rawQuery("SELECT * FROM falsePositive_network ", null);
  }

  public final boolean insert(String ssid, String mac, String insertionTime, String deletionTime, String latitude, String longitude)
  {
    try
    {
      // Compiled once and reused for each later insert on this instance.
      if (this.insertStatement == null)
        this.insertStatement = this.helper.getWritableDatabase().compileStatement("insert into falsePositive_network (ssid, mac, insertion_time, deletion_time, latitude, longitude) values (?, ?, ?, ?, ?, ?)");
      this.insertStatement.bindString(1, emptyIfNull(ssid));
      this.insertStatement.bindString(2, emptyIfNull(mac));
      this.insertStatement.bindString(3, emptyIfNull(insertionTime));
      this.insertStatement.bindString(4, emptyIfNull(deletionTime));
      this.insertStatement.bindString(5, emptyIfNull(latitude));
      this.insertStatement.bindString(6, emptyIfNull(longitude));
      this.insertStatement.executeInsert();
    }
    catch (SQLiteException e)
    {
      DebugLog.error("OM.FalsePositiveNetworkHelper", e.getMessage());
      return false;
    }
    return true;
  }

  /**
   * Returns only the first matching row, or null when none matches or the query fails.
   */
  public final FalsePositiveRecord select(String ssid, String mac)
  {
    FalsePositiveRecord record = null;
    try
    {
      String selection = String.format("ssid=%s AND mac=%s", DatabaseUtils.sqlEscapeString(ssid), DatabaseUtils.sqlEscapeString(mac));
      Cursor cursor = this.helper.getReadableDatabase().query(true, "falsePositive_network", this.columns, selection, null, null, null, null, null);
      if (cursor != null)
      {
        if (cursor.moveToFirst())
          record = new FalsePositiveRecord(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5));
        cursor.close();
      }
    }
    catch (SQLiteException e)
    {
      DebugLog.error("OM.FalsePositiveNetworkHelper", e.getMessage());
    }
    return record;
  }

  public final void setTransactionSuccessful()
  {
    this.helper.getWritableDatabase().setTransactionSuccessful();
  }

  /**
   * Example: when no row for the pair exists, the delete removes 0 rows, nothing is inserted and
   * the result is false. If the insert fails after a successful delete, the pair is left absent.
   */
  public final boolean updateRow(String ssid, String mac, String insertionTime, String deletionTime, String latitude, String longitude)
  {
    if (deleteRow(ssid, mac))
      return insert(ssid, mac, insertionTime, deletionTime, latitude, longitude);
    return false;
  }
}
