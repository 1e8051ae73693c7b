/*
 * Holds one day's opening and closing time strings for HotspotGpRecord's open-hours map, along
 * with a reference to its owning record.
 */
package com.ValvoZa.ZainPass.Hotspot;

public final class OpenHoursEntry {

	public String openTime;
	public String closeTime;
	final HotspotGpRecord record;

	public OpenHoursEntry(HotspotGpRecord record) {
		this.record = record;
	}
}
