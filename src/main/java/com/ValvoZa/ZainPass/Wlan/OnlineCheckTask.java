/*
 * Configures a NearbyListingHandler with the caller's coordinates, radius and oldest fetch date,
 * plus a fixed 100 as its sixth argument. It also remembers one network's SSID, MAC and security.
 * When the base class asks for a message object, it builds a HotspotMessage from those values and
 * the same coordinates.
 */
package com.ValvoZa.ZainPass.Wlan;

import android.content.Context;
import android.os.Handler;

import com.ValvoZa.ZainPass.Hotspot.NearbyListingHandler;

final class OnlineCheckTask extends NearbyListingHandler
{

	final FalsePositiveHandler manager;
	public String ssid;
	public String mac;
	public String security;
	public String messageLatitude;
	public String messageLongitude;

	public OnlineCheckTask(FalsePositiveHandler manager, Context aCtx, Handler aMessageHandler, String aLatitude, String aLongitude, float aRadius, String aOldestFetchDate, String ssid, String mac, String security)
	{
		super(aCtx, aMessageHandler, aLatitude,	aLongitude,	aRadius, 100, aOldestFetchDate);
		this.manager = manager;
		this.ssid = ssid;
		this.mac = mac;
		this.security = security;
		this.messageLatitude = aLatitude;
		this.messageLongitude = aLongitude;
	}


	@Override
	public final HotspotMessage getMessageObject(){
		return  new HotspotMessage(manager, ssid, mac, security, messageLatitude, messageLongitude);
	}
}
