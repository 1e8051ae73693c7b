/*
 * Runs device registration on a background thread, because the messaging library's register call
 * blocks on the network. It obtains a registration id for the configured sender and stores it on
 * the shared GcmRegistrar. It then sends a record with that id, platform "Android" and the profile
 * id through the registrar, and finally persists the id. The returned status text is only logged.
 */
package com.ValvoZa.ZainPass.GCM;

import android.content.Context;
import android.os.AsyncTask;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.ResourceConfig;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

// This sends an async GCM device registration request

final class GcmRegisterTask extends AsyncTask<Void, Void, String> {
	final GcmRegistrar registrar;

	GcmRegisterTask(GcmRegistrar registrar) {
		super();
		this.registrar = registrar;
	}

	@Override
	protected final String doInBackground(Void... params) {
		String msg;
		try {
			if (registrar.gcmClient == null) {
				registrar.gcmClient = GoogleCloudMessaging.getInstance(registrar.context);
			}

			// Storing the id on the registrar makes it visible to the registrar's later calls. If
			// this call fails, control jumps to the outer catch, so nothing is sent or saved.
			registrar.regId = registrar.gcmClient
					.register(ResourceConfig.getPushSenderId());
			msg = "Device registered, registration ID=" + registrar.regId;

			String profile = ConfigManager.getInstance(registrar.context)
					.getProfileID();

			String regId = registrar.regId;

			DebugLog.info("OM.PushNotification",
					"registering device (regId = " + regId + ")");

			ResourceConfig.getGcmRegistrationUrl();

			Map map = new HashMap();
			map.put("regId", regId);
			map.put("platform", "Android");
			map.put("profileId", profile);

			// A send failure is logged and swallowed, so the id below is saved even when the
			// record was never sent.
			try {
				registrar.sendRegistrationRequest(map);
			} catch (IOException e) {
				DebugLog.error("OM.PushNotification", e.toString());
			}

			registrar.saveRegId(registrar.regId);

		} catch (IOException e) {
			msg = "Error :" + e.getMessage();
		}

		DebugLog.debug("OM.PushNotification", msg);
		return msg;
	}

	@Override
	protected final void onPostExecute(String msg) {
		DebugLog.debug("OM.PushNotification",  msg);
	}
}
