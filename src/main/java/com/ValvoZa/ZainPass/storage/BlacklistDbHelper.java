package com.ValvoZa.ZainPass.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 * The upgraded flag is set only when onUpgrade ran during this open. checkDbUpgrade reads it to
 * decide whether a reload is needed.
 */
final class BlacklistDbHelper extends SQLiteOpenHelper
{
  private boolean upgraded = false;

  public BlacklistDbHelper(Context paramContext, String paramString, SQLiteDatabase.CursorFactory paramCursorFactory, int paramInt)
  {
    super(paramContext, paramString, paramCursorFactory, paramInt);
  }

  public final boolean isUpgraded()
  {
    return this.upgraded;
  }

  @Override
  public final void onCreate(SQLiteDatabase paramSQLiteDatabase)
  {
    DebugLog.info("OM.BlacklistNetworkHelper", "onCreate");
    paramSQLiteDatabase.execSQL("create table blacklist_network (id integer primary key autoincrement,  ssid text,  mac text,  filterAction text,  filter text)");
  }

  @Override
  public final void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
  {
    // Any version change drops the table and recreates it empty. The records are not migrated.
    DebugLog.info("OM.BlacklistNetworkHelper", String.format("onUpgrade from %d to %d", new Object[] { Integer.valueOf(paramInt1), Integer.valueOf(paramInt2) }));
    paramSQLiteDatabase.execSQL("drop table blacklist_network");
    onCreate(paramSQLiteDatabase);
    this.upgraded = true;
  }
}
