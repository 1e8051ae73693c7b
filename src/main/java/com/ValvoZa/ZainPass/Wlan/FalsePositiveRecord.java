package com.ValvoZa.ZainPass.Wlan;

/**
 * One row of the false-positive network table, in column order: ssid, mac, insertion time,
 * deletion time (days), latitude and longitude.
 */
public final class FalsePositiveRecord
{
	public final String ssid;
	public final String mac;
	public final String insertionTime;
	public final String deletionTime;
	public final String latitude;
	public final String longitude;

	public FalsePositiveRecord(String ssid, String mac, String insertionTime, String deletionTime, String latitude, String longitude)
	{
		this.ssid = ssid;
		this.mac = mac;
		this.insertionTime = insertionTime;
		this.deletionTime = deletionTime;
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
