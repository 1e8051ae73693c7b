/*
 * Tracks one access point for auto-connect. It holds a priority level that promote, demote,
 * suspend and disable change, and two dwell timers that grow while successive scans keep seeing
 * the network in range or in forced range. onScanResultAvailable feeds the timers on each scan.
 * doMaintenance resets the timers when a record was missed and lifts a suspension after a delay.
 * isDwelling checks one timer against a threshold.
 */
package com.ValvoZa.ZainPass.Wlan;

import com.ValvoZa.ZainPass.Util.DebugLog;

import java.text.SimpleDateFormat;

final class ApRecord
{
  String ssid;
  int priority;
  private long lastScanTime;
  private long dacTime;
  private long dfacTime;
  private long lastStateChange;
  final AutoConnectMgr owner;
  /**
   * -1000 marks a dwell timer as not running. It fails any non-negative dwell threshold and prints
   * as -1 in toString.
   */
  private final long sentinelTime;
  
  public ApRecord(AutoConnectMgr owner, String ssid, int priority)
  {
    this.owner = owner;
    sentinelTime = -1000L;
    dacTime = sentinelTime;
    dfacTime = sentinelTime;
    this.ssid = ssid;
    this.priority = priority;
    this.lastStateChange = System.currentTimeMillis();
  }
  
  private static String formatTime(long millis)
  {
    return new SimpleDateFormat("mm:ss").format(millis);
  }
  
  public final void demote()
  {
    this.lastStateChange = System.currentTimeMillis();
    if (this.priority > 1) {
      // Only values above 1 drop, so 3 goes to 2, then to 1, and stays there; a disabled 0 is left
      // at 0.
      this.priority--;
    }
    DebugLog.info(AutoConnectMgr.TAG, "demote " + this.ssid + " " + Integer.toString(this.priority));
  }
  
  public final void disable()
  {
    this.lastStateChange = System.currentTimeMillis();
    this.priority = 0;
    DebugLog.info(AutoConnectMgr.TAG, "disable " + this.ssid + " " + Integer.toString(this.priority));
  }
  
  public final boolean doMaintenance(long now, long unsuspendDelay, long expiry)
  {
    // A record scanned in this pass has lastScanTime equal to now. Any other record has lost
    // range, so its dwell starts over.
    if (this.lastScanTime != now)
    {
      this.dacTime = sentinelTime;
      this.dfacTime = sentinelTime;
    }
    // Suspension (priority 1) lasts until unsuspendDelay has passed since the last state change,
    // then becomes 2. lastStateChange comes from System.currentTimeMillis, so now must use the
    // same clock.
    if ((this.priority == 1) && (now - this.lastStateChange > unsuspendDelay)) {
      DebugLog.info(AutoConnectMgr.TAG, "unsuspending " + this.ssid);
      this.priority++;
    }
    return now - this.lastScanTime > expiry;
  }
  
  public final boolean isDwelling(long threshold, boolean forced)
  {
    if (forced)
    {
      return this.dfacTime >= threshold;
    }
    return this.dacTime >= threshold;
  }
  
  public final void onScanResultAvailable(long now, boolean inRange, boolean inForcedRange)
  {
    if (inRange)
    {
      // The first in-range sighting starts the timer at 0, and later ones add the gap since the
      // previous scan; for example, scans at 10000 and 25000 ms give 15000.
      if (this.dacTime == this.sentinelTime) {
        this.dacTime = 0L;
      } else {
        this.dacTime += now - this.lastScanTime;
      }
    }
    else
    {
      this.dacTime = this.sentinelTime;
    }
    if (inForcedRange)
    {
      if (this.dfacTime == this.sentinelTime) {
        this.dfacTime = 0L;
      } else {
        this.dfacTime += now - this.lastScanTime;
      }
    }
    else
    {
      this.dfacTime = this.sentinelTime;
    }
    this.lastScanTime = now;
  }
  
  public final void promote()
  {
    this.lastStateChange = System.currentTimeMillis();
    this.priority = 3;
    DebugLog.info(AutoConnectMgr.TAG, "promote " + this.ssid + " " + Integer.toString(this.priority));
  }
  
  public final void suspend()
  {
    this.lastStateChange = System.currentTimeMillis();
    this.priority = 1;
    DebugLog.info(AutoConnectMgr.TAG, "suspend " + this.ssid + " " + Integer.toString(this.priority));
  }
  
  @Override
  public final String toString()
  {
    return String.format("%d s=%s r=%s dac=%d dfac=%d %s", Integer.valueOf(this.priority), formatTime(this.lastScanTime), formatTime(this.lastStateChange), Long.valueOf(this.dacTime / 1000L), Long.valueOf(this.dfacTime / 1000L), this.ssid);
  }
}
