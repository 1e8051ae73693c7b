/*
 * Delivers the log task's results on the handler's thread. Message 1001 shows the Bundle's
 * toastMessage text, and message 1000 dismisses the owner's progress dialog if one was shown.
 */
package com.ValvoZa.ZainPass.Util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class LogMessageHandler extends Handler {
	final LogHelper owner;
	
	LogMessageHandler(LogHelper livePtr) { owner = livePtr; }
	
	@Override
	public final void handleMessage(Message msg){
		switch (msg.what) {
		case 1001: // show toast message
			Bundle data = msg.getData();
			// Missing or empty text shows no toast.
			if(data != null && !StringUtils.isNullOrEmpty(data.getString("toastMessage"))){
				String toastMessage = data.getString("toastMessage");
				Toast.makeText(owner.context, toastMessage, Toast.LENGTH_SHORT).show();
			}
			break;
		case 1000: // dismiss progress dialog
			if (null != owner.progressDialog) {
				owner.progressDialog.dismiss();
			}
			break;
			
		default: break;
		}
	}
}
