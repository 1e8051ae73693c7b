/*
 * Creates and upgrades the SQLite table of false-positive networks, with an ssid, mac, insertion
 * and deletion time, latitude and longitude per row, all stored as text. An upgrade drops the
 * table, so stored rows are lost, then recreates it and sets the upgraded flag.
 */
package com.ValvoZa.ZainPass.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ValvoZa.ZainPass.Util.DebugLog;

final class FalsePositiveDbHelper extends SQLiteOpenHelper
{
  private boolean upgraded = false;

  public FalsePositiveDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
  {
    super(context, name, factory, version);
  }

  @Override
  public final void onCreate(SQLiteDatabase db)
  {
    DebugLog.info("OM.FalsePositiveNetworkHelper", "onCreate");
    db.execSQL("create table falsePositive_network (id integer primary key autoincrement,  ssid text,  mac text,  insertion_time text,  deletion_time text,  latitude text,  longitude text )");
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    DebugLog.info("OM.FalsePositiveNetworkHelper", String.format("onUpgrade from %d to %d", Integer.valueOf(oldVersion), Integer.valueOf(newVersion)));
    db.execSQL("drop table falsePositive_network");
    onCreate(db);
    this.upgraded = true;
  }
}
