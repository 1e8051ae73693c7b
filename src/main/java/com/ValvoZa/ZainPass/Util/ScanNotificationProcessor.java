package com.ValvoZa.ZainPass.Util;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Ui.NotificationReceiver;
import com.ValvoZa.ZainPass.analytics.ClientTracker;
import com.ValvoZa.ZainPass.config.UserPref;

public class ScanNotificationProcessor 
{
	private static String TAG = "OM.ScanNotificationProcessor";
	private final int defaultFlags = 0; 

	 private static ScanNotificationProcessor instance = null;
	 PendingIntent wakeupIntent;
	 
	 public static ScanNotificationProcessor getInstance()
	    {
	        if (instance == null)
	        {
	            synchronized (ScanNotificationProcessor.class)
	            {
	                if (instance == null)
	                    instance = new ScanNotificationProcessor();
	            }
	        }
	        
	        return instance;
	    }
	 
	  public void process(String action)
	  {
		  removeNotification(App.getContext());
		  
		  if ( action.equals("snooze"))
		  {
			 // snooze timeout is configured in hours
			 scheduleSnooze(App.getContext().getResources().getInteger(R.integer.notification_snooze_timeout)*3600*1000);
		  }
		  else if(action.equals("dontNotify"))
		  {
			  try
			  {
				DebugLog.info(TAG,"Dont notify Notification");
			    UserPref.getInstance(App.getContext()).setScanNotificationEnableState(false);
			    
			    ClientTracker.sendEvent("ui_action", "notification", "dont_notify", 1L);
			  }
			  catch(Exception e)
			  {
				  DebugLog.error(TAG,"Exception: "+e.getMessage());
			  }
		  }
	  }
	  
	  private void scheduleSnooze(long snoozeTimeOut)
	  {
		try
		  {
			  Intent intent = new Intent(App.getContext(), NotificationReceiver.class);
			  intent.setAction("com.ValvoZa.ZainPass.util.wakeupScanNotification");
			  wakeupIntent = PendingIntent.getBroadcast(App.getContext(), 2, intent, PendingIntent.FLAG_IMMUTABLE);
			  setAlarm(App.getContext(),snoozeTimeOut,wakeupIntent);
			  long nextNotificationTime = System.currentTimeMillis() + snoozeTimeOut;
			  DebugLog.info(TAG, "snooze till next Notification Time :"+ nextNotificationTime);
			  UserPref pref =  UserPref.getInstance(App.getContext());
			  pref.setScanNotificationSnoozeState(true);
			  pref.setNextNotificationtime(nextNotificationTime);
			  ClientTracker.sendEvent("ui_action", "notification", "snooze", 1L);
		   }
		   catch(Exception e)
		   {
			 DebugLog.error(TAG, "Exception: "+e.getMessage());
		   }
	  }
	  
	  public void setAlarm(Context context,long delay,PendingIntent wakeupIntent)
	  {
		  DebugLog.info(TAG, "Setting timeout for snooze notification milli Seconds : "+delay);
		  AlarmManager mgr =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);	
		  mgr.cancel(wakeupIntent);
		  mgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay, wakeupIntent);	
	  }
	  
	  public void removeNotification(Context context)
	  {
		  NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	      notificationManager.cancel(0);
	  }
	  
	  public void wakeupNotification()
	  {
		  DebugLog.info(TAG,"SNOOZE Wakeup received");
		  
		  UserPref pref =  UserPref.getInstance(App.getContext());
		  pref.setScanNotificationSnoozeState(false);
	  }
	  
	  public void resetSnoozeNotification()
	  {
		  try
		  {
			  UserPref pref =  UserPref.getInstance(App.getContext());
			  
			  if(pref.getNotificationSnoozeState())
			  {
				  long nextnotificationtime = pref.getNextNotificationtime()-System.currentTimeMillis();
				  
				  DebugLog.info(TAG,"reset Snoozing Notification after reboot with time:"+nextnotificationtime);
				  
				  if(nextnotificationtime > 0)
				  {
        		 
			        	 scheduleSnooze(nextnotificationtime);
				  }
				  else
				  {
					  pref.setScanNotificationSnoozeState(false);
				  }
			  }
		  }
		  catch(Exception e)
		  {
			  DebugLog.error(TAG, "Exception: "+e.getMessage());
		  }
		  
	  }

	  public void cancelWakeupAlert()
	  {
		  AlarmManager alarmManager = (AlarmManager)App.getContext().getSystemService(Context.ALARM_SERVICE);
		  if (wakeupIntent != null)
		      alarmManager.cancel(wakeupIntent);
	  }
}
