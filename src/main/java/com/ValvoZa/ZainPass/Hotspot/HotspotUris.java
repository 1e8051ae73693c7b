/*
 * Holds the content URI of the hotspot table, which HotspotDBWrapper queries.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.net.Uri;

public final class HotspotUris {

    public static final Uri HOTSPOTS_URI = Uri.parse("content://com.ValvoZa.ZainPass.Hotspot.provider/Hotspots");

}
