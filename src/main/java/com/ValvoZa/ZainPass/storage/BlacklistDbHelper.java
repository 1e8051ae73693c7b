/*
 * Creates and upgrades the SQLite table of blacklisted networks. onCreate builds
 * blacklist_network, and onUpgrade drops that table, rebuilds it empty and raises a flag that
 * callers read through isUpgraded to learn the rows must be reloaded.
 */
package com.ValvoZa.ZainPass.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ValvoZa.ZainPass.Util.DebugLog;

final class BlacklistDbHelper extends SQLiteOpenHelper
{
  /**
   * Stays false unless onUpgrade ran on this instance, which only happens when the database is
   * first opened.
   */
  private boolean upgraded = false;

  public BlacklistDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
  {
    super(context, name, factory, version);
  }

  public final boolean isUpgraded()
  {
    return this.upgraded;
  }

  @Override
  public final void onCreate(SQLiteDatabase db)
  {
    DebugLog.info("OM.BlacklistNetworkHelper", "onCreate");
    db.execSQL("create table blacklist_network (id integer primary key autoincrement,  ssid text,  mac text,  filterAction text,  filter text)");
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    DebugLog.info("OM.BlacklistNetworkHelper", String.format("onUpgrade from %d to %d", Integer.valueOf(oldVersion), Integer.valueOf(newVersion)));
    db.execSQL("drop table blacklist_network");
    onCreate(db);
    this.upgraded = true;
  }
}
