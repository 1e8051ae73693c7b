/*
 * Opens the SQLite database that holds the wifi_network table of directory networks. onCreate
 * builds the table. When the schema version changes, onUpgrade drops the table, rebuilds it empty
 * and sets a flag that callers read through isUpgraded to learn that the stored rows must be
 * loaded again.
 */
package com.ValvoZa.ZainPass.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ValvoZa.ZainPass.Util.DebugLog;

final class WifiNetworkDbHelper extends SQLiteOpenHelper {
	/**
	 * Set only by onUpgrade during an open after a version change, and never reset for this helper
	 * object.
	 */
	private boolean upgraded = false;

	public WifiNetworkDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public final boolean isUpgraded() {
		return upgraded;
	}

	@Override
	public final void onCreate(SQLiteDatabase database) {
		DebugLog.i("OM.WifiNetworkHelper", "onCreate");

		database.execSQL("create table wifi_network (id integer primary key autoincrement, "
				+ " priority integer, "
				+ " ssid text, "
				+ " prefix text, "
				+ " suffix text, "
				+ " auth_method text, "
				+ " security_mode text, "
				+ " security_key text, "
				+ " dir_id text, "
				+ " protocol text, "
				+ " outer_identity text, "
				+ " inner_identity text, "
				+ " ca_certificate text, "
				+ " forced_connect text, "
				+ " use_gateway_returned_url, "
				+ " post_connect_url )");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		DebugLog.i("OM.WifiNetworkHelper",
				String.format("onUpgrade from %d to %d", oldVersion, newVersion));

		// Every stored row is lost here, so the table has to be refilled after an upgrade.
		database.execSQL("drop table wifi_network");

		onCreate(database);

		upgraded = true;
	}
}
