package com.ValvoZa.ZainPass.usage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.Measurement;
import com.ValvoZa.ZainPass.Util.StoragePaths;
import com.ValvoZa.ZainPass.Wlan.WifiNetwork;
import com.ValvoZa.ZainPass.measurement.LocationSample;
import com.ValvoZa.ZainPass.storage.RecentConnectionHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The usage database (usage.db) and the intents it sends. Tables usage_by_network and usage_by_app
 * hold, per day ("yyyy-MM-dd"), link type (wifi or mobile) and network or app name, the bytes
 * received and sent. Traffic is added from the OS counters ConnectionManager polls; the totals of
 * the current usage period feed the dashboards and the mobile usage alert.
 */
public final class IntentActions {
    /** Sent (to this app only) whenever the usage data changed; the dashboards reload getData(). */
    public static final String ACTION_DATA_UPDATED = "com.ValvoZa.ZainPass.usage.DATA_UPDATED";
    public static final String USAGE_UPDATE = ACTION_DATA_UPDATED;
    /** Shown by Ui.NotificationReceiver; the int extra "threshold" is the percent of the limit used. */
    private static final String ACTION_USAGE_ALERT = "com.ValvoZa.ZainPass.Usage.Alert";
    private static final int[] ALERT_THRESHOLDS = {100, 80};
    private static final String[] TABLES = {"usage_by_app", "usage_by_network"};
    private static final String TAG = "OM.IntentActions";
    private static IntentActions instance;

    private final Context context;
    private final SQLiteOpenHelper helper;
    private final NetworkCounters lastWifi = new NetworkCounters();
    private final NetworkCounters lastMds = new NetworkCounters();
    private boolean haveLastWifi;
    private boolean haveLastMds;
    private boolean wifiActive;
    private boolean mdsActive;
    private final Map<Integer, long[]> lastUidBytes = new HashMap<Integer, long[]>();
    private boolean capEnabled;
    private long capBytes;
    private int startDay = 1;
    private Measurement data = new Measurement();

    private IntentActions(Context context) {
        this.context = context;
        helper = new SQLiteOpenHelper(context, "usage.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("create table " + table + " (day text, type text, name text, rx integer, tx integer, primary key (day, type, name))");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                for (String table : TABLES) {
                    db.execSQL("drop table if exists " + table);
                }
                onCreate(db);
            }
        };
    }

    public static synchronized IntentActions getInstance(Context context) {
        if (instance == null) {
            instance = new IntentActions(context.getApplicationContext());
            instance.refreshData();
        }
        return instance;
    }

    /** The current period's usage: see compute(). */
    public final synchronized Measurement getData() {
        return data;
    }

    /** Recomputes the period totals and tells the dashboards. */
    public final synchronized void refreshData() {
        try {
            data = compute();
        } catch (RuntimeException e) {
            DebugLog.error(TAG, "refreshData: ", e.getMessage());
        }
        context.sendBroadcast(new Intent(ACTION_DATA_UPDATED).setPackage(context.getPackageName()));
    }

    /**
     * Sets the mobile data limit: an alert is sent once per period at 80 % and at 100 % of
     * limitBytes, counted from startDay of each month; resetAlerts lets this period alert again.
     */
    public final synchronized void setMdsCapParams(boolean enabled, long limitBytes, int startDay, boolean resetAlerts) {
        capEnabled = enabled;
        capBytes = limitBytes;
        this.startDay = startDay;
        if (resetAlerts) {
            prefs().edit().remove("alertLevel").commit();
        }
        refreshData();
        checkCap();
    }

    /** The OS counters when Wi-Fi connected; Wi-Fi traffic is counted from them. */
    public final synchronized void setLastWifiCounters(NetworkCounters counters) {
        lastWifi.copyFrom(counters);
        haveLastWifi = true;
    }

    /** The OS counters when mobile data connected; mobile traffic is counted from them. */
    public final synchronized void setLastMdsCounters(NetworkCounters counters) {
        lastMds.copyFrom(counters);
        haveLastMds = true;
    }

    /**
     * Adds the traffic since the last call to today's rows of the connected links; a null argument
     * means that link is down. App traffic goes to the Wi-Fi link when it is up.
     */
    public final synchronized void process(NetworkCounters wifi, NetworkCounters mds) {
        wifiActive = wifi != null;
        mdsActive = mds != null;
        String today = DateUtil.getCurrentDateString();
        SQLiteDatabase db = helper.getWritableDatabase();
        if (wifi != null) {
            addLinkTraffic(db, today, WifiSignalMeter.WIFI_TYPE, wifiName(), wifi, lastWifi, haveLastWifi);
            haveLastWifi = true;
        }
        if (mds != null) {
            addLinkTraffic(db, today, WifiSignalMeter.MDS_TYPE, mobileName(), mds, lastMds, haveLastMds);
            haveLastMds = true;
        }
        addAppTraffic(db, today, wifi != null ? WifiSignalMeter.WIFI_TYPE : (mds != null ? WifiSignalMeter.MDS_TYPE : null));
        refreshData();
        checkCap();
    }

    /** Counts the traffic up to now for the links that were up at the last process call. */
    public final synchronized void writeCounters() {
        NetworkCounters now = new NetworkCounters();
        now.updateFromOs();
        process(wifiActive ? now : null, mdsActive ? now : null);
    }

    public final synchronized void clearDb() {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (String table : TABLES) {
            db.delete(table, null, null);
        }
        refreshData();
    }

    /** Merges the rows of days before the given day into one row per usage period and name. */
    public final synchronized void consolidate(String beforeDay) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (String table : TABLES) {
                Map<String, long[]> sums = new HashMap<String, long[]>();
                Cursor cursor = db.query(table, new String[] {"day", "type", "name", "rx", "tx"}, "day < ?", new String[] {beforeDay}, null, null, null);
                while (cursor.moveToNext()) {
                    String key = DateUtil.getPeriodStart(cursor.getString(0), startDay) + "\n" + cursor.getString(1) + "\n" + cursor.getString(2);
                    long[] sum = sums.get(key);
                    if (sum == null) {
                        sums.put(key, sum = new long[2]);
                    }
                    sum[0] += cursor.getLong(3);
                    sum[1] += cursor.getLong(4);
                }
                cursor.close();
                db.delete(table, "day < ?", new String[] {beforeDay});
                for (Map.Entry<String, long[]> entry : sums.entrySet()) {
                    String[] key = entry.getKey().split("\n", 3);
                    add(db, table, key[0], key[1], key[2], entry.getValue()[0], entry.getValue()[1]);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        refreshData();
    }

    /**
     * Writes usage_by_app.txt and usage_by_network.txt (day,type,name,rx,tx) and the recent
     * connections to external storage; returns the three row counts.
     */
    public final synchronized int[] dumpDb() {
        int[] counts = new int[3];
        for (int i = 0; i < TABLES.length; i++) {
            try {
                PrintWriter writer = new PrintWriter(new FileWriter(StoragePaths.externalStorageDir + TABLES[i] + ".txt", false));
                writer.println("day,type,name,rx,tx");
                Cursor cursor = helper.getReadableDatabase().query(TABLES[i], new String[] {"day", "type", "name", "rx", "tx"}, null, null, null, null, "day");
                while (cursor.moveToNext()) {
                    writer.println(cursor.getString(0) + "," + cursor.getString(1) + "," + cursor.getString(2) + "," + cursor.getLong(3) + "," + cursor.getLong(4));
                    counts[i]++;
                }
                cursor.close();
                writer.close();
            } catch (IOException e) {
                DebugLog.error(TAG, "dumpDb: ", e.getMessage());
            }
        }
        counts[2] = RecentConnectionHelper.getInstance(context).dumpDb();
        return counts;
    }

    /**
     * Replaces each table with the rows of its dump file in the import directory, where there is
     * one; returns the row counts read (app, network).
     */
    public final synchronized int[] importDb() {
        int[] counts = new int[2];
        SQLiteDatabase db = helper.getWritableDatabase();
        for (int i = 0; i < TABLES.length; i++) {
            db.beginTransaction();
            try {
                BufferedReader reader = new BufferedReader(new FileReader(StoragePaths.importDir + TABLES[i] + ".txt"));
                db.delete(TABLES[i], null, null);
                String line = reader.readLine();
                while ((line = reader.readLine()) != null) {
                    // The name may hold commas: it runs from the second comma to the second-last.
                    int first = line.indexOf(','), second = line.indexOf(',', first + 1);
                    int last = line.lastIndexOf(','), secondLast = line.lastIndexOf(',', last - 1);
                    if (first < 0 || second < 0 || secondLast <= second) {
                        continue;
                    }
                    add(db, TABLES[i], line.substring(0, first), line.substring(first + 1, second), line.substring(second + 1, secondLast),
                            Long.parseLong(line.substring(secondLast + 1, last)), Long.parseLong(line.substring(last + 1)));
                    counts[i]++;
                }
                reader.close();
                db.setTransactionSuccessful();
            } catch (IOException e) {
                DebugLog.error(TAG, "importDb: ", e.getMessage());
            } catch (NumberFormatException e) {
                DebugLog.error(TAG, "importDb: ", e.getMessage());
            } finally {
                db.endTransaction();
            }
        }
        refreshData();
        return counts;
    }

    /**
     * startTime and endTime: Wi-Fi bytes received and sent this period; startLocation and
     * endLocation: the Wi-Fi and mobile totals; firstList and secondList: AppUsageRecords of the
     * apps and of the networks, largest first.
     */
    private Measurement compute() {
        String start = DateUtil.getPeriodStart(DateUtil.getCurrentDateString(), startDay);
        long[] wifi = linkTotal(WifiSignalMeter.WIFI_TYPE, start);
        long[] mds = linkTotal(WifiSignalMeter.MDS_TYPE, start);
        Measurement measurement = new Measurement();
        measurement.startTime = wifi[0];
        measurement.endTime = wifi[1];
        measurement.startLocation = new LocationSample(WifiSignalMeter.WIFI_TYPE, start, wifi[0], wifi[1]);
        measurement.endLocation = new LocationSample(WifiSignalMeter.MDS_TYPE, start, mds[0], mds[1]);
        measurement.firstList = usageList(TABLES[0], start);
        measurement.secondList = usageList(TABLES[1], start);
        return measurement;
    }

    private long[] linkTotal(String type, String start) {
        Cursor cursor = helper.getReadableDatabase().rawQuery("select total(rx), total(tx) from usage_by_network where type = ? and day >= ?", new String[] {type, start});
        long[] total = new long[2];
        if (cursor.moveToFirst()) {
            total[0] = cursor.getLong(0);
            total[1] = cursor.getLong(1);
        }
        cursor.close();
        return total;
    }

    private ArrayList<AppUsageRecord> usageList(String table, String start) {
        ArrayList<AppUsageRecord> list = new ArrayList<AppUsageRecord>();
        Cursor cursor = helper.getReadableDatabase().rawQuery("select name, total(rx + tx) as bytes from " + table + " where day >= ? group by name order by bytes desc", new String[] {start});
        while (cursor.moveToNext()) {
            list.add(new AppUsageRecord(cursor.getString(0), cursor.getLong(1)));
        }
        cursor.close();
        return list;
    }

    private void checkCap() {
        if (!capEnabled || capBytes <= 0) {
            return;
        }
        String start = DateUtil.getPeriodStart(DateUtil.getCurrentDateString(), startDay);
        SharedPreferences prefs = prefs();
        int level = start.equals(prefs.getString("alertPeriod", "")) ? prefs.getInt("alertLevel", 0) : 0;
        long percent = data.endLocation.getTotalBytes() * 100 / capBytes;
        for (int threshold : ALERT_THRESHOLDS) {
            if (percent >= threshold) {
                if (threshold > level) {
                    DebugLog.info(TAG, "mobile usage reached ", String.valueOf(threshold), "% of the limit");
                    prefs.edit().putString("alertPeriod", start).putInt("alertLevel", threshold).commit();
                    context.sendBroadcast(new Intent(ACTION_USAGE_ALERT).setPackage(context.getPackageName()).putExtra("threshold", threshold));
                }
                return;
            }
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("usage", Context.MODE_PRIVATE);
    }

    private void addLinkTraffic(SQLiteDatabase db, String day, String type, String name, NetworkCounters now, NetworkCounters last, boolean haveLast) {
        long rx = now.getRxBytes(type) - last.getRxBytes(type);
        long tx = now.getTxBytes(type) - last.getTxBytes(type);
        // Without a baseline, or after the OS counters restarted, counting starts from here.
        if (haveLast && rx >= 0 && tx >= 0 && rx + tx > 0) {
            add(db, "usage_by_network", day, type, name, rx, tx);
        }
        last.copyFrom(now);
    }

    /** Adds each app's traffic since the last call (per uid, labelled with its app) to the link. */
    private void addAppTraffic(SQLiteDatabase db, String day, String type) {
        PackageManager pm = context.getPackageManager();
        Map<Integer, String> names = new HashMap<Integer, String>();
        for (Iterator<ApplicationInfo> it = pm.getInstalledApplications(0).iterator(); it.hasNext(); ) {
            ApplicationInfo info = it.next();
            if (!names.containsKey(info.uid)) {
                names.put(info.uid, String.valueOf(pm.getApplicationLabel(info)));
            }
        }
        for (Map.Entry<Integer, String> entry : names.entrySet()) {
            int uid = entry.getKey();
            long rx = Math.max(0, TrafficStats.getUidRxBytes(uid));
            long tx = Math.max(0, TrafficStats.getUidTxBytes(uid));
            long[] last = lastUidBytes.put(uid, new long[] {rx, tx});
            if (type != null && last != null && rx >= last[0] && tx >= last[1] && rx + tx > last[0] + last[1]) {
                add(db, "usage_by_app", day, type, entry.getValue(), rx - last[0], tx - last[1]);
            }
        }
    }

    private static void add(SQLiteDatabase db, String table, String day, String type, String name, long rx, long tx) {
        db.execSQL("insert or ignore into " + table + " (day, type, name, rx, tx) values (?, ?, ?, 0, 0)", new Object[] {day, type, name});
        db.execSQL("update " + table + " set rx = rx + ?, tx = tx + ? where day = ? and type = ? and name = ?", new Object[] {rx, tx, day, type, name});
    }

    private String wifiName() {
        WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        return info == null ? "" : WifiNetwork.stripSsidQuotes(info.getSSID());
    }

    private String mobileName() {
        String name = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        return name == null ? "" : name;
    }
}
