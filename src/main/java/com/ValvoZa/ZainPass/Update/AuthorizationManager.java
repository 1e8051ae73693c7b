package com.ValvoZa.ZainPass.Update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.EventMgr.NetworkStateEvent;
import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.CredentialHelper;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StoragePaths;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.Wlan.ConnectionAction;
import com.ValvoZa.ZainPass.Wlan.ConnectionManager;
import com.ValvoZa.ZainPass.Wlan.WifiNetwork;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;
import com.ValvoZa.ZainPass.config.AuthorizationResponse;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.http.HttpCallback;
import com.ValvoZa.ZainPass.http.HttpInterface;
import com.ValvoZa.ZainPass.http.HttpRequest2;
import com.ValvoZa.ZainPass.Ui.notifications.ButtonType;
import com.ValvoZa.ZainPass.Ui.notifications.DialogBuilder;
import com.ValvoZa.ZainPass.Ui.notifications.DialogType;
import com.ValvoZa.ZainPass.Ui.notifications.MessageText;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationButton;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationId;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationsManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * When application has activated and credentials are set,
 * it checks to see if the user is authorized to use the service.
 * <ul>
 * <li>If the user is unauthorized then the user is notified of the fact
 * and the current network is disconnected.</li>
 * <li>If the user is authorized, then the response is checked for a request to
 * switch profiles. If so, then the provisioning manager is invoked to do so.</li>
 * <li>If the application is not activated or account credentials are missing,
 * then an authorization check is not possible. It will be done when the next connection is made.</li>
 * </ul>
 */
public final class AuthorizationManager implements HttpCallback
{
	/**
	 * The single request object is reused for every check; httpInterfaceCallback reads its status
	 * and body rather than the request passed in.
	 */
	private HttpInterface  httpRequest = null;

	/**
	 * Written by ProvisionReceiver on the broadcast thread and reset to NONE whenever the receiver
	 * is unregistered.
	 */
	ProvisionResult            lastProvisionResult      = ProvisionResult.NONE;
	ProvisionStep              lastProvisionState       = ProvisionStep.NONE;

	private AuthorizationResult         authorizationResult      = AuthorizationResult.Pending;
	private Context                     appContext               = null;
	private EventListener               connectionListener       = null;
	/**
	 * Created once and reused, so registering and unregistering always refer to the same receiver
	 * object.
	 */
	private BroadcastReceiver           provisionReceiver        = new ProvisionReceiver(this);

	// singleton
	private static AuthorizationManager instance                 = null;

	/**
	 * Private constructor for singleton
	 */
	private AuthorizationManager()
	{
		DebugLog.i(TAG, String.format("Authorizationmanager instance %d", this.hashCode()));

      // get an instance of HttpInterface used for the asynchronous user authorization check
		httpRequest = new HttpInterface(this, StoragePaths.appName);
		httpRequest.setLogResponseData(false);
	}
	/**
	 * De-registers for updates from the provisioning operation
	 * and release the local copy of the last provisioning operation status.
	 */
	final void unregisterProvisionReceiver()
	{
      // Called from many paths, including ones where the receiver was never registered; appContext
      // must already be set by initialize().
      LocalBroadcastManager.getInstance(appContext).unregisterReceiver(provisionReceiver);
		DebugLog.i(TAG, "unregistered ProvisionManager notifications");
		lastProvisionResult      = ProvisionResult.NONE;
		lastProvisionState       = ProvisionStep.NONE;
	}
	/**
	 * Return the singleton instance.
	 */
	public static AuthorizationManager getInstance()
	{
		// Lazy creation without locking, so the first call is expected from a single thread.
		if (null == instance)
		{
			instance = new AuthorizationManager();
		}
		return instance;
	}
	/**
	 * Checks that the application is activated and credentials are set and,
	 * if so, sends an asynchronous HTTP request for the user authorization check.
	 * The response is handled in httpInterfaceCallback().
	 */
	protected final void doAuthorization()
	{
		// so far, so good
		boolean canCheckAuthorization 				= true;

		// start authorization check only if app is activated
		// and credential information is complete
		int appState                  = ApplicationPrefs.getInstance(appContext).getAppActivatedState();
		// An activated state of 0 means not activated; any other value passes this check.
		if (0 == appState)
		{
			// not ok if !activated
			canCheckAuthorization = false;
			DebugLog.e(TAG, "application not activated");
		}
		else if (!CredentialHelper.areCredentialsSet(appContext))
		{
			// not ok if credentials not set
			canCheckAuthorization = false;
			DebugLog.e(TAG, "account information missing");
		}

		if (!canCheckAuthorization)
		{
			DebugLog.e(TAG, "prerequisites not met. Will check user authorization on next connection.");
		}
		else
		{
			// send an HTTP request; the response arrives asynchronously
	        String  username    = null;
	        String  xmlsstUrl   = null;
	        String  profileId   = null;

	        username = CredentialHelper.getFormattedNai(appContext);
	        profileId      = ConfigManager.getInstance(appContext).getProfileID();

	        try
	        {
	        	// Both parameters are URL-encoded here; a null profile ID or username would make
	        	// the encode call throw rather than produce a URL.
	        	xmlsstUrl = getAuthorizationUrl(profileId, username);
	        }
		    catch (UnsupportedEncodingException uEx)
		    {
		    	DebugLog.e(TAG,  "error formatting URL parameters");
		    	uEx.printStackTrace();
		    	// No request is sent, so authorizationResult keeps its previous value.
		    	return;
		    }

	        // fire and forget the authorization request
	        httpRequest.sendHttpRequest(xmlsstUrl, 0, null);
		}
	}
	/**
	 * @return The result of the most recent authorization check.
	 */
	public final AuthorizationResult getAuthorizationResult()
	{
		return authorizationResult;
	}
	/**
	 * Returns the authorization check URL, formatted from the profile ID
	 * and the username.
	 * 
	 * @return - The authorization check URL.
	 */
	protected final String getAuthorizationUrl(final String profileId, final String username)
	   throws UnsupportedEncodingException
	{
		// Only the query string is built here; the base comes from the configuration. For example
		// profile "P 1" and user "a@b" give
		// "?profileid=P+1&username=a%40b&targetplatform=Android&targetclass=" followed by the
		// target class resource.
		String formatted = String.format("?profileid=%s&username=%s&targetplatform=Android&targetclass=%s"
		                                , URLEncoder.encode(profileId, "UTF-8")
		                                , URLEncoder.encode(username, "UTF-8")
		                                , appContext.getString(R.string.target_class));
		
	   return ConfigManager.getInstance(appContext).getAuthorizationUrl() + formatted;
	}
	/**
	 * Handle an asynchronous response to an authorization check.
	 */
	@Override
	public final void httpInterfaceCallback(HttpRequest2 request)
	{
		// Serialises callbacks so the result and receiver registration are updated by one response
		// at a time.
		synchronized (this)
		{
		   int statusCode = httpRequest.getStatusCode();

			switch (statusCode)
			{
			case 200:
				// authorization response information is in XML format,
				// retrieve it from HTTP results
				DebugLog.i(TAG, "processing authorization resposne stream");

			   InputStream      authorizationStream = null;
			   String      authorizationResponse = httpRequest.getResponseData();
			   AuthorizationResponse  response  = new AuthorizationResponse();

				// read into object from XML
			   try
				{
					// Uses the platform default charset to turn the body back into bytes for the
					// XML reader.
					authorizationStream = new ByteArrayInputStream(authorizationResponse.getBytes());
					response.readXML(authorizationStream);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					DebugLog.e(TAG, "Error parsing authorizationResponse");
					// an unreadable response is not processed any further
					break;
				}
				finally
				{
					try
					{
                  if (authorizationStream != null)
                  {
						   authorizationStream.close();
                  }
					}
					catch (IOException ex)
					{
						DebugLog.e(TAG, "IOException: ", ex.getMessage());
					}
				}

				DebugLog.i(TAG, response.toString());

				// Any 200 response that parses is either authorized or rejected; Pending only
				// remains when no usable response arrived.
				if (response.isAuthorized())
				{
					DebugLog.i(TAG, "authorization success, checking for profile switch");

					authorizationResult = AuthorizationResult.Authorized;

					String  action = response.getAction();
	
					// if no action is defined in authorization response, then we're done here
					if (StringUtils.isNullOrEmpty(action))
					{
						DebugLog.i(TAG, "profile switch not required");
						break;
					}
	
               // otherwise, switch profiles if requested to do so
					if (action.equalsIgnoreCase("switch"))
					{
						// Set before provisioning starts, so this value says a switch was
						// requested, not that it succeeded.
						authorizationResult = AuthorizationResult.AuthorizedSwitchProfile;

						String  profileId = response.getProfileId();
						String  pin       = response.getPin();

			         // Provisioning may involve a profile download.
						DebugLog.i(TAG,  String.format("profile switch: new ProfileId=%s, Pin=%s", profileId, StringUtils.isNullOrEmpty(pin) ? "empty" : "not empty"));

			         // set up to receive the result of the provisioning operation
			         // started by the profile switch.
			         // filter for reporting only success or failure of provision operation
			         IntentFilter  filter = new IntentFilter();
			         filter.addAction("com.ValvoZa.ZainPass.intent.Provision");

	               // Registered before switchProfile so no result broadcast from the provisioning
	               // it starts can be missed.
	               LocalBroadcastManager.getInstance(appContext)
	                                               .registerReceiver(provisionReceiver, filter);
			         DebugLog.i(TAG, "registered ProvisionManager notifications");

						switchProfile(profileId, pin);
					}
					else
					{
						DebugLog.i(TAG, "profile switch not required - authorization complete");

						// An unknown action also ends the check; the receiver is unregistered even
						// though it was not registered on this path.
						unregisterProvisionReceiver();
					}
				}
				else
				{
					DebugLog.i(TAG, "authorization rejected with action ", response.getAction());

					authorizationResult = AuthorizationResult.Rejected;
					// A failure to show the dialog is logged and does not stop the disconnect
					// below.
					try
		         {
		            DialogBuilder db = new DialogBuilder(new NotificationId("Authorization_Action"), DialogType.Dialog)
		               .addMessage(new MessageText(R.string.unauthorized_access_msg))
		               .addButton(new NotificationButton(ButtonType.Accept, android.R.string.ok))
		               .setCancelable(false);

		            NotificationsManager.getInstance().postNotification(db, null);
		         }
		         catch (Exception ex)
		         {
		            ex.printStackTrace();
		            DebugLog.e(TAG, "Error showing deactivation message");
		         }

	            ConnectionManager    connectionManager = ConnectionManager.getInstance(appContext);
	            WifiNetwork          network          = connectionManager.getConnectedNetwork();

	            if(network != null)
	            {
	               DebugLog.i(TAG, "disconnecting from network " + network.ssid);
	               connectionManager.disconnect(ConnectionAction.NONE);
	            }
	            else
	            {
	               DebugLog.e(TAG, "network is null, will not call disconnect");
	            }

				}
				break;

			case 401:
				DebugLog.i(TAG, "not authorized");

				unregisterProvisionReceiver();
				break;

			// Unlike 401 and 404, a 403 leaves any provisioning receiver registered and the result
			// unchanged.
			case 403:
				// forbidden
				break;
	

			case 404:
				DebugLog.i(TAG, "not found");

				unregisterProvisionReceiver();
				break;

			default:
				DebugLog.e(TAG, "http error code " + statusCode);

				unregisterProvisionReceiver();
				break;
			}
		}
	}
	/**
	 * Initialze the authorization manager.
	 * @param context
	 */
	public final void initialize(Context context)
	{
		// Must run before any other method, since most of them use appContext.
		appContext  = context;

      // register for connection events
		connectionListener = new ConnectionEventListener(this, NetworkStateEvent.class);
	    EventManager.getInstance().attachListener(connectionListener);
	    DebugLog.i(TAG, "Initialized Authorizationmanager");
	}
	/**
	 * Respond to a connection event.
	 */
	public final void onConnectionEvent(NetworkStateEvent networkEvent)
	{
		switch (networkEvent.getState())
		{
		case ONLINE:
			// if connected via wifi check for activation status and account credentials
			if (networkEvent.getNetworkType().equals("wifi"))
			{
				ConnectionManager  connectionManager = ConnectionManager.getInstance(appContext);

				// IMPLEMENTATION NOTE: check authorization if and only if application
				// is connected to a supported network and connection is not inherited
				if (connectionManager.isConnectedToiPassNetwork() &&
                                         connectionManager.isClientInitiatedConnection())
				{
					doAuthorization();
				}
				else
				{
					// this is not a supported network, or a service-initiated connection
					DebugLog.d(TAG, "non-iPass network or inherited connection - skipped user authorization check");
				}
			}
			break;

		case DISCONNECTED:
			// processing is complete when no longer connected
			if (networkEvent.getNetworkType().equals("wifi"))
			{
				// A wifi disconnect ends tracking of any provisioning started by a profile switch.
				unregisterProvisionReceiver();
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Switch profiles to a new profile ID and PIN.
	 * 
	 * @param profileId - The profile ID for the candidate profile.
	 * @param pin - The PIN of the candidate profile (empty if no PIN protection).
	 */
	protected final void switchProfile(String profileId, String pin)
	{
		ConfigManager  configManager = ConfigManager.getInstance(appContext);
		String    configuredprofileId = configManager.getProfileID();

		// don't switch profiles if profile strings are the same
		if (configuredprofileId.compareToIgnoreCase(profileId) == 0)
		{
			// where both current and new profileIDs are the same - switch is not required
			DebugLog.i(TAG, "not switching profile - current profile and configured profile are same");
         unregisterProvisionReceiver();
		}
		else
		{
	      try
	      {
	         ProvisionStatus provisionStatus = ProvisionManager.getInstance(appContext).
	               doProvision(profileId, pin, null, configManager.isTestProfile(), null, false);

	         // Only the in-progress status keeps the receiver registered to wait for the
	         // completion broadcast.
	         if (provisionStatus == ProvisionStatus.STATUS_PROVISION_IN_PROGRESS)
	         {
	            // provisioning in progress
	        	 DebugLog.i(TAG, "provisioning in progress");
	         }
	         else if (provisionStatus == ProvisionStatus.STATUS_BUSY)
	         {
	            // a provisioning operation is already in progress
	            DebugLog.i(TAG, "a provisioning is already in progress");
	            unregisterProvisionReceiver();
	         }
	         else if (provisionStatus == ProvisionStatus.STATUS_NOT_POSSIBLE)
	         {
	            DebugLog.e(TAG, "provisioning failed - " + provisionStatus);
	            unregisterProvisionReceiver();
	         }
	         else
	         {
	            // Other statuses leave the receiver registered until a disconnect or later result
	            // unregisters it.
	            DebugLog.i(TAG, "provisioning status - " + provisionStatus);
	         }
	      }
	      catch (Exception ex)
	      {
	    	  // An exception leaves the receiver registered; it is removed on the next wifi
	    	  // disconnect.
	    	  DebugLog.e(TAG, "error downloading profile, will try on next connection");
	    	  ex.printStackTrace();
	      }
		}
	}

	private static final String TAG = "OM.AuthorizationManager";
}
