/*
 * Orders hotspot records by their distance value, nearest first; it sorts the nearby search
 * results before they are capped and cached.
 */
package com.ValvoZa.ZainPass.Hotspot;

import java.util.Comparator;

final class DistanceComparator implements Comparator<HotspotRecord> {
  final HotspotSearchTask hotspotTask;
  
  DistanceComparator(HotspotSearchTask hotspotSearchTask) {
    this.hotspotTask = hotspotSearchTask;
  }
  
  @Override
  public final int compare(HotspotRecord first, HotspotRecord second) {
    return Double.valueOf(first.getmDistance()).compareTo(Double.valueOf(second.getmDistance()));
  }
}
