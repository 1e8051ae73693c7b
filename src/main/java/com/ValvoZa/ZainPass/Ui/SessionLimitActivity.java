/*
 * Shows the session limit alert as a modal AlertDialog whose text comes from the localized profile
 * resources, falling back to built-in strings. OK goes to an extend listener, and Cancel, added
 * only when warnSessionTimeout is true, goes to a disconnect listener. A local receiver on the
 * session action, registered in onCreate and removed in onDestroy, gets the disconnect broadcast
 * sent by NotificationReceiver.
 */
package com.ValvoZa.ZainPass.Ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.roaming.PolicyManager;
import com.ValvoZa.ZainPass.roaming.SessionLimitController;

/**
 * Displays the session limit alert window to the user.
 * 
 */
public class SessionLimitActivity extends BaseActivity
{

	Context context;
	AlertDialog.Builder dialogBuilder;
	AlertDialog dialog;
	SessionLimitController sessionLimit;

	/** Intent receiver when user performed action on timeout screen */
	private BroadcastReceiver sessionReceiver = new SessionEndReceiver(SessionLimitActivity.this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// NotificationReceiver sends this action with a "disconnect" extra when a session times
		// out.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ValvoZa.ZainPass.intent.Session");
		context = getApplicationContext();
		LocalBroadcastManager.getInstance(context).registerReceiver(sessionReceiver, filter);

		/* Get the session limit controller */
		sessionLimit = PolicyManager.getInstance().getWIFISessionLimit();

		/* Get the session warning or terminate message from the localized resources */
		String msg = ConfigManager.getInstance(getApplicationContext()).getLocalize().getResourceValue(sessionLimit.getWarningMessageId());
		String title = String.format(getResources().getString(R.string.nl_ipass_message), getResources().getString(R.string.entity_name));

		/* Get the session warning or terminate message from strings xml */
		if (StringUtils.isNullOrEmpty(msg))
		{
			// A missing or empty localized message falls back to the extend-session text when a
			// timeout warning is due, and to the warn-session text otherwise.
			if (sessionLimit.warnSessionTimeout())
				msg = getString(R.string.nl_extend_session);
			else
				msg = getString(R.string.nl_warn_session);
		}
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(title).setMessage(msg).setIcon(R.drawable.msg_icon_red)
		.setPositiveButton(R.string.Ok, new SessionExtendClickListener(this));

		// Without a timeout warning, OK is the only button.
		if (sessionLimit.warnSessionTimeout())
		{
			dialogBuilder.setNegativeButton(R.string.Cancel, new SessionDisconnectClickListener(this));
		}
		dialog = dialogBuilder.create();
		dialog.show();
		// Set after show so a touch outside the dialog cannot dismiss it; key presses go to
		// SessionLimitKeyListener.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new SessionLimitKeyListener(this));
	}

	@Override
	public void onDestroy()
	{
		// Unregisters through the same application context used in onCreate, so no broadcast
		// reaches the receiver after the activity is gone.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(sessionReceiver);
		super.onDestroy();
	}
}
