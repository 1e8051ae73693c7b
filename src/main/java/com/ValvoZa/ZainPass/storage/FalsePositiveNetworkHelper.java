package com.ValvoZa.ZainPass.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Wlan.FalsePositiveRecord;
import com.ValvoZa.ZainPass.config.UserPref;

/**
 * Keeps false-positive networks keyed by ssid and mac. Unlike the blacklist, only the queried
 * database is ever opened.
 */
public final class FalsePositiveNetworkHelper
{
  private static FalsePositiveNetworkHelper instance;
  private static Context appContext;
  private String[] columns = { "ssid", "mac", "insertion_time", "deletion_time", "latitude", "longitude" };
  private FalsePositiveDbHelper helper;
  private SQLiteStatement insertStatement;

  private FalsePositiveNetworkHelper(Context paramContext)
  {
    String query = "false_networks_a.db";
    String update = "false_networks_b.db";

    UserPref sp = UserPref.getInstance(paramContext);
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

    DebugLog.info("OM.FalsePositiveNetworkHelper", String.format("query=%s update=%s", new Object[] { query, update }));
    try
    {
      this.helper = new FalsePositiveDbHelper(paramContext, query, null, 1);
      return;
    }
    catch (Exception localException)
    {
      DebugLog.warning("OM.FalsePositiveNetworkHelper", localException.getMessage());
    }
  }

  private static String emptyIfNull(String paramString)
  {
    if (paramString == null)
      paramString = "";
    return paramString;
  }

  public static synchronized FalsePositiveNetworkHelper getInstance(Context paramContext)
  {
    if (instance == null)
      instance = new FalsePositiveNetworkHelper(paramContext);
    appContext = paramContext;
    return instance;
  }

  public final void beginTransaction()
  {
    this.helper.getWritableDatabase().beginTransaction();
  }

  /**
   * Both values are escaped with sqlEscapeString before being put into the WHERE clause. Returns
   * true when at least one row was removed.
   */
  public final boolean deleteRow(String paramString1, String paramString2)
  {
    return this.helper.getWritableDatabase().delete("falsePositive_network", String.format("ssid=%s AND mac=%s", new Object[] { DatabaseUtils.sqlEscapeString(paramString1), DatabaseUtils.sqlEscapeString(paramString2) }), null) > 0;
  }

  public final void endTransaction()
  {
    this.helper.getWritableDatabase().endTransaction();
  }

  /**
   * The caller owns the returned cursor and must close it.
   */
  public final synchronized Cursor getAll()
  {
    return this.helper.getReadableDatabase().rawQuery("SELECT * FROM falsePositive_network ", null);
  }

  /**
   * Null arguments are stored as empty strings. The statement is compiled once and reused.
   */
  public final boolean insert(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6)
  {
    try
    {
      if (this.insertStatement == null)
        this.insertStatement = this.helper.getWritableDatabase().compileStatement("insert into falsePositive_network (ssid, mac, insertion_time, deletion_time, latitude, longitude) values (?, ?, ?, ?, ?, ?)");
      this.insertStatement.bindString(1, emptyIfNull(paramString1));
      this.insertStatement.bindString(2, emptyIfNull(paramString2));
      this.insertStatement.bindString(3, emptyIfNull(paramString3));
      this.insertStatement.bindString(4, emptyIfNull(paramString4));
      this.insertStatement.bindString(5, emptyIfNull(paramString5));
      this.insertStatement.bindString(6, emptyIfNull(paramString6));
      this.insertStatement.executeInsert();
    }
    catch (SQLiteException localSQLiteException)
    {
      DebugLog.error("OM.FalsePositiveNetworkHelper", localSQLiteException.getMessage());
      return false;
    }
    return true;
  }

  /**
   * Only the first matching row is returned, and null when there is none.
   */
  public final FalsePositiveRecord select(String paramString1, String paramString2)
  {
    FalsePositiveRecord localFalsePositiveRecord = null;
    try
    {
      String selection = String.format("ssid=%s AND mac=%s", new Object[] { DatabaseUtils.sqlEscapeString(paramString1), DatabaseUtils.sqlEscapeString(paramString2) });
      Cursor localCursor = this.helper.getReadableDatabase().query(true, "falsePositive_network", this.columns, selection, null, null, null, null, null);
      if (localCursor != null)
      {
        if (localCursor.moveToFirst())
          localFalsePositiveRecord = new FalsePositiveRecord(localCursor.getString(0), localCursor.getString(1), localCursor.getString(2), localCursor.getString(3), localCursor.getString(4), localCursor.getString(5));
        localCursor.close();
      }
    }
    catch (SQLiteException localSQLiteException)
    {
      DebugLog.error("OM.FalsePositiveNetworkHelper", localSQLiteException.getMessage());
    }
    return localFalsePositiveRecord;
  }

  public final void setTransactionSuccessful()
  {
    this.helper.getWritableDatabase().setTransactionSuccessful();
  }

  /**
   * Works as delete plus insert, so a missing row is never created. The two steps are atomic only
   * if the caller wraps them in a transaction.
   */
  public final boolean updateRow(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6)
  {
    if (deleteRow(paramString1, paramString2))
      return insert(paramString1, paramString2, paramString3, paramString4, paramString5, paramString6);
    return false;
  }
}
