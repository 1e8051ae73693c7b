/*
 * Shows the app version, the active profile's ID and version, and the parsed directory list,
 * refreshing them in onResume so they follow the activation state each time the screen returns.
 * Touches on the license text feed a tap counter kept in static fields; enough taps close together
 * flip the RTN enable state stored in UserPref and show a toast. The replace-profile button,
 * visible only for an activated profile with replacement enabled, opens an OK/Cancel alert through
 * AlertHelper, and confirming it in onClickOk opens ActivationActivity.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Ui.dialog.AlertHelper;
import com.ValvoZa.ZainPass.Ui.dialog.AlertType;
import com.ValvoZa.ZainPass.Ui.dialog.ConfirmListener;
import com.ValvoZa.ZainPass.Ui.View.ActionBarView;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.DirectoryXml;
import com.ValvoZa.ZainPass.config.UserPref;

import java.util.ArrayList;

public class MoreInfoActivity extends BaseActivity implements OnClickListener,OnTouchListener, ConfirmListener
{
    /**
     * Tag passed to every DebugLog call in this class.
     */
    private static String logTag = "OM.MoreInfoActivity";

	private TextView directoryText;
	private TextView appVersionText;
	private TextView profileVersionText;
	private TextView profileIdText;
	/**
	 * Static, so the count and timestamp carry over between instances of this activity until a
	 * reset or a toggle sets tapCount back to zero.
	 */
	private static int tapCount = 0;
	private static long  lastTapTime = 0;
	private Button replaceProfileButton;
	private TextView dnsLicenseText;
    private AlertHelper dialogHelper;


	@Override
	public void onClick(View v)
	{
		// The replace-profile button is the only view given this listener, so any other view is
		// ignored.
		if(v.equals(replaceProfileButton))
		{

            dialogHelper.showOkCancelAlert(getString(R.string.hdr_profile) ,
                    getString(R.string.moreinfo_replace_warning_message), true, AlertType.ERROR);
		}
	}

    @Override
    public void onClickOk()
    {
        // Runs when the user confirms the replace warning shown by onClick.
        Intent actIntent = new Intent(this, ActivationActivity.class);
        // If ActivationActivity is already in the task, the activities above it are cleared rather
        // than a second copy being stacked.
        actIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        actIntent.putExtra("finish", false);//do not finish the current activity
        startActivity(actIntent);
        return;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moreinfo_activity);

		actionBar = (ActionBarView)findViewById(R.id.action_bar);
		appVersionText = (TextView)findViewById(R.id.moreinfo_app_version);
		profileIdText = (TextView)findViewById(R.id.moreinfo_proifle_ID);
		profileVersionText = (TextView)findViewById(R.id.moreinfo_profile_version);
		directoryText = (TextView)findViewById(R.id.moreinfo_directory);
		replaceProfileButton = (Button)findViewById(R.id.btn_replace_profile);
		replaceProfileButton.setOnClickListener(this);
		dnsLicenseText = (TextView)findViewById(R.id.more_info_dnsjava_license);
		dnsLicenseText.setOnTouchListener(this);
        dialogHelper = new AlertHelper(getSupportFragmentManager());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		String currentVersion = "";

		try
		{
			// versionName of this package; if the lookup fails the version text shows an empty
			// value.
			currentVersion = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			// version stays empty
		}

		// Set the app version
		appVersionText.setText(getString(R.string.moreinfo_app_version) + " " + currentVersion + " [ "+getResources().getString(R.string.ipass_internal_version_number)+" ]");

		// Every other state takes the deactivated branch, which hides the replace button and shows
		// the unactivated string for the ID, version and directory fields.
		if(ApplicationPrefs.getInstance(this).getAppActivatedState() == 2) //2 means active profile is present
		{
			// Evaluate the replace profile button
			if(!ConfigManager.getInstance(getApplicationContext()).isAccurisFilePresent() &&  ConfigManager.getInstance(getApplicationContext()).isReplaceProfileEnabled()){
				replaceProfileButton.setVisibility(View.VISIBLE);
			}else{
				replaceProfileButton.setVisibility(View.GONE); //hides this button
			}

			boolean isTestProfile = ConfigManager.getInstance(getApplicationContext()).isTestProfile();
			// Set the profile ID
			profileIdText.setText(getString(R.string.moreinfo_profile_id) +" " + ConfigManager.getInstance(getApplicationContext()).getProfileID());

			// A test profile adds the test-mode message on a second line under the version.
			if(isTestProfile)
			{
				String testProfileMessage = getString(R.string.moreinfo_test_mode);
				profileVersionText.setText(getString(R.string.moreinfo_profile_version) +" " + ConfigManager.getInstance(getApplicationContext()).getProfileVersion() + "\n"+ testProfileMessage);
			} else {
				profileVersionText.setText(getString(R.string.moreinfo_profile_version) +" " + ConfigManager.getInstance(getApplicationContext()).getProfileVersion());
			}
			// List of what we parsed:
			String directoryList = "";
			ArrayList <DirectoryXml> xmlList = (ArrayList <DirectoryXml>)ConfigManager.getInstance(getApplicationContext()).getDirectoryXmlList();
			// Each directory entry adds a new line of the form "id [version]", so two entries give
			// two lines after the label.
			for(DirectoryXml xml : xmlList)
			{
				directoryList += "\n" + xml.getId() + " ["+xml.getVersion()+"]";
			}

			directoryText.setText(getString(R.string.moreinfo_directory) +directoryList);
		}else{ // when app is deactivated
			// hides this button
			replaceProfileButton.setVisibility(View.GONE);

			// Set the profile ID
			profileIdText.setText(getString(R.string.moreinfo_profile_id) +" " + getString(R.string.moreinfo_unactivated));
			//Set the profile version
			profileVersionText.setText(getString(R.string.moreinfo_profile_version) + " " + getString(R.string.moreinfo_unactivated));
			// List of what we parsed:
			directoryText.setText(getString(R.string.moreinfo_directory)+" "+getString(R.string.moreinfo_unactivated));
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// tapCount rises only on ACTION_UP; every other action leaves it as it is but still runs
		// the timing checks below.
		switch(event.getAction())
		{

		case MotionEvent.ACTION_UP:
			tapCount++;
			break;

		case MotionEvent.ACTION_DOWN:
			break;
		}

		if(tapCount == 1)
		{
			// The first tap stores its down time as the baseline for the next gap.
			lastTapTime = event.getDownTime();
		}else if(tapCount >= 2){
			// lastTapTime briefly holds the gap in milliseconds, not a timestamp; it becomes a
			// timestamp again only if the gap is under 500.
			lastTapTime = event.getDownTime() - lastTapTime;
			DebugLog.i(logTag, "Time Diff:" + String.valueOf(lastTapTime));
			if(lastTapTime < 500)
			{
				lastTapTime = event.getDownTime();
			}else{
				//time diff is not within 500 milliseconds
				// reset the value back
				tapCount = 0;
				DebugLog.i(logTag, "reset back");
			}
		}
		if(tapCount == 3)
		{
			int currState;
			// Toggle: a disabled RTN state is written as 1 (enabled), any other state as 0
			// (disabled).
			if(ConfigManager.getInstance(getApplicationContext()).getIsRTNDisabled())
			{
				DebugLog.i(logTag,"Setting RTN to Enable state");
				currState = 1;
			}
			else
			{
				DebugLog.i(logTag,"Setting RTN to Disable state");
				currState = 0;
			}
			UserPref.getInstance(getApplicationContext()).setRTNEnableState(currState);
			//display toast
			String temp;
			if(currState == 0)
				temp = "RTN Disabled";
			else
				temp = "RTN Enabled";

			Toast.makeText(this, temp , Toast.LENGTH_SHORT).show();
			// Resetting after the toggle means another run of taps is needed to flip the state
			// back.
			tapCount = 0;
		}
		// Returning true consumes every touch on the license text.
		return true;
	}

}
