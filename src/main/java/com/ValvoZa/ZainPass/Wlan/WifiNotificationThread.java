/*
 * Carries one notification code and payload. When run, for example after being posted to the main
 * handler, it forwards them to the manager's current listener, or does nothing if none is set.
 */
package com.ValvoZa.ZainPass.Wlan;

final class WifiNotificationThread extends Thread
{

	final WifiConnectionManager manager;
	private Object payload = null;
	private int notificationCode;

	public WifiNotificationThread(WifiConnectionManager wifiConnectionManager, int code, Object data)
	{
		super();
		manager = wifiConnectionManager;
		notificationCode = code;
		payload = data;
	}

	public final void run()
	{
		if(manager.listener != null)
			manager.listener.onWiFiNotification(notificationCode, payload);
	}
}
