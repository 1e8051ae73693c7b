package com.ValvoZa.ZainPass.Wlan;

/**
 * Message object of an online hotspot lookup made for a suspected false positive: it carries the
 * row key (ssid, mac) and the stored values back to FalsePositiveHandler2.
 */
final class HotspotMessage
{
	final FalsePositiveHandler manager;
	public String ssid;
	public String mac;
	public String security;
	public String latitude;
	public String longitude;

	HotspotMessage(FalsePositiveHandler manager, String ssid, String mac, String security, String latitude, String longitude)
	{
		this.manager = manager;
		this.ssid = ssid;
		this.mac = mac;
		this.security = security;
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
