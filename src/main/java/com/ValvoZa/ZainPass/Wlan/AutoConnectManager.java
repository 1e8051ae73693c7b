/*
 * Keeps a per-SSID history record (ApRecord) and uses it to decide whether a scanned network may
 * be joined automatically. Each scan batch feeds every network's signal, judged against the good
 * and fair thresholds, into its SSID's record, and then gives every stored record a maintenance
 * pass that may purge it. isAutoConnectable combines that record's dwell check with the network's
 * own directory, credential and forced-auto-connect rules. Connection outcomes promote, demote,
 * suspend or disable a record, and rankNetwork copies the record's priority onto a WifiNetwork.
 * All methods share the one history map, and any lookup of an unseen SSID creates its record.
 */
package com.ValvoZa.ZainPass.Wlan;

import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.DirectoryRecord;
import com.ValvoZa.ZainPass.Util.DebugLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

final class AutoConnectManager {
  /**
   * Owning service: its context reaches ConfigManager, it is handed to each new ApRecord, and its
   * TAG labels every log line.
   */
  final AutoConnectMgr service;

  /**
   * Compared with a strict greater-than against the scan signal level: with good 10 and fair 5, a
   * level of 7 counts as fair but not good, and a level of exactly 10 is still not good.
   */
  private int goodSignalThreshold;
  private int fairSignalThreshold;

  /**
   * dwellMillis is used for normal evaluation and uiDwellMillis when forceOn is set; both are
   * handed to ApRecord.isDwelling.
   */
  private long dwellMillis;
  private long uiDwellMillis;
  /**
   * Both maintenance values go to ApRecord.doMaintenance on every scan batch; a true result there
   * purges the record.
   */
  private long maintenanceWindow;
  private long maintenanceTimeout;

  /**
   * Keyed by SSID alone, so every BSSID that shares an SSID shares one history record.
   */
  private HashMap /* <String ssid, ApRecord> */ historyByNetwork;

  /**
   * Parameter order differs from field order: MAINT_WINDOW becomes maintenanceWindow and
   * TRANSITION_TIMEOUT becomes maintenanceTimeout.
   */
  public AutoConnectManager(AutoConnectMgr service,
      long MAINT_WINDOW, long TRANSITION_TIMEOUT,
      int GOOD_THRESHOLD, long DWELL,
      int FAIR_THRESHOLD, long UI_DWELL) {

    this.service = service;
    historyByNetwork = new HashMap();

    goodSignalThreshold = GOOD_THRESHOLD;
    dwellMillis = DWELL;

    fairSignalThreshold = FAIR_THRESHOLD;
    uiDwellMillis = UI_DWELL;

    maintenanceWindow = MAINT_WINDOW;
    maintenanceTimeout = TRANSITION_TIMEOUT;
  }

  /**
   * *******************************************************************
   *
   * @return the ApRecord recording past history for the given network
   *
   *         if there is no existing history for this netowrk, a new one will
   *         be created & returned
   */
  private ApRecord historyFor(String ssid) {
    ApRecord ap = (ApRecord) historyByNetwork.get(ssid);
    // Created lazily, so ranking, evaluating or recording an event for an SSID never seen in a
    // scan still adds an entry to the map.
    if (null == ap) {
      ap = new ApRecord(service, ssid, 3);

      historyByNetwork.put(ssid, ap);
    }
    return ap;
  }

  /**
   * *******************************************************************
   * Flush all cached state.
   */
  public void flush() {
    DebugLog.i(AutoConnectMgr.TAG, "flushing NetworkInfo cache");
    // Later lookups start again from newly created records, so past promotions, demotions and
    // dwell times are lost.
    historyByNetwork.clear();
  }

  /**
   * *******************************************************************
   * Called to ask whether an SSID should be auto-connected or not.
   * If @param forceOn is true, then it checks for forcedAutoConnect
   * flag before evaluation
   */
  public boolean isAutoConnectable(WifiNetwork scan,
      boolean credentialed,
      boolean forceOn) {
    boolean rc = false;

    ConfigManager cm = ConfigManager.getInstance(service.context);
    DirectoryRecord dr = cm.getDirectoryRecord(scan.getDirID());
    // Stays false when the network has no directory record, so a forced evaluation then always
    // fails.
    boolean directoryForcedAutconnect = false;
    if (dr != null) {
      directoryForcedAutconnect = dr.getForcedAutoConnect();
    }

    ApRecord ap = historyFor(scan.ssid);

    // forceOn picks the dwell length and is also passed to the record, which receives it along
    // with the chosen length.
    boolean isDwelling = (forceOn ?
        (ap.isDwelling(uiDwellMillis, forceOn)) :
        (ap.isDwelling(dwellMillis, forceOn)));

    // The forced path adds one more requirement, the directory's forced flag. For example, a
    // dwelling, credentialed network whose directory is not forced passes the normal check but
    // fails this one.
    if (forceOn) {
      rc = isDwelling &&
          scan.isAutoConnectable() &&
          ((!scan.requiresCredentials()) || credentialed)
          && directoryForcedAutconnect;
    } else {
      rc = isDwelling &&
          scan.isAutoConnectable() &&
          ((!scan.requiresCredentials()) || credentialed);
    }

    DebugLog.v(AutoConnectMgr.TAG, String.format(
        "eval: %s %s isDwelling=%s AutoConnectable=%s sig=%d " +
        "requiresAuth=%s forcedAC=%s DirForcedAC=%s",
        rc,
        scan.ssid,
        isDwelling,
        scan.isAutoConnectable(),
        scan.signalLevel,
        scan.requiesAuthentication(),
        forceOn,
        directoryForcedAutconnect));
    return rc;
  }

  /**
   * *******************************************************************
   * Updates the history from a list of scan results.
   */
  public void onScanResultAvailable(List scans) {
    long now = System.currentTimeMillis();

    // All networks in one batch share the same timestamp, so their records see an identical scan
    // time.
    for (Iterator i = scans.iterator(); i.hasNext();) {
      WifiNetwork net = (WifiNetwork) i.next();
      ApRecord ap = historyFor(net.ssid);
      ap.onScanResultAvailable(now,
          net.signalLevel > goodSignalThreshold,
          net.signalLevel > fairSignalThreshold);
    }

    // Do some cleanup
    for (Iterator i = historyByNetwork.values().iterator(); i.hasNext();) {
      ApRecord ap = (ApRecord) i.next();
      if (ap.doMaintenance(now, maintenanceTimeout, maintenanceWindow)) {
        DebugLog.i(AutoConnectMgr.TAG, "purging " + ap.ssid);
        i.remove();
      }
    }
  }

  /**
   * Rank the network.
   */
  public void rankNetwork(WifiNetwork net) {
    // The record's current priority becomes the network's rank, and setRank also stamps the time.
    net.setRank(historyFor(net.ssid).priority);
  }

  /**
   * *******************************************************************
   * Applies a connection action to the network's history.
   */
  public void recordConnectionEvent(WifiNetwork net, ConnectionAction ca) {
    // An empty SSID would create a history record under the empty key, so the event is dropped
    // here.
    if (!net.ssidDefined()) {
      DebugLog.w(AutoConnectMgr.TAG, "recordConnectionEvent: ssid not defined");
      return;
    }

    ApRecord ap = historyFor(net.ssid);

    // NONE leaves the record unchanged but is still logged with the current priority.
    if (ca != ConnectionAction.NONE) {
      // Adjust statistics
      if (ca == ConnectionAction.PROMOTE) {
        ap.promote();
      } else if (ca == ConnectionAction.DEMOTE) {
        ap.demote();
      } else if (ca == ConnectionAction.SUSPEND) {
        ap.suspend();
      } else if (ca == ConnectionAction.DISABLE) {
        ap.disable();
      }
    }

    DebugLog.i(AutoConnectMgr.TAG, "Network:  " + net.ssid
        + " Action:  " + ca.toString()
        + " New Rank:  " + ap.priority);
  }

  public String toString() {
    StringBuffer sb = new StringBuffer(512);
    sb.append("### AutoConnectMgr history\n");
    // HashMap iteration order is unspecified, so records are listed in no particular order.
    Iterator i = historyByNetwork.values().iterator();
    while (i.hasNext()) {
      ApRecord ap = (ApRecord) i.next();
      sb.append(ap.toString() + "\n");
    }
    return sb.toString();
  }
}
