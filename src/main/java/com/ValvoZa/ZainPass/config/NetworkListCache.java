/*
 * Caches network record lists under an ssid-and-encryption key so repeated lookups avoid
 * WifiNetworkHelper queries. getInstance returns one shared instance and records the latest
 * context. getNetworkRecord serves manual-login ssids, cached lists or database rows, caches
 * placeholder records when nothing is found, and expires lists not read for two hours. The
 * three-argument overload first checks ServerCache and FalsePositiveHandler and returns a
 * blacklist placeholder for flagged networks. initialize attaches a LocationEventListener that
 * keeps latitude and longitude current for analytics.
 */
package com.ValvoZa.ZainPass.config;

import android.content.Context;

import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.EventMgr.LocationEvent;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Wlan.FalsePositiveHandler;
import com.ValvoZa.ZainPass.Wlan.WifiNetwork;
import com.ValvoZa.ZainPass.analytics.ClientTracker;
import com.ValvoZa.ZainPass.storage.WifiNetworkHelper;

import java.util.Iterator;
import java.util.Set;

public final class NetworkListCache
{
  private static NetworkListCache instance = null;
  /**
   * Written by LocationEventListener, along with longitude; null until the first location event,
   * so getBLAnalytics prints "null" before then.
   */
  String latitude;
  private EventListener locationListener;
  String longitude;
  private static String logTag = "OM.IPASSNwListStore";
  /**
   * Overwritten on every getInstance call, so lookups use the most recent context.
   */
  private static Context appContext;
  private RecordCache networkRecords;
  /**
   * Time of the last expiry pass. It starts at construction, so the first pass runs no sooner than
   * two hours later.
   */
  private long lastGcTime;
  
  private NetworkListCache()
  {
    lastGcTime = System.currentTimeMillis();
    networkRecords = new RecordCache();
  }

  private static String cacheKey(String ssid, String encryption)
  {
    // For example, ssid "Cafe" with encryption "X" gives "Cafe:X"; both getNetworkRecord overloads
    // build their keys here.
    return ssid + ":" + encryption;
  }

  public static synchronized NetworkListCache getInstance(Context context)
  {
    appContext = context;
    if (instance == null)
    {
      DebugLog.info(logTag, "new instance");
      instance = new NetworkListCache();
    }
    return instance;
  }

  public final void clearCache()
  {
    synchronized (networkRecords)
    {
      networkRecords.clear();
    }
  }

  public final String getBLAnalytics(String ssid, String bssid)
  {
    StringBuilder builder = (new StringBuilder());
    ConfigManager configManager = ConfigManager.getInstance(appContext);
    // Produces "ssid, profileId, bssid, latitude, longitude" as the label of the blacklist
    // analytics event.
    return builder.append(ssid).append(", ").append(configManager.getProfileID()) .append(", ").append(bssid).append(", ").append(this.latitude).append(", ").append(this.longitude).toString();
  }

  public final NetworkRecordList getNetworkRecord(String ssid, String security)
  {
    String encryption = WifiNetwork.android2ipassWifiEncryption(security);
    NetworkRecordList networkrecordlist = null;
    ApplicationPrefs applicationPrefs = ApplicationPrefs.getInstance(appContext);
    // A manual-login ssid always gets a fresh priority-1001 placeholder that replaces any cached
    // list, and this path skips the expiry pass.
    if (applicationPrefs.foundInExclusivesPref(ssid))
    {
      networkrecordlist = new NetworkRecordList();
      networkrecordlist.add(new NetworkRecord(ssid, "", "", "", "", encryption, "", com.ValvoZa.ZainPass.config.NetworkSource.UNKNOWN, 1001, ""));
      networkRecords.remove(cacheKey(ssid, encryption));
      networkRecords.put(cacheKey(ssid, encryption), networkrecordlist);
      DebugLog.debug(logTag, String.format("%s found in manual login list", ssid));
    }
    else
    {
      if(networkRecords != null)
        synchronized(networkRecords)
    {
      networkrecordlist = (NetworkRecordList)networkRecords.get(cacheKey(ssid, encryption));
        // Only cache hits whose first record is not a priority-1001 placeholder refresh the access
        // time used by expiry.
        if(networkrecordlist != null && ((NetworkRecord)networkrecordlist.get(0)).getPriority() != 1001)
          networkrecordlist.updateAccessTime();
    }
      // A 1001 placeholder left by the manual-login path is not served once the ssid is no longer
      // excluded; the database is queried again.
      if(networkrecordlist== null || ((NetworkRecord)networkrecordlist.get(0)).getPriority() == 1001)
    {
      networkrecordlist = WifiNetworkHelper.getInstance(appContext).select(ssid, encryption);
      if (networkrecordlist == null)
      {
        networkrecordlist = new NetworkRecordList();
        // With no database rows, a priority-1000 placeholder is cached and is then served from
        // cache on later calls instead of querying again.
        networkrecordlist.add(new NetworkRecord(ssid, "", "", "", "", encryption, "", com.ValvoZa.ZainPass.config.NetworkSource.UNKNOWN, 1000, ""));
      }
          networkRecords.put(cacheKey(ssid, encryption), networkrecordlist);
    }
      long now = System.currentTimeMillis();
      // 7200000 ms is two hours. A list survives a pass only if it was read from the cache within
      // that time. A list never read since it was put keeps lastAccessTime 0 and is removed at the
      // next pass.
      if(now - lastGcTime > 7200000L)
    {
          lastGcTime = now;
          int purged = 0;
          for (Iterator iterator = networkRecords.values().iterator(); iterator.hasNext();)
      {
        if(now - ((NetworkRecordList)iterator.next()).getLastAccessTime() > 7200000L)
        {
          iterator.remove();
          purged++;
        }
    }
      DebugLog.info(logTag, String.format("garbageCollect purged %d record, %d remaining in cache",
                Integer.valueOf(purged), Integer.valueOf(networkRecords.size())));
    }
    }
    return networkrecordlist;
  }

  public final NetworkRecordList getNetworkRecord(String ssid, String security, String bssid)
  {
   String encryption = WifiNetwork.android2ipassWifiEncryption(security);
    NetworkRecordList  networkrecordlist;
    // Without a bssid, the blacklist checks are skipped.
    if(bssid != null && bssid.length() > 0)
    {
      // Only a network that ServerCache does not mark do-not-show and FalsePositiveHandler does
      // not flag goes to the normal lookup. Any other network falls through to the blacklist
      // placeholder.
      if(!ServerCache.getInstance(appContext).isNetworkDoNotShowAsiPass(ssid, bssid))
      {
        FalsePositiveHandler falsepositivehandler = FalsePositiveHandler.getInstance();
        if(! falsepositivehandler.isfalsepositiveNetwork(ssid, bssid))
          return getNetworkRecord(ssid, security);
      }
      networkrecordlist = new NetworkRecordList();
      NetworkRecord networkrecord = new NetworkRecord(ssid, "", "", "", "", encryption, "", com.ValvoZa.ZainPass.config.NetworkSource.UNKNOWN, 1000, "");
      String key = cacheKey(ssid, encryption);
      NetworkRecordList cachedList = (NetworkRecordList)networkRecords.get(key);
      // The analytics event is sent and the cache is replaced only when the cached list does not
      // already hold this placeholder, which limits repeat reporting; otherwise the cached list is
      // returned.
      if(cachedList == null || ! cachedList.contains(networkrecord))
    {
      ClientTracker.sendEvent("connection", "blacklisted", getBLAnalytics(ssid, bssid), 1L);
      networkrecordlist.add(networkrecord);
      networkRecords.remove(key);
      networkRecords.put(key, networkrecordlist);
    } else
      networkrecordlist = cachedList;
    } else
    {
        networkrecordlist = getNetworkRecord(ssid, security);
    }
    return networkrecordlist;
  }

  public final void initialize()
  {
    registerListeners();
  }

  public final void registerListeners()
  {
    // Detaching the previous listener first keeps repeated calls from leaving two listeners
    // attached.
    unRegisterListener();
    locationListener = new LocationEventListener(this, LocationEvent.class);
    EventManager.getInstance().attachListener(locationListener);
  }

  @Override
  public final String toString()
  {
    StringBuffer stringbuffer = new StringBuffer(200);
    Set set = networkRecords.keySet();
    stringbuffer.append("### IpassNwList Cache\n");
    String key;
    // Each key is followed by its list size; for example, key "Cafe:X" holding one record prints
    // "Cafe:X:1 ".
    for (Iterator iterator = set.iterator(); iterator.hasNext(); stringbuffer.append(String.format(":%d ", new Object[] {
            Integer.valueOf(((NetworkRecordList)networkRecords.get(key)).size())
            }))) 
      stringbuffer.append(key = (String)iterator.next());

    return stringbuffer.append("\n").toString();
  }

  public final void unRegisterListener()
  {
    if(locationListener != null)
      EventManager.getInstance().detachListener(locationListener);
  }
}
