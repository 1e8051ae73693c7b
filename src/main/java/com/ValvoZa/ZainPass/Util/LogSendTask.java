/*
 * Runs on a worker thread to flush logs, zip them and hand the archive to an email chooser. It
 * marks LogHelper.logState busy for the whole run. In finally it always resets the state to idle
 * and sends message 1000 so the owner's progress dialog is dismissed. This holds even after the
 * storage check returns early or an exception is caught. Results reach the UI only through
 * owner.handler.
 */
package com.ValvoZa.ZainPass.Util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;

import com.ValvoZa.ZainPass.Auth.DSService;
import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.ResourceParser;

import java.io.File;

final class LogSendTask implements Runnable {
	final LogHelper owner;
	
	LogSendTask(LogHelper livePtr) { owner = livePtr; }
	@Override
	public final void run() {
		synchronized(this){
			try {
				LogHelper.logState = LogState.LOG_BUSY;
				Intent i = new Intent(
						owner.context,
						DSService.class);

				i.setAction("com.iPass.intent.DSFlushLog");

				// startService only requests the service-side flush and does not wait for it; the
				// DebugLog buffers below are flushed directly before zipping.
				owner.context.startService(i);

				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

				DebugLog.flush();
				DebugLog.flushTS();

				// The suffix list handed to ZipUtil.zip depends on the build. Debug builds use a
				// shorter list, which also omits the user option file when DebugLog.getLogLevel()
				// is 2. Other builds add database, journal and preferences suffixes.
				String[] extArray = null;
				if( App.isDebugBuild(owner.context) ) {
					if( 2 == DebugLog.getLogLevel() ) {
						extArray = new String[] {".zip", ".apk", ".so"};
					} else {
						extArray = new String[] {".zip", ".apk", ".so", "user_option_pref.xml"};
					}
				} else {
					extArray = new String[] {".zip", ".apk", ".so", ".db", ".db-journal", "_preferences.xml", "user_option_pref.xml"};
				}

				String out = null;

				// Check SDCard for availability
				String state = Environment.getExternalStorageState();

				// Without mounted external storage no archive is built. A toast is requested
				// through message 1001, and the return still runs the finally block.
				if(!(state.equals(Environment.MEDIA_MOUNTED))){				
					out = owner.context.getString(R.string.sdcard_check);
					if (owner.handler != null) {
						Message msg = new Message();
						msg.what = 1001;
						Bundle msgBundle = new Bundle();
						msgBundle.putString("toastMessage", out);
						msg.setData(msgBundle);
						owner.handler.sendMessage(msg);
					}

					return;
				}

				// Compress the logs in the Zip format.
				ZipUtil.zip(new String[] {
								StoragePaths.omDir,
								owner.context.getApplicationInfo().dataDir
						},
						StoragePaths.omZipPath,
						extArray);

				String emailTo = ConfigManager.getInstance(owner.context).getEmailSendTo();
				String mailto;

				// Recipient order: the configured address first. Without one, branded builds use
				// an empty address and other builds use the address from resources.
				if (StringUtils.isNullOrEmpty(emailTo)) {
					if (App.isBranded()) {
						mailto = "";
					} else {
						mailto = String.format(owner.context.getString(R.string.sendlogs_emailaddress));
					}
				} else {
					mailto = emailTo;
				}

				String emailBody;

				// The body falls back to the default malfunction text when there is no parser or
				// the localized lookup returns an empty value.
				if ( ConfigManager.getInstance(owner.context).isAllowDefaultEmailText() ) {
					emailBody = String.format(owner.context.getString(R.string.sendlogs_describe_malfunction));
				} else {
					ResourceParser res = ConfigManager.getInstance(owner.context).getLocalize();

					if (res != null) {
						emailBody = res.getResourceValue(ConfigManager.getInstance(owner.context).getEmailTextResourceId());

						if (StringUtils.isNullOrEmpty(emailBody)) {
							emailBody = String.format(owner.context.getString(R.string.sendlogs_describe_malfunction));
						}
					} else {
						emailBody = String.format(owner.context.getString(R.string.sendlogs_describe_malfunction));
					}
				}

				emailIntent.setType("application/zip");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mailto });

				String subject = String.format(
						owner.context.getString(R.string.about_device_logs),
						owner.context.getString(R.string.app_name)
				);

				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
				// The attachment is a file URI for the zip path written above.
				emailIntent.putExtra(
						android.content.Intent.EXTRA_STREAM,
						Uri.fromFile(
								new File(StoragePaths.omZipPath)
						)
				);
				owner.context.startActivity(
						Intent.createChooser(
								emailIntent,
								owner.context.getString(R.string.sendlogusing)
						)
				);

			} catch (Exception e) {
				DebugLog.e("OM.LogHelper", "Exception: " + e.getMessage());
			} finally {
				LogHelper.logState = LogState.LOG_IDLE;
				if (owner.handler != null) {
					Message msg = new Message();
					msg.what = 1000;
					owner.handler.sendMessage(msg);
				}
			}
		}
	}
}
