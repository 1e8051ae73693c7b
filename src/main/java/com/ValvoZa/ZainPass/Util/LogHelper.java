/*
 * Starts the background log-collection task and shows a progress dialog while it runs. A dialog
 * appears only when the context is a FragmentActivity. The task reports back through the handler
 * field, which dismisses the dialog or shows a toast. The static logState stops a second task from
 * starting while one is busy, across all instances.
 */
package com.ValvoZa.ZainPass.Util;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Ui.dialog.AlertHelper;

/**
 * Class which handles sending email with logs
 */
public final class LogHelper {
	Context context;
	/**
	 * Built with the default Handler constructor, so its messages run on the looper of the thread
	 * that creates this LogHelper.
	 */
	Handler handler = new LogMessageHandler(this);
	
	DialogFragment progressDialog;
	private ExceptionThread sendThread;
	private AlertHelper dialogHelper;
	public static LogState logState = LogState.LOG_IDLE;

	/**
	 * This method sends email with logs from application storage
	 *
	 * @param context application context
	 */
	public final void sendLog(Context context) {
		this.context = context;
		
		try {
			FragmentActivity activity = (FragmentActivity) this.context;
			dialogHelper = new AlertHelper(activity.getSupportFragmentManager());
		} catch (ClassCastException e) {
			DebugLog.e("OM.LogHelper", e.getMessage());
		}
		
		if( LogState.LOG_IDLE == logState ) {
			sendThread = new ExceptionThread(new LogSendTask(this));
			sendThread.start();
		}

		String msg = this.context.getString(R.string.logsend_progress_msg);
		if (dialogHelper != null) {
			progressDialog = dialogHelper.showProgressMessage("", msg, false);
		}

	}
}
