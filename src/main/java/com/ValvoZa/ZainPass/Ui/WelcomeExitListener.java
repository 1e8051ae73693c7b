/*
 * Closes WelcomeActivity from a dialog: it finishes the activity and then sends the whole task to
 * the background, ignoring which button fired.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.DialogInterface;

final class WelcomeExitListener implements DialogInterface.OnClickListener
{
	final WelcomeActivity activity;
	
	WelcomeExitListener(WelcomeActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dInterface, int which)
	{
        activity.finish();
        activity.moveTaskToBack(true);
	}

}
