package com.ValvoZa.ZainPass.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 * Same schema-reset behaviour as the blacklist helper. The upgraded flag is set here but never
 * read in this class.
 */
final class FalsePositiveDbHelper extends SQLiteOpenHelper
{
  private boolean upgraded = false;

  public FalsePositiveDbHelper(Context paramContext, String paramString, SQLiteDatabase.CursorFactory paramCursorFactory, int paramInt)
  {
    super(paramContext, paramString, paramCursorFactory, paramInt);
  }

  @Override
  public final void onCreate(SQLiteDatabase paramSQLiteDatabase)
  {
    DebugLog.info("OM.FalsePositiveNetworkHelper", "onCreate");
    paramSQLiteDatabase.execSQL("create table falsePositive_network (id integer primary key autoincrement,  ssid text,  mac text,  insertion_time text,  deletion_time text,  latitude text,  longitude text )");
  }

  @Override
  public final void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
  {
    DebugLog.info("OM.FalsePositiveNetworkHelper", String.format("onUpgrade from %d to %d", new Object[] { Integer.valueOf(paramInt1), Integer.valueOf(paramInt2) }));
    // Upgrading drops every false-positive record.
    paramSQLiteDatabase.execSQL("drop table falsePositive_network");
    onCreate(paramSQLiteDatabase);
    this.upgraded = true;
  }
}
