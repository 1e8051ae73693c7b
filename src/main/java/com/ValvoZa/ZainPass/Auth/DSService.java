/*
 * Android service that runs hotspot login and account registration on a background thread and
 * reports login outcomes by broadcasting an integer result. onStart dispatches on the intent
 * action. Login checks the native library, the Hotspot object and registration state before
 * starting a HotspotLoginTask. Register stores e-mail and password in fields before starting a
 * DSServiceRunnable. Both use one loginThread, and a new one is not started while the previous
 * thread is alive. Internet status callbacks and the 40-second authentication timer also end in
 * sendLoginResult.
 */
package com.ValvoZa.ZainPass.Auth;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.ValvoZa.ZainPass.session.SessionStore;
import com.ValvoZa.ZainPass.Util.ConnectionStatus;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.ExceptionThread;
import com.ValvoZa.ZainPass.Wlan.InternetStatusCallback;
import com.ixvirio.easywifi.Hotspot;

public class DSService extends Service implements AuthTimeoutListener, InternetStatusCallback
{
	Context context;
	Hotspot hotspot;
	Handler handler;
	
	/**
	 * Set only from a register intent and read by registerHotspot and initializeHotspotAccount;
	 * they stay null until one arrives.
	 */
	String email;
	String password;	
	
	private AuthTimeoutTimer authTimer;
	/**
	 * Single worker slot shared by login and registration.
	 */
	private ExceptionThread loginThread;			

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		
		DebugLog.i("OM.DSService", "onCreate");
		super.onCreate();
		context = getApplicationContext();
		hotspot = new Hotspot(context, "YOUR_IXVIRIO_CUSTOMER_ID");
		handler = new Handler(getMainLooper());
		// 1800000 ms is 30 minutes; the task is posted on the main looper.
		handler.postDelayed(new NotificationRestartTask(this), 1800000L);

	}

	@Override
	public void onInternetStatusCallback(ConnectionStatus status, int msg) 
	{
		DebugLog.i("OM.DSService", "OnInternetStatusCallback: " + status.toString());
		// Only CONNECTED maps to 50; every other status is reported as 255.
		if(status == ConnectionStatus.CONNECTED)
			sendLoginResult(50);
		else
			sendLoginResult(255);
	}	

	/*
	 *  Broadcasts the login result to interested receivers
	 */
	final void sendLoginResult(int innetLoginResult)
	{	
		// The result travels as the int extra "results" on a broadcast of the DSLoginComplete
		// action.
		Intent intent = new Intent();
		intent.setAction( "com.iPass.intent.DSLoginComplete") ;				
		intent.putExtra("results", innetLoginResult);
		context.sendBroadcast(intent);		
	}
	
	/*
	 *  Result codes 50 to 53 are treated as a successful login
	 */
	static boolean isLoginSuccessCode(int result)
	{
		// Every other code this service sends, such as 255, 100, 151, 153 or the timeout code
		// 17102, counts as failure.
		return result == 50 || result == 52 || result == 53 || result == 51;
	}
	
	/*
	 *  From AuthTimeoutListener interface...
	 *  timeout 
	 */
	@Override
	public void onAuthTimeout() 
	{
		// Runs on the AuthTimeoutTimer's background thread, not the main thread.
		DebugLog.i("OM.DSService", "DS AuthenticationTimeout triggered");
		sendLoginResult(17102);
	}
			
	@Override
	public void onStart(Intent intent, int startId) 
	{
		super.onStart(intent, startId);
		
		// A null intent becomes the text "null intent", which matches no action below and is only
		// logged; an intent without an action sends 255 instead.
		String action = (intent == null ? "null intent" : intent.getAction());
		
		DebugLog.i("OM.DSService", "onStart: " + action);
		
		if (action == null)  
		{
			DebugLog.i("OM.DSService", "device scape service is not started");
			sendLoginResult(255);
			
			return ;
		}
		
		if(action.equals("com.iPass.intent.DSLogin"))
		{	
			
			// Checks run in order, so a missing native library reports 100 even when hotspot is
			// also null.
			if (Hotspot.libraryLoaded() == false) 
			{
				DebugLog.w("OM.DSService", "login: native library was not loaded");
				sendLoginResult(100);
			}			
			else if(hotspot == null) {
				DebugLog.e("OM.DSService", "_dsHotspot not initialized, login aborted");
				sendLoginResult(153);
			}			
			else if ( SessionStore.getInstance(context).isDsRegistered() == false &&
					SessionStore.getInstance(context).isDsFirstConnection() == false  ) 
			{
				// Login goes ahead when DS is registered or this is the first connection; only
				// when both are false is 151 sent.
				DebugLog.e("OM.DSService", "DSService registration pending, login aborted");
				sendLoginResult(151);					
			} 			
			else 
			{								
				// A live login or registration thread blocks a new login; the request is only
				// logged and no result is broadcast.
				boolean alreadyActive = loginThread != null && loginThread.isAlive();

				if (alreadyActive == false) {
					loginThread = new ExceptionThread(new HotspotLoginTask(this));
					loginThread.start();
				} else {
					DebugLog.e("OM.DSService", "DSService thread in use, login aborted");
				}
			}
		}
		else if(action.equals("com.iPass.intent.DSLogout"))
		{
			//not used
		}
		else if(action.equals("com.iPass.intent.DSRegister"))
		{
			if (Hotspot.libraryLoaded() == false) 
			{
				DebugLog.w("OM.DSService", "register: native library was not loaded");
				return ; // no need to proceed.
			}
			
			if (SessionStore.getInstance(context).isDsRegistered() == false)
			{
				// intent is non-null here, because a null intent never matches this action.
				email = intent.getStringExtra("email");
				password = intent.getStringExtra("password");
			
				// An e-mail starting with 00000 ends registration without starting a thread.
				if(email.startsWith("00000")){
					DebugLog.e("OM.DSService", "default dialer ID, skipping registration");
					return;
				}
				
				boolean alreadyActive = loginThread != null && loginThread.isAlive();
								
				if (alreadyActive == false) {
					loginThread = new ExceptionThread(new DSServiceRunnable(this));
					loginThread.start();
				} else {					 
					DebugLog.e("OM.DSService", "DSService thread in use, initialize aborted");
				}
			} 
			else 
			{
				// email is only set on the unregistered path, so this can log null or a value from
				// an earlier request.
				DebugLog.i("OM.DSService", String.format("isDSRegistered=%s %s",SessionStore.getInstance(context).isDsRegistered() ? "yes" : "no",email));
			}
		
			
		}
		else if(action.equals("com.iPass.intent.DSFlushLog"))
		{
			DebugLog.flush();
		}
	}
	 
	final boolean registerHotspot()
	{
		// An existence result of 419 stops here before any registration attempt.
		if (hotspot.hotspotAccountExists(email, password) == 419)
		{
			DebugLog.e("OM.DSService", "No account exists, and create failed");
			return false;
		}
		
		boolean registered = false;
		// Up to three completion checks. Example: if the check first succeeds on attempt 2 but
		// adding the credential fails, registered stays true, attempt 3 is skipped and the method
		// returns false.
		for (int i = 1; i <= 3; i++)
		{
			if (registered == false)
			{
				DebugLog.i("OM.DSService", "attempt: "+ Integer.toString(i));
				registered = hotspot.hotspotRegistrationIsComplete();
				if (registered)
				{
					DebugLog.i("OM.DSService", "registered successfully");
					// The credential is added with network type 1002; only a successful add marks
					// DS as registered in SessionStore.
					boolean result = hotspot.nativeHotspotCredentialAdd(1002, email, password);
					DebugLog.i("OM.DSService", "credential add returns " + Boolean.toString(result));
					if (result)
					{
						SessionStore.getInstance(context).setDsRegistered(true);						
						return true;
					}
				}
			}
		}
		return false;
	}	
	
	/*
	 *  Creates the hotspot account (or reuses an existing one), adds this device and registers
	 */
	static void initializeHotspotAccount(DSService service)
	{
		DebugLog.i("OM.DSService", "DSInit: email=" + service.email);
		// All six account-create flags are passed as true. If creation fails, the existing-account
		// path runs instead: unless the existence check returns 419, the device is added and
		// registration follows.
		if (service.hotspot.hotspotAccountCreate(service.email, service.password, true, true, true, true, true, true))
		{
			DebugLog.i("OM.DSService", "succeeded to create hotspot account");
			if (service.hotspot.hotspotAccountAddDevice())
			{
				DebugLog.i("OM.DSService", "succeeded to add device to the account");
				if (!service.registerHotspot())
					DebugLog.e("OM.DSService", "registration has failed");
			}
			else
			{
				DebugLog.e("OM.DSService", "FAILED to add device to the account");
			}
		}
		else
		{
			int accountExists = service.hotspot.hotspotAccountExists(service.email, service.password);
			DebugLog.i("OM.DSService", String.format("hotspotAccountExists returned %d", accountExists));
			if (accountExists == 419)
			{
				DebugLog.e("OM.DSService", "No account exists, and create failed");
			}
			else if (service.hotspot.hotspotAccountAddDevice())
			{
				DebugLog.i("OM.DSService", "succeeded to add device to the account");
				if (!service.registerHotspot())
					DebugLog.e("OM.DSService", "registration has failed");
			}
			else
			{
				DebugLog.e("OM.DSService", "FAILED to add device to the account");
			}
		}
	}
	
	protected void startAuthenticationTimer() 
	{
		// The timeout applies only once DS is registered; unregistered devices never get a 17102
		// result from here.
		if(!SessionStore.getInstance(context).isDsRegistered()) {
			DebugLog.i("OM.DSService", "not starting auth timeout as DS is not yet registered");						
			return ;
		}		
		// An earlier timer is cancelled first so it cannot fire alongside the new one.
		if ( authTimer != null ) {
			authTimer.stop();
			authTimer = null;
		}
	    // If stopAuthenticationTimer is not called within 40 seconds, onAuthTimeout broadcasts
	    // 17102.
	    authTimer = new AuthTimeoutTimer(this, 40);
	    authTimer.start();
	}	
	
	protected void stopAuthenticationTimer() 
	{	
		// Uses the same registration check as startAuthenticationTimer, so when DS is not
		// registered nothing is stopped.
		if(!SessionStore.getInstance(context).isDsRegistered()) {
			DebugLog.i("OM.DSService", "auth timeout timer stop not required as DS is not yet registered");						
			return ;
		}		
		if ( authTimer != null ) {
			authTimer.stop();
			authTimer = null;
			DebugLog.i("OM.DSService", "stopped authetication timeout timer");						
			
		}
	} 		
}
