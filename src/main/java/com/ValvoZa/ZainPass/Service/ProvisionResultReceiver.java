/*
 * Listens for the local provision broadcast on behalf of ClientProvisioning. When a message
 * reports the completed step, it maps the ProvisionResult to the service's integer result code,
 * sends that through the service and stops the service. Messages for earlier steps are only
 * logged.
 */
package com.ValvoZa.ZainPass.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ValvoZa.ZainPass.Update.ProvisionMessageParceable;
import com.ValvoZa.ZainPass.Update.ProvisionResult;
import com.ValvoZa.ZainPass.Update.ProvisionStep;
import com.ValvoZa.ZainPass.Util.DebugLog;

final class ProvisionResultReceiver extends BroadcastReceiver
{
    final ClientProvisioning service;

    ProvisionResultReceiver(ClientProvisioning provision)
    {
        super();
        service = provision;
    }

    public final void onReceive(Context context, Intent intent)
    {
        synchronized (service)
        {
        	String action=intent.getAction();
        	
        	if (action.equals("com.ValvoZa.ZainPass.intent.Provision"))
        	{
        		// The parcelable extra is expected on every intent with this action; its step and
        		// result are read before the step is checked.
        		ProvisionMessageParceable message = intent.getParcelableExtra("com.ValvoZa.ZainPass.EXTRA_PROVISION_RESULT");
        		
        		ProvisionStep operationState = message.getOperationState();
        		ProvisionResult provisionResult=message.getResult();   
        		DebugLog.i(ClientProvisioning.logTag, "Result = " + provisionResult);

        		// Only the completed step produces a result and stopSelf; intermediate steps leave
        		// the service running.
        		if (operationState == ProvisionStep.PROVISION_COMPLETED)
        		{
        			int clientProvResult=0;

        			// Some results share a code: INVALID_PROFILE_MODE and INVALID_PIN both give
        			// 33, INCOMPATIBLE_USERNAME and INCOMPATIBLE_PASSWORD both give 23, and a
        			// result without a case gives 1. Codes 10 and 32 match those
        			// ClientProvisioning sends for an invalid profile and a not-possible request.
        			switch (provisionResult)
        				{
            				case SUCCESS:
            					clientProvResult=0;
            					break;
            					
            				case FAILED:
            					clientProvResult=1;
            					break;
            				case INTERNAL_ERROR:
            					clientProvResult=2;
            					break;
            				case INVALID_PROFILEID:
            					clientProvResult=10;
            					break;
            				case INVALID_PROFILE_MODE:
            					clientProvResult=33;
            					break;
            				case INVALID_PIN:
                            	 clientProvResult=33;
                            	 break;
            				case INCOMPATIBLE_PREFIX:
            					clientProvResult=21;
            					break;
            				case INCOMPATIBLE_DOMAIN:
            					clientProvResult=20;
            					break;
            				case INCOMPATIBLE_AUTO_CONNECT:
            					clientProvResult=22;
            					break;
            				case INCOMPATIBLE_USERNAME:
            					clientProvResult=23;
            					break;
            				case INCOMPATIBLE_PASSWORD:
            					clientProvResult=23;
            					break;
            				case SERVER_ERROR:
            					clientProvResult=30;
            					break;        					
            				case ACTIVATION_ERROR:
            					clientProvResult=31;
            					break;        		
            				case NO_INTERNET_CONNECTION:
            					clientProvResult=32;
            					break;        									
            				default:
            					clientProvResult=1;
            					break;
        				}
        			// sendResult uses the service's current silentMode, so the final code goes out
        			// the same way as any code sent during onStartCommand.
        			service.sendResult(clientProvResult);
                    service.stopSelf();
        		}
        	}
        	
        }
    }
}
