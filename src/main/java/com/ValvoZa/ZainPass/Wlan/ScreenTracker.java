/*
 * Records screen on and off changes, and tells auto-connect when the screen has stayed off for
 * over two minutes.
 */
package com.ValvoZa.ZainPass.Wlan;

final class ScreenTracker {

	final AutoConnectMgr owner;
	private long lastScreenChange;
	private final long darkTimeoutMs;
	private boolean screenOn;

	private ScreenTracker(AutoConnectMgr autoConnectMgr) {
		owner = autoConnectMgr;
		lastScreenChange = System.currentTimeMillis();
		// 0x1d4c0 is 120000 ms.
		darkTimeoutMs = 0x1d4c0L;
	}

	ScreenTracker(AutoConnectMgr autoConnectMgr, byte marker) {
		this(autoConnectMgr);
	}

	public final boolean isDark() {
		// Before any change is reported, screenOn is false and the clock starts at construction,
		// so isDark turns true two minutes after creation.
		return !screenOn
				&& System.currentTimeMillis() - lastScreenChange > darkTimeoutMs;
	}

	public final boolean isScreenOn() {
		return screenOn;
	}

	public final void onScreenStateChanged(boolean on) {
		screenOn = on;
		lastScreenChange = System.currentTimeMillis();
	}

}
