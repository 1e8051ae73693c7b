/*
 * Process-wide static holders for hotspot data, shared by whatever code assigns them; each one
 * starts as null.
 */
package com.ValvoZa.ZainPass.Hotspot;

import java.util.List;
import java.util.Set;

public final class HotspotCache {
	
	public static Set<String> cityLabels = null;
	public static HotspotGpRecord currentRecord = null;
	public static String currentCity = null;
	public static List<HotspotRecord> hotspots = null;
}
