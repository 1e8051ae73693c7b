/*
 * Handles queued messages for FalsePositiveHandler. A hotspot-result message copies the cached
 * hotspot list into the manager, then searches it for the SSID carried by the message's
 * HotspotMessage. If the SSID is absent, the network is written through the manager's database
 * helper with the default delete-days value. An HTTP-failure message only logs its result code,
 * and any other message code is ignored.
 */
package com.ValvoZa.ZainPass.Wlan;

import android.os.Handler;
import android.os.Message;

import com.ValvoZa.ZainPass.Hotspot.HotspotCache;
import com.ValvoZa.ZainPass.Hotspot.HotspotEventType;
import com.ValvoZa.ZainPass.Hotspot.HotspotRecord;
import com.ValvoZa.ZainPass.Util.DebugLog;

import java.util.Iterator;

final class FalsePositiveHandler2 extends Handler
{

	final FalsePositiveHandler manager;

	 FalsePositiveHandler2(FalsePositiveHandler manager)
	{
		super();
		this.manager = manager;
	}

	public final void handleMessage(Message message)
	{
		if(message.what == HotspotEventType.HOTSPOT_RESULT.ordinal()){
		// The size is logged right after this assignment; a null hotspot list is logged as null
		// and is skipped by the null check further down.
		manager.scanResults = HotspotCache.hotspots;
		DebugLog.d("OM.FalsePositiveHandler", "FalsePositiveHandler size of mHotspotList: " + (manager.scanResults == null ? "null" : String.valueOf(manager.scanResults.size())));
		HotspotMessage hotspotMessage = (HotspotMessage)message.obj;
		DebugLog.d("OM.FalsePositiveHandler", "FalsePositiveHandler ssid = " + hotspotMessage.ssid);
		DebugLog.d("OM.FalsePositiveHandler", "FalsePositiveHandler mac = " + hotspotMessage.mac);
		// Look for the reported SSID among the known hotspots
		boolean found = false;
		if(manager.scanResults != null && manager.scanResults.size() > 0){
			Iterator it = manager.scanResults.iterator();
			do
			{
				if(!it.hasNext())
					break;
				// found holds only the most recent comparison, so the loop ends either at the
				// first record with a matching SSID or with false once the list is exhausted.
				found = ((HotspotRecord)it.next()).getmSsid().equals(hotspotMessage.ssid);
			}
			while(!found);
		}
		DebugLog.d("OM.FalsePositiveHandler", "FalsePositiveHandler isInList = " + found);
		if(!found){
		    // DEFAULT_DELETE_DAYS is passed to updateRow as a decimal string, alongside the
		    // message's own coordinates.
		    String deleteDays = Integer.toString(FalsePositiveHandler.DEFAULT_DELETE_DAYS);
		    manager.dbHelper.updateRow(hotspotMessage.ssid, hotspotMessage.mac, hotspotMessage.security, deleteDays, hotspotMessage.latitude,hotspotMessage.longitude);
			}
		} else if(message.what == HotspotEventType.HTTP_FAILED.ordinal())
			DebugLog.d("OM.FalsePositiveHandler", "Http failure with result code " + message.arg1);
		
	}
}
