/*
 * Dialog button handler that finishes WelcomeActivity and moves its task to the background,
 * whichever button was pressed.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.DialogInterface;

final class WelcomeCloseListener implements DialogInterface.OnClickListener
{
	final WelcomeActivity activity;
	
	WelcomeCloseListener(WelcomeActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{			
		activity.finish();
        // Passing true lets the task move back even when this activity is not its root.
        activity.moveTaskToBack(true);
	}

}
