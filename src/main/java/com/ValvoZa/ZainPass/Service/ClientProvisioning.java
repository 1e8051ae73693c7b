/*
 * Runs one provisioning request per start command. Query parameters from the intent's data URI are
 * validated, built into a ProvisionConfiguration and handed to ProvisionManager, and outcomes are
 * broadcast as integer result codes under resultAction. Invalid parameters and the doProvision
 * statuses that end the request are reported at once and followed by stopSelf. Otherwise the
 * service stays up until ProvisionResultReceiver, registered locally in onCreate and removed in
 * onDestroy, reports the final code and stops it.
 */
package com.ValvoZa.ZainPass.Service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ValvoZa.ZainPass.Update.ProvisionConfiguration;
import com.ValvoZa.ZainPass.Update.ProvisionManager;
import com.ValvoZa.ZainPass.Update.ProvisionStatus;
import com.ValvoZa.ZainPass.Util.CryptoUtil;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StringUtils;

public class ClientProvisioning extends Service
{
    /**
     * this service will receive from intent the parameter for setup the client , in case of failure send the pre-defined error code
     */
    static String logTag = "OM.ClientProvisioning";

    public static String resultAction = "client_x.android.prov.result";
    public static String resultExtra = "EXTRA_RESULT";
    /**
     * Created in the constructor so that the same instance is registered in onCreate and
     * unregistered in onDestroy.
     */
    BroadcastReceiver provisionReceiver;
    /**
     * Also read when ProvisionResultReceiver later calls sendResult, so the mode of the most
     * recent start command decides how the final code is broadcast.
     */
    Boolean silentMode= false;

    public ClientProvisioning()
    {
    		provisionReceiver = new ProvisionResultReceiver(this);
    }
 
      
    /**
     * The code travels in the resultExtra int extra. In silent mode only receivers registered with
     * this app's LocalBroadcastManager get it; otherwise it goes out as a normal broadcast to any
     * receiver for resultAction.
     */
    void sendResult(int result_code)
    {
        Intent result= new Intent(resultAction);
        result.putExtra(resultExtra, result_code);
        
        if (silentMode)
        {
        	DebugLog.i(logTag, "Notifying Provision Result in Silent Mode " + result_code);
        	LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(result);
        }
        else
        {
        	sendBroadcast(result);
        }
    }

    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ValvoZa.ZainPass.intent.Provision");
        
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(provisionReceiver, intentFilter);
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(provisionReceiver);
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {      
      // A null intent, or one without a data URI, is ignored: nothing is provisioned and the
      // service is not stopped.
      if(intent != null)
      {
         Uri data = intent.getData();
         if(data != null)
         {
            // A nonzero value means the request is finished and stopSelf runs at the end; it is
            // set for failures and also for an immediate success.
            int errorValue = 0;
            String profileID = data.getQueryParameter("pid");
            String pin = data.getQueryParameter("pin");
            String testString = data.getQueryParameter("test"); 
            String obfuscatePass = data.getQueryParameter("obfuscation");
            String userName=data.getQueryParameter("username");
            String password=data.getQueryParameter("password");
            String domain=data.getQueryParameter("domain");
            String prefix= data.getQueryParameter("prefix");
            String autologinToggle=data.getQueryParameter("autologin");
            String silentModeToggle =data.getQueryParameter("silentmode");
                        
            // Displays the in progress popup if not in Silent Mode
            boolean showMessage = true;
            
            // Reset on every start so a previous silent request does not carry over; "y" in either
            // case enables silent mode and also suppresses the in-progress popup.
            silentMode = false;
            if ((silentModeToggle != null) && (silentModeToggle.equalsIgnoreCase("Y")))
            {
            	silentMode = true;
            	showMessage = false;
            	DebugLog.i(logTag, "Provisioning started  in Silent Mode");
            	
            	
            }
            
            // The password is converted only when this flag is Y in either case and the password
            // is non-empty; a null result from CryptoUtil is reported as code 11.
            boolean obfuscate = (obfuscatePass != null)?(obfuscatePass.equalsIgnoreCase("Y")):false;
            boolean isPassNull = StringUtils.isNullOrEmpty(password)?false:true;       
            if (obfuscate && isPassNull)
            {    
            	password=CryptoUtil.unObfuscateData(Uri.decode(password));
            	if(password==null)
            	{
            		errorValue=1;
            		DebugLog.i(logTag, "invalid parameter");
            		sendResult(11);
            	}
            }
          
            // autologin may be absent, but if present it must be Y or N, so autologin=yes yields
            // code 11; the test flag is checked the same way, but only when a profile ID is given.
            if ((autologinToggle != null && !((autologinToggle.equalsIgnoreCase("Y")) || (autologinToggle.equalsIgnoreCase("N")))))              
            {
            
            	errorValue=1;
            	DebugLog.i(logTag, "invalid parameter");
            	sendResult(11);
            }  
            else if(!StringUtils.isNullOrEmpty(profileID)&&(testString != null) && !((testString.equalsIgnoreCase("Y")) || (testString.equalsIgnoreCase("N"))))
            {
            	errorValue=1;
            	DebugLog.i(logTag, "invalid parameter");
            	sendResult(11);
            	
            }
            
            boolean testProfile = false;
            
            if (errorValue == 0)
            {
            	boolean autoLogin = false;
            	
            	boolean setAutoLoginFlag = false;
            	                
	            // Absent autologin leaves setAutoLoginFlag false, so the configuration carries no
	            // auto-login setting; Y sets both flags and N sets only setAutoLoginFlag.
	            if(autologinToggle!=null)
	            {		
	            		setAutoLoginFlag = true;
	            		if(autologinToggle.equalsIgnoreCase("Y"))
	            		{
	            			autoLogin = true;
	            		}	
	            	
	            }
                
	            ProvisionConfiguration provisioningConfig = new ProvisionConfiguration(prefix,userName,domain,password,setAutoLoginFlag,autoLogin);
	                     
	            if (testString != null)
	            {
	            	testProfile = testString.equalsIgnoreCase("Y");
	            }
                
	            String finalPin = pin == null ? "" : pin;
	            
	            ProvisionStatus provisionStatus = ProvisionManager.getInstance(getApplicationContext()).doProvision(profileID, finalPin, "", testProfile,provisioningConfig, showMessage);
	            // Busy sends 1, or 34 in silent mode; invalid profile sends 10; not possible sends
	            // 32; immediate success sends 0. The silent busy case and any other status leave
	            // errorValue at 0, so the service keeps running.
	            if(provisionStatus == ProvisionStatus.STATUS_BUSY)
	            {	
	            	if(!silentMode)
	            	{	
	            		errorValue = 1;
	            		sendResult(1);
	            	}
	            	else
	            	{
	            		sendResult(34);	
	            	}
	            }
	            else if (provisionStatus == ProvisionStatus.STATUS_INVALID_PROFILE)
	            {            
	            	errorValue = 1;
	            	sendResult(10);
	            }        
				else  if (provisionStatus == ProvisionStatus.STATUS_NOT_POSSIBLE)
                 {
                 	errorValue = 1;
                 	sendResult(32);

                 }
	            else if(provisionStatus == ProvisionStatus.STATUS_PROVISION_SUCCESSFUL)
	            {
	            	sendResult(0);
	            	errorValue = 1;
	            }
            }
            
            if (errorValue != 0)
            {
            	stopSelf();
            }
        }
      }
       return super.onStartCommand(intent, flags, startId);
    }
        
}
