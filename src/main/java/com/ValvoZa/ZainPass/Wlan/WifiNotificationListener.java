/*
 * Receives Wi-Fi notifications as an integer code and a payload, sometimes null.
 */
package com.ValvoZa.ZainPass.Wlan;

interface WifiNotificationListener
{

	public abstract void onWiFiNotification(int code, Object payload);
}
