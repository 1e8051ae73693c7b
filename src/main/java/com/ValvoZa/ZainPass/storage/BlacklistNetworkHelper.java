/*
 * Stores blacklisted network entries in one of two SQLite files, blnwrk_a.db and blnwrk_b.db,
 * picked by a user preference. The query instance reads the current file, and the update instance
 * opens the other one. loadBlacklistNetworkRecords empties the update database and passes each
 * policy XML file to a PolicyXmlReader built around that helper. swapInstances then closes both
 * singletons and flips the preference, so the next getInstance reads the freshly loaded file.
 * checkDbUpgrade opens the query file so that any schema upgrade runs, and it reloads the table if
 * the upgrade recreated it.
 */
package com.ValvoZa.ZainPass.storage;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.config.BlacklistMatch;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.PolicyXmlReader;
import com.ValvoZa.ZainPass.config.UserPref;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class BlacklistNetworkHelper
{
  /**
   * Singleton over the database used for lookups; swapInstances closes and clears it.
   */
  private static BlacklistNetworkHelper instance;
  /**
   * Singleton over the other database, the one being rebuilt; swapInstances also closes and clears
   * it.
   */
  private static BlacklistNetworkHelper updateInstance;
  /**
   * Last context handed to any getter or loader; the static loaders resolve config and files
   * through it.
   */
  private static Context appContext;
  /**
   * Set only in loadBlacklistNetworkRecords(Context, boolean); loadPolicyFile reads it, so it
   * works only after that method has run.
   */
  private static Resources resources;
  /**
   * Order fixes the cursor indexes that select reads: 0 is ssid and 1 is mac.
   */
  private String[] columns = { "ssid", "mac", "filterAction", "filter" };
  private BlacklistDbHelper helper;
  /**
   * Compiled on the first insert and reused for every later row until close.
   */
  private SQLiteStatement insertStatement;

  /**
   * forUpdate picks the file. With the preference on A, false opens blnwrk_a.db and true opens
   * blnwrk_b.db, and the reverse applies otherwise. If the helper constructor throws, a warning is
   * logged and helper stays null.
   */
  private BlacklistNetworkHelper(Context context, boolean forUpdate)
  {
    String query = "blnwrk_a.db";
    String update = "blnwrk_b.db";

    UserPref sp = UserPref.getInstance(context);
    if (sp.isUsingBlacklistDbA())
    {
      query = "blnwrk_a.db";
      update = "blnwrk_b.db";
    }
    else
    {
      query = "blnwrk_b.db";
      update = "blnwrk_a.db";
    }

    DebugLog.info("OM.BlacklistNetworkHelper", String.format("query=%s update=%s", query, update));

    // The update instance opens the database that is not currently being queried.
    String name = !forUpdate ? query : update;
    try
    {
      // Version 1 is passed, so SQLiteOpenHelper calls onUpgrade only when the stored file records
      // a different version.
      this.helper = new BlacklistDbHelper(context, name, null, 1);
    }
    catch (Exception e)
    {
      DebugLog.warning("OM.BlacklistNetworkHelper", e.getMessage());
    }
  }

  /**
   * bindString rejects null, so each missing value is stored as an empty string instead.
   */
  private static String emptyIfNull(String value)
  {
    if (value == null)
      value = "";
    return value;
  }

  /**
   * Logs an IOException rather than throwing it, so this can sit in finally blocks without masking
   * an earlier error.
   */
  private static void closeQuietly(InputStream stream)
  {
    try
    {
      if (stream != null) {
        stream.close();
      }
    } catch (IOException e) {
      DebugLog.error("OM.BlacklistNetworkHelper", "IOException: ", e.getMessage());
    }
  }
  /**
   * Resolves a policy by name, trying a raw resource, then an xml resource, then an asset, and
   * hands the opened stream to the reader. Any exception, for example AssetManager.open failing on
   * a missing asset, is logged and not rethrown.
   */
  private static void loadPolicyFile(String policFileName, PolicyXmlReader policXmlReader)
  {
    int policyResource = 0;
    InputStream inputStream = null;
    try {
       // getIdentifier returns 0 when no resource of that type and name exists.
       if (resources.getIdentifier("com.ValvoZa.ZainPass:raw/"+policFileName, null, null) != 0) {
       policyResource = resources.getIdentifier("com.ValvoZa.ZainPass:raw/"+policFileName, null, null); 
       } else if (resources.getIdentifier("com.ValvoZa.ZainPass:xml/"+policFileName, null, null) != 0) {
           policyResource = resources.getIdentifier("com.ValvoZa.ZainPass:xml/"+policFileName, null, null); 
         } 
     // A value of 0 here means neither resource lookup matched.
     if (policyResource != 0) {
          inputStream =  resources.openRawResource(policyResource);
     } else if (resources.getAssets().open(policFileName) != null) {
         inputStream = resources.getAssets().open(policFileName);
     }  else if (!policFileName.equals("CMPolicy.XML")) {
        loadPolicyFile("CMPolicy.XML", policXmlReader);
     } 

      policXmlReader.readXML(inputStream);
    }catch(Exception e)  {
      DebugLog.error("OM.BlacklistNetworkHelper", "Exception:", e.getMessage());
    } finally {
      closeQuietly(inputStream);
    }
  }
  /**
   * Opening the query file through a fresh helper lets SQLiteOpenHelper run onCreate or onUpgrade.
   * When onUpgrade has dropped and recreated the table, the helper is closed and the now-empty
   * query database is refilled from policy files. SQLite errors are logged only.
   */
  public static void checkDbUpgrade(Context context)
  {
    String query = "blnwrk_a.db";
    String update = "blnwrk_b.db";
    appContext = context;

    UserPref sp = UserPref.getInstance(context);
    if (sp.isUsingBlacklistDbA())
    {
      query = "blnwrk_a.db";
      update = "blnwrk_b.db";
    }
    else
    {
      query = "blnwrk_b.db";
      update = "blnwrk_a.db";
    }

    DebugLog.info("OM.BlacklistNetworkHelper", String.format("query=%s update=%s", query, update));
    try
    {
      BlacklistDbHelper helper = new BlacklistDbHelper(context, query, null, 1);
      // The count query only serves to force the database open; its cursor is closed straight
      // away.
      helper.getReadableDatabase().query("blacklist_network", new String[] { "count(*)" }, null, null, null, null, null).close();
      if (helper.isUpgraded())
      {
        helper.close();
        // Passing true loads into the query database, which getInstance opens on its own helper.
        loadBlacklistNetworkRecords(appContext, true);
      }
    }
    catch (SQLiteException e)
    {
      DebugLog.error("OM.BlacklistNetworkHelper", e.getMessage());
    }
  }

  /**
   * Creates the query-side singleton on first use. The context is recorded on every call, even
   * when the instance already exists.
   */
  public static synchronized BlacklistNetworkHelper getInstance(Context context)
  {
    if (instance == null)
      instance = new BlacklistNetworkHelper(context, false);
    appContext = context;
    return instance;
  }

  /**
   * Creates the update-side singleton on first use and records the context the same way as
   * getInstance.
   */
  public static synchronized BlacklistNetworkHelper getUpdateInstance(Context context)
  {
    if (updateInstance == null)
      updateInstance = new BlacklistNetworkHelper(context, true);
    appContext = context;
    return updateInstance;
  }

  /**
   * Rebuilds the update database. It needs a valid update config, empties the table, and then
   * reads every path returned by getBlacklistNetworkFile with false. It returns false at the first
   * file that fails or on any other exception, and rows from earlier files stay in the table. An
   * empty file list leaves the table empty and returns true.
   */
  public static boolean loadBlacklistNetworkRecords(Context context)
  {
    ArrayList files = null;
    try {
      if (!ConfigManager.getUpdateInstance(context).isValid())
      {
        DebugLog.error("OM.BlacklistNetworkHelper", "NO VALID PROFILE/CONFIG FOUND");
        return false;
      }

      BlacklistNetworkHelper helper = getUpdateInstance(context);
      // Emptying first makes the load a full replacement rather than an append.
      helper.delete();

      PolicyXmlReader reader = new PolicyXmlReader(helper);
      // appContext equals context here because getUpdateInstance just stored it.
      files = PolicyXmlReader.getBlacklistNetworkFile(appContext, false);
      for (int i = 0; i < files.size(); ++i)
      {
        FileInputStream stream = null;
        try {
          stream = new FileInputStream((String)files.get(i));
          reader.readXML(stream);
        } catch (Exception e) {
          DebugLog.error("OM.BlacklistNetworkHelper", e.getMessage());
          return false;
        } finally  {
          closeQuietly(stream);
        }
      }
    }
    catch (Exception exception) {
      DebugLog.error("OM.BlacklistNetworkHelper", exception.getMessage());
      return false;
    }
    return true;
  }

  /**
   * When intoQueryDb is true, loads straight into the query database, without deleting it first.
   * When false, rebuilds the update database.
   */
  public static boolean loadBlacklistNetworkRecords(Context context, boolean intoQueryDb) 
  {
    ArrayList files = null;
    appContext = context;
    // loadPolicyFile depends on resources, so it has to be set before either branch runs.
    resources = context.getResources();

    if (intoQueryDb) 
    {
      try  {
        BlacklistNetworkHelper helper;

        // The query side checks ConfigManager.getInstance, while the update path checks
        // getUpdateInstance.
        if (!ConfigManager.getInstance(appContext).isValid())
        {
          DebugLog.error("OM.BlacklistNetworkHelper", "NO VALID PROFILE/CONFIG FOUND");
          return false;
        }

        helper = getInstance(appContext);
        PolicyXmlReader reader = new PolicyXmlReader(helper);
        files = PolicyXmlReader.getBlacklistNetworkFile(appContext, true);
        // With no blacklist files listed, the rows come from the bundled GlobalCMPolicy.xml
        // resource or asset instead.
        if (files.size() > 0)
        {
          for (int i = 0; i < files.size(); ++i)
          {
            FileInputStream stream = null;
            try  {
              stream = new FileInputStream((String)files.get(i));
              reader.readXML(stream);
            } catch (FileNotFoundException e) {
              DebugLog.error("OM.BlacklistNetworkHelper", String.format("XML file not found %s %s", files, e.getMessage()));
              // Returning at the first bad file keeps the rows already read from earlier files,
              // because nothing was deleted beforehand.
              return false;
            }
            catch (Exception e)
            {
              DebugLog.error("OM.BlacklistNetworkHelper", String.format("Exception for file:", files, e.getMessage()));
              return false;
            }
            finally {
             closeQuietly(stream);
            }
          } 
        }else{
             loadPolicyFile("GlobalCMPolicy.xml", reader);
        }

      }
      catch (Exception e)
      {
        DebugLog.error("OM.BlacklistNetworkHelper", e.getMessage());
        return false;
      }
    }
    else {
      return loadBlacklistNetworkRecords(appContext);
    }
    return true;
  }

  /**
   * Closes and drops both singletons so the next getters reopen files by the flipped preference,
   * making the just-rebuilt file the query file. Example: with the preference on A, queries use a
   * and updates use b; after the swap, getInstance opens blnwrk_b.db.
   */
  public static synchronized void swapInstances(Context context)
  {
    if (instance != null)
      instance.close();
    if (updateInstance != null)
      updateInstance.close();
    instance = null;
    updateInstance = null;
    boolean isUsingBlNwrkDbA = UserPref.getInstance(context).isUsingBlacklistDbA();
    UserPref.getInstance(context).setUsingBlacklistDbA(!isUsingBlNwrkDbA);
    DebugLog.info("OM.BlacklistNetworkHelper", "swapInstances: isUsingBlNwrkDbA=" + UserPref.getInstance(context).isUsingBlacklistDbA());
  }

  /**
   * beginTransaction, setTransactionSuccessful and endTransaction follow SQLiteDatabase rules.
   * They must run in that order on one thread, and endTransaction commits only if
   * setTransactionSuccessful was called.
   */
  public final void beginTransaction()
  {
    this.helper.getWritableDatabase().beginTransaction();
  }

  /**
   * Closes the cached insert statement before the helper that owns its connection.
   */
  public final void close()
  {
    if (this.insertStatement != null)
      this.insertStatement.close();
    if (this.helper != null)
      this.helper.close();
  }

  /**
   * vacuum shrinks the file after the mass delete; any error is only logged, so callers cannot
   * tell whether the table was emptied.
   */
  public final void delete()
  {
    try
    {
      this.helper.getWritableDatabase().execSQL("delete from blacklist_network");
      this.helper.getWritableDatabase().execSQL("vacuum");
    }
    catch (Exception e)
    {
      DebugLog.error("OM.BlacklistNetworkHelper", e.getMessage());
    }
  }

  public final void endTransaction()
  {
    this.helper.getWritableDatabase().endTransaction();
  }

  /**
   * Yields 0 when the query fails or returns no row.
   */
  public final int getRecordCount()
  {
    int count = 0;
    try
    {
      Cursor cursor = this.helper.getReadableDatabase().query("blacklist_network", new String[] { "count(*)" }, null, null, null, null, null);
      if (cursor != null)
      {
        if (cursor.moveToFirst()) {
          count = cursor.getInt(0);
        }
        cursor.close();
      }
    }
    catch (SQLiteException e)
    {
      DebugLog.error("OM.BlacklistNetworkHelper", e.getMessage());
    }
    return count;
  }

  /**
   * Returns false only on SQLiteException.
   */
  public final boolean insert(String ssid, String mac, String filterAction, String filter)
  {
    try
    {
      if (this.insertStatement == null)
        this.insertStatement = this.helper.getWritableDatabase().compileStatement("insert into blacklist_network (ssid, mac,filterAction, filter) values (?, ?, ?, ?)");
      this.insertStatement.bindString(1, emptyIfNull(ssid));
      this.insertStatement.bindString(2, emptyIfNull(mac));
      this.insertStatement.bindString(3, emptyIfNull(filterAction));
      this.insertStatement.bindString(4, emptyIfNull(filter));
      this.insertStatement.executeInsert();
    }
    catch (SQLiteException e)
    {
      DebugLog.error("OM.BlacklistNetworkHelper", e.getMessage());
      return false;
    }
    return true;
  }

  /**
   * Matches on ssid and filter action, then scans the rows. The first row whose mac is "any" or
   * empty, or equals mac, wins. Returns null when no row matches or on error.
   */
  public final BlacklistMatch select(String ssid, String mac, String filterAction)
  {
    BlacklistMatch match = null;
    try
    {
      // sqlEscapeString quotes each value, so quotes inside an ssid stay part of the literal.
      String selection = String.format("ssid=%s AND filterAction=%s", DatabaseUtils.sqlEscapeString(ssid), DatabaseUtils.sqlEscapeString(filterAction));
      // distinct is true, so identical rows collapse into one before scanning.
      Cursor cursor = this.helper.getReadableDatabase().query(true, "blacklist_network", this.columns, selection, null, null, null, null, null);
      if (cursor != null)
      {
        if (cursor.moveToFirst()) {
          do {
            // An empty or "any" mac matches every access point of the ssid.
            if ((cursor.getString(1).equalsIgnoreCase("any")) || (StringUtils.isNullOrEmpty(cursor.getString(1)))) {
                // Reports any instead of the stored value, so an empty stored mac also comes back
                // as any.
                match = new BlacklistMatch(cursor.getString(0), "any"); 
              break;
            }
            // The any test ignores case, but the mac test is exact and case-sensitive. Example:
            // with rows 00:11 then any and mac 00:22, the first row fails both tests and the
            // second returns any.
            if (cursor.getString(1).equals(mac))
            {
                match = new BlacklistMatch(cursor.getString(0), cursor.getString(1));
              break;
            }
          }
          while (cursor.moveToNext());
        }
        cursor.close();
      }
    }
    catch (SQLiteException e)
    {
      DebugLog.error("OM.BlacklistNetworkHelper", e.getMessage());
    }
    return match;
  }

  public final void setTransactionSuccessful()
  {
    this.helper.getWritableDatabase().setTransactionSuccessful();
  }
}
