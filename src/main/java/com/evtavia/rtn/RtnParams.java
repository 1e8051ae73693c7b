package com.evtavia.rtn;

import android.content.pm.PackageManager;
import android.os.Build;

import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.NaiBuilder;
import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 * Parameters collected for an RTN message.
 */
public final class RtnParams
{
	/** The client identifier. */
	public String clientId = "";

	/** The session key. */
	public String sessionKey = "";

	/** The nonce. */
	public String nonce = "";

	/** The Dialer ID. */
	public String dialerId = "";

	/** The SSID. */
	public String ssid = "";

	/** The access point MAC address. */
	public String apMac = "";

	/** The client IP. */
	public String clientIp = "";

	/** The device ID. */
	public String deviceId = "";

	/** The location (if known). */
	public String location = "";

	/** The location source (if known). */
	public String locationSource = "";

	/** The client platform. */
	public String clientPlatform = "";

	/** The OM version. */
	public String omVersion = "";

	/** The client MAC (if known). */
	public String clientMac = "";

	/** The server name (if known). */
	public String serverName = "";

	/** The carrier name (if known). */
	public String carrierName = "";

	/** The RSSI (if known). */
	public String rssi = "";

	/** Whether the connection succeeded */
	public boolean connected = false;

	/** Session counter */
	public long counter = 0;

	/**
	 * Left null until set; the JSON builder reads it when connected is false.
	 */
	public RtnOutcome errorCode;

	/// <summary>
	/// Seed used to build the RTNUSID
	/// </summary>
	public int usidSeed;

	/// <summary>
	/// Retry count
	/// </summary>
	public int retryCount;

	/**
	 * Starts empty; combined with usidSeed to form the request ID.
	 */
	public String token = "";

	/** The user name  */
	private String userName;

	/** The password */
	private String password;

	/**
	 * Stored as given, with no copy or check.
	 */
	public final void setPassword(String value)
	{
		this.password = value;
	}

	public final String getPassword() {

		return this.password;
	}

	public final String getUserName()
	{
		return this.userName;
	}

	/**
	 * A null builder is ignored and leaves any earlier name in place. With prefix "p", name "u"
	 * and domain "d" the result is "pu@d"; with an empty or null domain it is "pu".
	 */
	public final void setUserName(NaiBuilder user)
	{
		if (user != null) {
			String prefix = user.getCustomerPrefix();
			String name = user.getUserName();
			String domain = user.getDomain();
			String local_nai = null;

			if (domain != null && domain.length() > 0) {
				local_nai = String.format("%s%s@%s", prefix, name, domain);
			} else {
				local_nai = String.format("%s%s", prefix, name);
			}

			// Logs the full NAI and its length each time a name is set.
			DebugLog.info("RTNParams", String.format("RTN pre-auth user NAI=%s, Length=%d", local_nai, local_nai.length()));

			this.userName = local_nai;
		}
	}

	/**
	 * Constructor that initializes this object.
	 */
	public RtnParams()
	{
		// If the package is not found, omVersion stays at its empty default.
		try
		{
			PackageManager mPackageManager = App.getContext().getPackageManager();
			this.omVersion = mPackageManager.getPackageInfo(App.getContext().getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			DebugLog.error("RTNParams", "Name not found");
		}
	}


	/**
	 * Returns the OS version.
	 *
	 * @return The OS version.
	 */
	public final String getOSVersion()
	{
		// Read live from the platform on each call, not stored.
		return Build.VERSION.RELEASE;
	}
}
