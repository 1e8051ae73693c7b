/*
 * Stores network records in two database files, wifi_a.db and wifi_b.db, and picks between them
 * with a UserPref flag. The query instance reads one file and the update instance writes the
 * other. loadWifiRecords(Context) empties the update database and passes each directory XML file
 * under Profile_update to a DirectoryParser built on that helper. swapInstances then closes both
 * instances and flips the flag, so the next getInstance opens the file that was just filled.
 * select and getSsidSet read rows back as records or SSIDs. checkDbUpgrade opens the query file so
 * that a schema change is applied, and reloads that file from Profile when the upgrade emptied it.
 */
package com.ValvoZa.ZainPass.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.DirectoryParser;
import com.ValvoZa.ZainPass.config.DirectoryRecord;
import com.ValvoZa.ZainPass.config.DirectoryXml;
import com.ValvoZa.ZainPass.config.EapConfig;
import com.ValvoZa.ZainPass.config.NetworkRecord;
import com.ValvoZa.ZainPass.config.NetworkRecordList;
import com.ValvoZa.ZainPass.config.NetworkSource;
import com.ValvoZa.ZainPass.config.UserPref;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public final class WifiNetworkHelper {
	/**
	 * Bound to the database file that is not being queried; it is cleared together with instance
	 * by swapInstances.
	 */
	private static WifiNetworkHelper updateInstance;
	private static WifiNetworkHelper instance;
	/**
	 * Holds the last context passed to any static entry point. select and getSsidSet reach
	 * ConfigManager through it; getInstance and getUpdateInstance always set it before an instance
	 * exists.
	 */
	private static Context appContext;

	/**
	 * The order of this array fixes the cursor indexes that select reads: 0 ssid, 4 security_mode,
	 * 6 priority, 8 to 11 the EAP fields, 14 post_connect_url. It differs from both the table
	 * order and the bind order in insert.
	 */
	private String[] columnNames = new String[] { "ssid", "prefix", "suffix",
			"auth_method", "security_mode", "security_key", "priority",
			"dir_id", "protocol", "inner_identity", "outer_identity",
			"ca_certificate", "forced_connect", "use_gateway_returned_url",
			"post_connect_url" };
	/**
	 * Compiled on the first insert and reused for every later insert on this instance; released in
	 * close.
	 */
	private SQLiteStatement insertStatement;
	private WifiNetworkDbHelper helper;

	private WifiNetworkHelper(Context context, boolean useDbB) {
		String sourceDBname;
		String targetDBname;

		// For example, when isUsingWifiA is true the query instance opens wifi_a.db and the update
		// instance opens wifi_b.db. Version 4 must match the version used in checkDbUpgrade, or
		// the two would upgrade the same file differently.
		if (UserPref.getInstance(context).isUsingWifiA()) {
			sourceDBname = "wifi_a.db";
			targetDBname = "wifi_b.db";
		} else {
			sourceDBname = "wifi_b.db";
			targetDBname = "wifi_a.db";
		}

		DebugLog.i("OM.WifiNetworkHelper", String.format(
				"query=%s update=%s", sourceDBname, targetDBname));

		// The update instance works on the database that is not currently queried
		helper = new WifiNetworkDbHelper(context, (useDbB ? targetDBname
				: sourceDBname), null, 4);
	}

	/**
	 * Needed because insert binds every text column with bindString, which does not accept null,
	 * so an absent field is stored as an empty string.
	 */
	private static String nullToEmpty(String value) {
		return value != null ? value : "";
	}

	/**
	 * Close failures are only logged, so a finally block calling this cannot replace the loop's
	 * own result with an exception.
	 */
	private static void closeStream(InputStream inputStream) {
		if (inputStream != null)
			try {
				inputStream.close();
			} catch (IOException e) {
				DebugLog.e("OM.WifiNetworkHelper", "IOException: ",
						e.getMessage());
			}
	}

	public static void checkDbUpgrade(Context context) {
		appContext = context;

		String sourceDBname;
		String targetDBname;

		if (UserPref.getInstance(context).isUsingWifiA()) {
			sourceDBname = "wifi_a.db";
			targetDBname = "wifi_b.db";
		} else {
			sourceDBname = "wifi_b.db";
			targetDBname = "wifi_a.db";
		}

		DebugLog.i("OM.WifiNetworkHelper",
				String.format("query=%s update=%s", sourceDBname, targetDBname));

		Cursor cursor = null;

		try {
			WifiNetworkDbHelper dbHelp = new WifiNetworkDbHelper(context,
					(sourceDBname), null, 4);
			// Opening the database runs onUpgrade if the schema version changed
			SQLiteDatabase db = dbHelp.getReadableDatabase();
			// The count is never read. The query only has to run, and a failure shows up as the
			// SQLiteException logged below.
			String columns[] = new String[] { "count(*)" };

			cursor = db.query("wifi_network", columns, null, null, null, null,
					null);
			cursor.close();

			// Records are read again only after an upgrade has emptied the table. dbHelp is closed
			// first because the reload opens the same file again through the query instance.
			if (dbHelp.isUpgraded()) {
				dbHelp.close();
				loadWifiRecords(appContext, true);
			}

		} catch (SQLiteException e) {
			DebugLog.e("OM.WifiNetworkHelper",
					e.getMessage());
		}
	}

	/**
	 * Created lazily, with its file fixed at creation, so it keeps reading the same file until
	 * swapInstances clears it. appContext is refreshed on every call.
	 */
	public static synchronized WifiNetworkHelper getInstance(Context context) {
		if (instance == null) {
			instance = new WifiNetworkHelper(context, false);
		}

		appContext = context;

		return instance;
	}

	public static synchronized WifiNetworkHelper getUpdateInstance(
			Context context) {
		if (updateInstance == null) {
			updateInstance = new WifiNetworkHelper(context, true);
		}

		appContext = context;

		return updateInstance;
	}

	/**
	 * Rebuilds the update database from the update configuration. It returns false when that
	 * configuration is invalid, and stops at the first directory that fails, keeping the rows
	 * already inserted for earlier directories. getUpdateInstance sets appContext to context
	 * before the loop, so the getDir calls below use the caller's context.
	 */
	public static boolean loadWifiRecords(Context context) {
		boolean succeeded = true;
		String xmlPath = "";
		FileInputStream directoryStream = null;

		try {
			ConfigManager configMgr = ConfigManager.getUpdateInstance(context);
			if (!configMgr.isValid()) {
				DebugLog.e("OM.WifiNetworkHelper",
						"NO VALID PROFILE/CONFIG FOUND");

				return false;
			}

			WifiNetworkHelper helper = getUpdateInstance(context);
			// Clearing first means the update database holds only rows parsed in this run.
			helper.delete();

			DirectoryParser parser = new DirectoryParser(helper);

			for (DirectoryXml directoryXml : configMgr.getDirectoryXmlList()) {
				// Reset each pass so the finally block cannot close the previous directory's
				// stream a second time.
				directoryStream = null;

				try {
					xmlPath = appContext.getDir("Profile_update", Context.MODE_PRIVATE) + "/"
							+ directoryXml.getFileName();
					directoryStream = new FileInputStream(xmlPath);

					parser.setDirectoryID(directoryXml.getId());
					parser.setCertificatePath(appContext.getDir("Profile_update", Context.MODE_PRIVATE).toString() + "/Custom");
										
					DirectoryRecord dirRecord = configMgr.getDirectoryRecord(directoryXml.getId());
					// A directory with no DirectoryRecord throws here; the generic catch below
					// turns that into a false result and ends the loop.
					parser.setForcedAutoConnect(dirRecord.getForcedAutoConnect());
					
					parser.readXML(directoryStream);

					DebugLog.i("OM.WifiNetworkHelper", String.format(
							"directory %s loaded", xmlPath));
				} catch (IOException exception) {
					DebugLog.e("OM.WifiNetworkHelper", String.format(
							"XML file not found %s %s", xmlPath,
							exception.getMessage()));

					succeeded = false;
					break;
				} catch (Exception exception) {
					DebugLog.e("OM.WifiNetworkHelper", String.format(
							"error processing directory XML %s %s", xmlPath,
							exception.getMessage()));

					succeeded = false;
					break;
				} finally {
					closeStream(directoryStream);
				}
			}
		} catch (Exception exception) {
			DebugLog.e("OM.WifiNetworkHelper", String.format(
					"error processing directory XML %s %s", xmlPath,
					exception.getMessage()));

			succeeded = false;
		}

		return succeeded;
	}

	/**
	 * With existingdbB false this is the full update-database reload. With true it parses the
	 * Profile files straight into the query instance, which checkDbUpgrade uses after an upgrade
	 * emptied that table. No certificate path is set on the parser in that branch.
	 */
	public static boolean loadWifiRecords(Context context, boolean existingdbB) {
		appContext = context;

		boolean succeeded = true;
		String fileName = "";

		if (!existingdbB) {
			succeeded = loadWifiRecords(appContext);
		} else {

			ConfigManager configMgr;
			FileInputStream inputStream = null;

			try {
				configMgr = ConfigManager.getInstance(appContext);
				if (!configMgr.isValid()) {
					DebugLog.e("OM.WifiNetworkHelper",
							"NO VALID PROFILE/CONFIG FOUND");

					return false;
				}

				// No delete here, so parsed rows are added to whatever the query database already
				// holds.
				WifiNetworkHelper helper = getInstance(appContext);
				DirectoryParser parser = new DirectoryParser(helper);

				for (DirectoryXml directoryXml : configMgr
						.getDirectoryXmlList()) {
					fileName = appContext.getDir("Profile", Context.MODE_PRIVATE) + "/"
							+ directoryXml.getFileName();
					inputStream = null;

					try {
						inputStream = new FileInputStream(fileName);
						parser.setDirectoryID(directoryXml.getId());

						DirectoryRecord dirRecord = configMgr.getDirectoryRecord(directoryXml.getId());
						parser.setForcedAutoConnect(dirRecord.getForcedAutoConnect());
						
						parser.readXML(inputStream);

					} catch (FileNotFoundException exception) {
						DebugLog.e("OM.WifiNetworkHelper", String.format(
								"XML file not found %s %s", fileName,
								exception.getMessage()));

						succeeded = false;
						break;
					} catch (Exception exception) {
						DebugLog.e("OM.WifiNetworkHelper", String.format(
								"error reading directory XML %s %s", fileName,
								exception.getMessage()));

						succeeded = false;
						break;
					} finally {
						closeStream(inputStream);
					}
				}
			} catch (Exception exception) {
				DebugLog.e("OM.WifiNetworkHelper", String.format(
						"error reading directory XML %s %s", fileName,
						exception.getMessage()));

				succeeded = false;
			}
		}

		return succeeded;
	}

	/**
	 * Logs whether each file exists, using the fixed /data/data/<package>/databases location. Any
	 * failure is logged instead of thrown.
	 */
	public static void logDbFileState(Context context) {
		try {
			String fileA = "/data/data/" + context.getPackageName()
					+ "/databases/wifi_a.db";
			String fileB = "/data/data/" + context.getPackageName()
					+ "/databases/wifi_b.db";

			File Afile = new File(fileA);
			File Bfile = new File(fileB);

			DebugLog.i("OM.WifiNetworkHelper",
					String.format("existance: wifi_a.db=%s wifi_b.db=%s",
							Afile.exists(), Bfile.exists()));

		} catch (Exception e) {
			DebugLog.e("OM.WifiNetworkHelper", e.getMessage());
		}
	}

	/**
	 * Closing and clearing both instances forces the next getInstance and getUpdateInstance to
	 * reopen with the flipped flag. For example, when isUsingWifiA was true it becomes false, and
	 * the next getInstance opens wifi_b.db, the file the update instance had been filling.
	 */
	public static synchronized void swapInstances(Context context) {
		if (instance != null) {
			instance.close();
		}
		if (updateInstance != null) {
			updateInstance.close();
		}

		instance = null;
		updateInstance = null;
		UserPref.getInstance(context).setUsingWifiA(
				!UserPref.getInstance(context).isUsingWifiA());

		DebugLog.i(
				"OM.WifiNetworkHelper",
				"swapInstances: isUsingWifiA="
						+ UserPref.getInstance(context).isUsingWifiA());
	}

	/**
	 * Used together with setTransactionSuccessful and endTransaction on the writable database.
	 * Ending without marking success rolls back every insert made since begin.
	 */
	public final void beginTransaction() {
		helper.getWritableDatabase().beginTransaction();
	}

	/**
	 * Closes the compiled insert statement before the helper that owns its database. swapInstances
	 * drops the references afterwards.
	 */
	public final void close() {
		if (insertStatement != null) {
			insertStatement.close();
		}
		if (helper != null) {
			helper.close();
		}
	}

	/**
	 * Failures are logged and swallowed, so loadWifiRecords goes on parsing even if clearing
	 * failed. vacuum shrinks the file after the rows are removed.
	 */
	public final void delete() {
		try {
			helper.getWritableDatabase().execSQL("delete from wifi_network");
			helper.getWritableDatabase().execSQL("vacuum");
		} catch (Exception e) {
			DebugLog.e("OM.WifiNetworkHelper", e.getMessage());
		}
	}

	public final void endTransaction() {
		helper.getWritableDatabase().endTransaction();
	}

	/**
	 * Returns 0 both for an empty table and when the query fails.
	 */
	public final int getRecordCount() {
		int recordCount = 0;

		try {
			SQLiteDatabase database = helper.getReadableDatabase();
			String columns[] = new String[] { "count(*)" };

			Cursor cursor = database.query("wifi_network", columns, null, null,
					null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					recordCount = cursor.getInt(0);
				}
				cursor.close();
			}
		} catch (SQLiteException e) {
			DebugLog.e("OM.WifiNetworkHelper", e.getMessage());
		}

		return recordCount;
	}

	/**
	 * Returns null when ConfigManager lists no directories. Otherwise it returns a set, possibly
	 * empty, of the distinct SSIDs, skipping the empty strings that insert stores for a null ssid.
	 */
	public final Set getSsidSet() {
		Set ssidSet = null;

		if (ConfigManager.getInstance(appContext).getDirectoryList().size() == 0) {
			DebugLog.i("OM.WifiNetworkHelper", "Direcory list is empty!!");
			return null;
		}

		ssidSet = new HashSet();

		try {
			SQLiteDatabase database = helper.getReadableDatabase();
			boolean distinct = true;
			String columns[] = new String[] { "ssid" };

			Cursor cursor = database.query(distinct, "wifi_network", columns,
					null, null, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String ssid = cursor.getString(0);
					if ((ssid != null) && (ssid.length() > 0)) {
						ssidSet.add(ssid);
					}
				}
				cursor.close();
			}
		} catch (SQLiteException e) {
			DebugLog.e("OM.WifiNetworkHelper", e.getMessage());
		}

		return ssidSet;
	}

	public final boolean insert(int priority, String ssid, String prefix,
			String suffix, String authMethod, String securityMode,
			String securityKey, String dirId, String protocol,
			String innerIdentity, String outerIdentity,
			String caCertificatePath, String forcedAutoConnect,
			String urlFetch, String postUrl) {
		boolean succeeded = true;

		try {
			if (insertStatement == null) {
				insertStatement = helper
						.getWritableDatabase()
						.compileStatement(
								"insert into wifi_network (priority, ssid, prefix, suffix, auth_method, security_mode, security_key, dir_id, protocol, inner_identity, outer_identity, ca_certificate, forced_connect, Use_gateway_returned_url, post_connect_url) values (?, ?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			}

			insertStatement.bindLong(1, priority);
			insertStatement.bindString(2, nullToEmpty(ssid));
			insertStatement.bindString(3, nullToEmpty(prefix));
			insertStatement.bindString(4, nullToEmpty(suffix));
			insertStatement.bindString(5, nullToEmpty(authMethod));
			insertStatement.bindString(6, nullToEmpty(securityMode));
			insertStatement.bindString(7, nullToEmpty(securityKey));
			insertStatement.bindString(8, nullToEmpty(dirId));
			insertStatement.bindString(9, nullToEmpty(protocol));
			insertStatement.bindString(10, nullToEmpty(innerIdentity));
			insertStatement.bindString(11, nullToEmpty(outerIdentity));
			insertStatement.bindString(12, nullToEmpty(caCertificatePath));
			insertStatement.bindString(13, nullToEmpty(forcedAutoConnect));
			insertStatement.bindString(14, nullToEmpty(urlFetch));
			insertStatement.bindString(15, nullToEmpty(postUrl));

			insertStatement.executeInsert();
		} catch (SQLiteException e) {
			DebugLog.e("OM.WifiNetworkHelper", e.getMessage());

			succeeded = false;
		}

		return succeeded;
	}

	/**
	 * Returns null when there are no directories, when no row passes the checks, or when a query
	 * error is logged. Otherwise it returns matching records in ascending priority order, one per
	 * distinct authentication key.
	 */
	public final NetworkRecordList select(String ssid, String security) {

		String selection = "";
		Cursor cursor = null;

		if (ConfigManager.getInstance(appContext).getDirectoryList().size() == 0) {
			DebugLog.i("OM.WifiNetworkHelper", "Direcory list is empty!!");
			return null;
		}

		NetworkRecordList networkList = null;

		try {
			// sqlEscapeString wraps the value in quotes and doubles any inner quote, so O'Net
			// becomes 'O''Net'.
			selection = String.format("ssid= %s",
					DatabaseUtils.sqlEscapeString(ssid));

			String authInfo;

			// Auth info combinations already added, to skip duplicates
			HashSet directoryIdSet = new HashSet();

			// The security argument is a bit mask. If it cannot be parsed it stays 0, and since 0
			// ANDed with anything is 0, no record is returned.
			int sec = 0;

			try {
				sec = Integer.valueOf(security);
			} catch (NumberFormatException e) {
				DebugLog.e("OM.WifiNetworkHelper", String.format(
						"Invalid security value %s for %s", security, ssid));
			}

			SQLiteDatabase database = helper.getReadableDatabase();

			boolean distinct = true;
			String orderBy = "priority";

			cursor = database.query(distinct, "wifi_network", columnNames,
					selection, null, null, null, orderBy, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					authInfo = "";

					// The security_mode text is read as an integer and tested against the mask.
					// With sec 6, a stored "2" gives 2 and is kept, while a stored "1" gives 0 and
					// is skipped.
					if ((sec & cursor.getInt(4)) != 0) {
						NetworkRecord networkRecord = new NetworkRecord();
						networkRecord.setSsid(cursor.getString(0));
						networkRecord.setPrefix(cursor.getString(1));
						networkRecord.setSuffix(cursor.getString(2));
						networkRecord.setAuthMethod(cursor.getString(3));
						networkRecord.setSecurityMode(cursor.getString(4));
						networkRecord.setSecurityKey(cursor.getString(5));
						networkRecord.setPriority(cursor.getInt(6));
						networkRecord.setDirectoryId(cursor.getString(7));
						networkRecord.setSource(NetworkSource.DIRECTORY);

						networkRecord.setEapConfig(new EapConfig(
								cursor.getString(8), cursor.getString(9),
								cursor.getString(10), cursor.getString(11)));
						networkRecord.setForcedAutoConnect(cursor.getString(12));
						networkRecord.setGatewayReturnedURLFlag(cursor
								.getString(13));
						networkRecord.setLocalContentURL(cursor.getString(14));

						String dirAuth = ConfigManager.getInstance(appContext)
								.getAuthFormat(networkRecord.getDirectoryId());

						DirectoryRecord dirRecord = ConfigManager
								.getInstance(appContext).getDirectoryRecord(
										networkRecord.getDirectoryId());

						if (dirRecord != null) {
							boolean isUserNameEnable = dirRecord
									.isUsidEnabled();

							// The key joins the record's auth info, the directory's auth format
							// and its usid flag. Rows arrive ordered by priority, so the first row
							// kept for each key is the one with the lowest priority value.
							authInfo = networkRecord.getAuthInfo() + dirAuth
									+ isUserNameEnable;

						} else {
							// skip NetworkRecord
							continue;
						}

						if (!directoryIdSet.contains(authInfo)) {
							DebugLog.i("OM.WifiNetworkHelper",
									ssid,
									" ",
									authInfo,
									"and",
									String.format("selection: %s >> %s",
											selection, networkRecord
													.toString()));

							if (networkList == null) {
								networkList = new NetworkRecordList();
							}

							networkList.add(networkRecord);
							directoryIdSet.add(authInfo);
						}
					}
				}

				cursor.close();
			}

			if (networkList == null) {
				DebugLog.i("OM.WifiNetworkHelper",
						String.format("selection: %s returned no records",
								selection));
			}
		} catch (SQLiteException e) {
			DebugLog.e("OM.WifiNetworkHelper", e.getMessage());
		}

		return networkList;
	}

	/**
	 * Marks the transaction opened by beginTransaction for commit when endTransaction is called.
	 */
	public final void setTransactionSuccessful() {
		helper.getWritableDatabase().setTransactionSuccessful();
	}

}
