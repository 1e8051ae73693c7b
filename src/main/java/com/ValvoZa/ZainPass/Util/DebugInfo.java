/*
 * Builds a plain-text diagnostic report from device build fields, the product version, memory use,
 * the current top task and the toString output of several app singletons, always in that fixed
 * order.
 */
package com.ValvoZa.ZainPass.Util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Wlan.ConnectionManager;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.NetworkListCache;
import com.ValvoZa.ZainPass.config.UserPref;

import java.util.List;

public final class DebugInfo
{
	private static String getRunningTasksInfo(Context context)
	{
		String sep = "\n";
		String titleStr = "### Running Tasks";
		String runningTasksInfo = "";

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most one task; if the list is null or empty, the section keeps its title but
		// has an empty body.
		List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
		if (taskList != null && taskList.size() == 1)
		{
			ActivityManager.RunningTaskInfo task = taskList.get(0);
			runningTasksInfo = String.format("top: %s base: %s numActivities: %d numRunning: %d",
			     	task.topActivity.getShortClassName(),
			     	task.baseActivity.getShortClassName(),
			     	task.numActivities,
			     	task.numRunning);
		}

		return titleStr + sep + runningTasksInfo + sep;
	}
	
	public static String getDebugInfo(Context context)
	{
		String sep = "\n";
		// The product label comes from a string resource, and the version line joins the product
		// version with the internal version number in brackets.
		String deviceInfo = String.format("### DEVICE INFO" + sep + "OS version: %s" + sep + "Manufacturer: %s" + sep + "Model: %s" + sep
				+ context.getString(R.string.target_class) + " version: %s" + sep,
		        Build.VERSION.RELEASE,
				Build.MANUFACTURER,
				Build.MODEL, App.getProductVersion(context) + " [" + context.getString(R.string.ipass_internal_version_number) + "]");       

		String appPrefs = ApplicationPrefs.getInstance(context).toString();
		String runningTasksInfo = getRunningTasksInfo(context);

		String memoryInfo = null;
		Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memInfo);

        // Total PSS of this process in kilobytes, as filled in by Debug.getMemoryInfo.
        int totalPss = memInfo.getTotalPss();
		memoryInfo = "### Memory Info" + sep + totalPss + " kb" + sep;
        
        
		String networkListCache = NetworkListCache.getInstance(context).toString();
		String networInfo = ConnectionManager.getInstance(context).toString();
		String configManager = ConfigManager.getInstance(context).toString();
		String userPrefs = UserPref.getInstance(context).toString();
		
		// The running-task section is built twice, once after the app preferences and again at the
		// end, so the report shows two snapshots taken at different moments.
		String ret =  deviceInfo + appPrefs + runningTasksInfo + memoryInfo + networkListCache + networInfo + configManager + userPrefs + getRunningTasksInfo(context);

		return ret;
	}
}
