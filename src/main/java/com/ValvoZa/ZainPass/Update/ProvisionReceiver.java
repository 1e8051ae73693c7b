package com.ValvoZa.ZainPass.Update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 * Receives the results of the provisioning operation started by a profile
 * switch and stores them in the AuthorizationManager.
 */
final class ProvisionReceiver extends BroadcastReceiver
{
	/**
	 * @param parent - The AuthorizationManager instance by which this event receiver was created.
	 * Used to access the member values that provide results of the most recent provisioning operation
	 * to the caller.
	 */
	ProvisionReceiver(AuthorizationManager parent)
	{
		manager = parent;
	}
	
	/**
	 * Respond to a provisioning notification, and stop receiving
	 * notifications once the provisioning operation has completed.
	 */
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		// received intent
		String action = intent.getAction();
		DebugLog.i(TAG, "Received intent: " + action);
		ProvisionMessageParceable  provisionResults =                         
		         (ProvisionMessageParceable )
		            intent.getParcelableExtra("com.ValvoZa.ZainPass.EXTRA_PROVISION_RESULT");
		
		// Results are stored before the action is checked, so any intent delivered here updates
		// them; a missing extra would throw here.
		manager.lastProvisionState  = provisionResults.getOperationState();
		manager.lastProvisionResult = provisionResults.getResult();

		if (action.equals("com.ValvoZa.ZainPass.intent.Provision"))
		{
			// Intermediate steps only log; the receiver stays registered until the completed step
			// arrives.
			if (manager.lastProvisionState == ProvisionStep.PROVISION_COMPLETED)
			{
				switch (manager.lastProvisionResult)
				{
					case  SUCCESS:
						DebugLog.i(TAG, "profile replaced successfully");
						break;
						
					case SERVER_ERROR:
						DebugLog.i(TAG, "server error");
						break;
						
					case  NO_INTERNET_CONNECTION:
						DebugLog.i(TAG, "no internet connection");
						break;
						
					case INVALID_PROFILEID:
						// fall through
					case INVALID_PROFILE_MODE:
						// fall through
					case INVALID_PIN:
						DebugLog.e(TAG, "error - invalid profileid/pin");
						break;
						
					default:
						DebugLog.e(TAG, "unknown error - " + manager.lastProvisionResult);
						break;
				}

				// Unregistering also resets the stored state and result to NONE, so callers see
				// them only until completion.
				manager.unregisterProvisionReceiver();
			}
			else if (manager.lastProvisionState == ProvisionStep.DOWNLOADED_RESOURCES)
			{
				DebugLog.i(TAG, "downloading profile");
			}
		}
	}
	/**
	 * The AuthorizationManager that receives the provisioning results.
	 */
	final AuthorizationManager     manager;

	private final static String TAG = "OM.AuthorizationManager";
}
