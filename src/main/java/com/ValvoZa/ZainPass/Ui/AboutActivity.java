/*
 * Screen that shows the app version and logo, starts an immediate profile update on request, sends
 * logs, opens the more-info and legal screens, and toggles scan notifications. Update broadcasts
 * are received only between onResume and onPause. Because broadcasts sent while paused are missed,
 * onResume compares updateInProgress with ProvisionManager's last provision status to show the
 * outcome. Progress popups and info alerts all go through one AlertHelper.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Ui.View.ActionBarView;
import com.ValvoZa.ZainPass.Ui.dialog.AlertHelper;
import com.ValvoZa.ZainPass.Ui.dialog.AlertType;
import com.ValvoZa.ZainPass.Update.ProvisionManager;
import com.ValvoZa.ZainPass.Update.ProvisionStatus;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugInfo;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.LegalInfoLoader;
import com.ValvoZa.ZainPass.analytics.ClientTracker;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.UserPref;

public class AboutActivity extends BaseActivity implements View.OnClickListener
{
    static String logTag = "OM.AboutActivity";
    private TextView appVersionView;
    private Button updateButton;
    private Button logsButton;
    private Button moreInfoButton;
    private Button legalButton;
    private ImageView logoView;
    private TextView scanLabel;
    private CompoundButton scanSwitch;
    private LinearLayout notificationContainer;
    public LegalInfoLoader legalInfo = null;
    
    LayoutInflater inflater;
    /**
     * Set when a manual update starts; onResume clears it after showing either the outcome or the
     * progress popup again.
     */
    boolean updateInProgress = false;
    String statusMessage;
    /**
     * One helper serves both the progress popup and the OK alerts.
     */
    private AlertHelper progressDialogs = new AlertHelper(super.getSupportFragmentManager());   
    private void showProgress(String title, String message)
    {
        progressDialogs.showProgressMessage(title, message, true);         
    }
    
    BroadcastReceiver updateReceiver = new ProvisionResultReceiver(this);

    /**
     * If the package lookup fails, the version stays empty. A configured logo file is read from
     * the app's private Profile directory, and if it cannot be decoded the layout's image is kept.
     * The label is moreinfo_app_version, the version, then the internal version in brackets; for
     * version 2.4 it reads "<label> 2.4 [ <internal> ]". Any exception is logged rather than
     * thrown.
     */
    final void showAppInfo()
    {
        TextView app_version;
        String fullVersion;
        String version = "";
        try
        {
            try
            {
                version = getApplicationContext().getPackageManager().getPackageInfo(
                    getApplicationContext().getPackageName(), 0).versionName;

            } catch (PackageManager.NameNotFoundException e)
            {
                DebugLog.e(logTag, "Name not found");
            }
            // An empty logo name selects the bundled launcher icon instead of a file.
            if(ConfigManager.getInstance(this).getLogoImage().length() > 0)
            {
            	BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                
                Bitmap bitmap = BitmapFactory.decodeFile(this.getDir("Profile", MODE_PRIVATE) + "/" +ConfigManager.getInstance(this).getLogoImage() , options);
                if (bitmap != null) 
                {
                      logoView.setImageBitmap(bitmap);
                }
            } else
            {
            	logoView.setImageResource(R.drawable.launcher_icon);
            }
           
            app_version = appVersionView;
            fullVersion=getString(R.string.moreinfo_app_version)+" "+version+" " +"[ "+ getResources().getString(R.string.ipass_internal_version_number)+" ]";            
             app_version.setText(fullVersion);
  
        } catch (Exception ex)
        {
            DebugLog.e(logTag, "Exception: " + ex.getMessage());
        }

    }

    // Shows the configured application name as the activity title
    final void setAppTitle()
    {
        setTitle(ConfigManager.getInstance(getApplicationContext()).getAppName());
    }

    /**
     * Static access to the private dialog helper from package-level code.
     */
    static void dismissProgressDialog(AboutActivity activity)
    {
        activity.progressDialogs.dismiss();
    }

    // A new profile may bring a new application name
    static void refreshProfile(AboutActivity activity)
    {
        activity.setAppTitle();
    }
   
    final void showAlert(String message)
    {
    	progressDialogs.showOkAlert("", message, true, AlertType.INFO);
    }

    
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.update_btn:
                ClientTracker.sendEvent("ui_action", "btn_tapped", "manual_profile_update", 1L);

                DebugLog.ui(logTag, "Check for update");
                // Only two statuses give feedback here: not possible shows the no-connection
                // alert, and in progress sets updateInProgress and opens the progress popup. Any
                // other status shows nothing.
                ProvisionStatus updateStatus = ProvisionManager.getInstance(getApplicationContext()).doUpdateImmediate();

                if (updateStatus == ProvisionStatus.STATUS_NOT_POSSIBLE)
                {
                    statusMessage = getString(R.string.about_update_no_connection);
                    showAlert(statusMessage);
                }
                else if (updateStatus == ProvisionStatus.STATUS_UPDATE_IN_PROGRESS)
                {
                    updateInProgress = true;
                    statusMessage = getString(R.string.about_checking_update);
                    showProgress("",statusMessage);
                }
                break;

            case R.id.seng_logsbtn:

                DebugLog.i(logTag,"\n"+DebugInfo.getDebugInfo(getApplicationContext()));
                DebugLog.ui(logTag, "Send Logs");
                // Stays disabled until the next onResume enables it again, so repeated taps cannot
                // start another send in the meantime.
                logsButton.setEnabled(false);
                DebugLog.send(this);
                break;
                
            case R.id.more_info_btn:
                DebugLog.ui(logTag,"More Info");
                // More info and legal info each open their activity with an explicit intent; no
                // result comes back to this screen.
                Intent intent = new Intent();
                intent.setClass(this, MoreInfoActivity.class);
                this.startActivity(intent);
                break;
                

            case R.id.btn_legal_information:
            	DebugLog.ui(logTag, "Legal Info");
            	Intent in = new Intent();
                in.setClass(this, LegalActivity.class);
                this.startActivity(in);
				break;
                
            default:
                
               	
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
    	
        setContentView(R.layout.about_activity);
        actionBar = (ActionBarView) findViewById(R.id.action_bar);
        logoView = (ImageView)findViewById(R.id.logoimage);
    
        updateButton = (Button) findViewById(R.id.update_btn);
        logsButton = (Button) findViewById(R.id.seng_logsbtn);
        moreInfoButton=(Button)findViewById(R.id.more_info_btn);
        legalButton=(Button)findViewById(R.id.btn_legal_information);
        appVersionView = (TextView) findViewById(R.id.AboutActivity_appversion);

        // Set click listener
        updateButton.setOnClickListener(this);
        logsButton.setOnClickListener(this);        
        moreInfoButton.setOnClickListener(this);
        
        scanLabel = (TextView) findViewById(R.id.lbl_scan_notification);
        
        String label=getString(R.string.scan_notification_label);
        scanLabel.setText(label);
        legalButton.setOnClickListener(this);
               

        // An activated state of 1 disables manual updates for the life of this screen; onResume
        // does not enable the button again.
        if (ApplicationPrefs.getInstance(getApplicationContext()).getAppActivatedState() == 1)
        {
            DebugLog.i(logTag, "Updates not allowed");
            updateButton.setEnabled(false);
        }

       notificationContainer = (LinearLayout) findViewById(R.id.ipassNotification);
               
       // Switch exists only from API level 14, so older devices get a ToggleButton. Holding either
       // as a CompoundButton lets the rest of the class treat them alike.
       if (App.getAndroidSdkVersion() >= 14)
       {   	   
           scanSwitch = new Switch(this);
           
       }
       else
       {
    	   scanSwitch = new ToggleButton(this);
       }
       
       // The toggle is built in code rather than inflated, so it needs explicit layout params
       // before being added to the container.
       scanSwitch.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
       notificationContainer.addView(scanSwitch);
 
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Paired with the registration in onResume; broadcasts sent while paused are not received
        // here.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(updateReceiver);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        DebugLog.i(logTag, "register update BCR");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ValvoZa.ZainPass.intent.Provision");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(updateReceiver, intentFilter);

        // Consulted only if this screen started an update. Still updating or configuring reopens
        // the progress popup, success and no-updates show their own messages, and any other status
        // is reported as failed.
        ProvisionStatus updateStatus = ProvisionManager.getInstance(getApplicationContext()).getLastProvisionStatus();

        if (updateInProgress)
        {
            if(updateStatus == ProvisionStatus.STATUS_UPDATE_IN_PROGRESS || updateStatus == ProvisionStatus.STATUS_CONFIGURATION_IN_PROGRESS)
            {
            	statusMessage = getString(R.string.about_checking_update);
            	showProgress("",statusMessage);
            	
            }            
            else
            {
                if (updateStatus == ProvisionStatus.STATUS_PROVISION_SUCCESSFUL)
                {
                    statusMessage = getString(R.string.update_successful);
                }
                else  if(updateStatus == ProvisionStatus.STATUS_NO_UPDATES)
                {
                	statusMessage = getString(R.string.no_updates_available);
                }
                else
                {
                    statusMessage = getString(R.string.update_failed);
                }
                showAlert(statusMessage);
            }
            updateInProgress  = false;
        }

        // Re-enables the logs button that a send in onClick disabled.
        logsButton.setEnabled(true);
        showAppInfo();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        
       
        

        // The stored state is applied before a new ScanNotificationToggleListener replaces any
        // listener attached on an earlier resume.
        boolean scanNotificationState = UserPref.getInstance(App.getContext()).getScanNotificationEnableState();
        scanSwitch.setChecked(scanNotificationState);
        scanSwitch.setOnCheckedChangeListener(new ScanNotificationToggleListener(this));
        legalInfo=new LegalInfoLoader();
                  
		// The legal button is hidden only for branded builds whose LegalInfoLoader says not to
		// show legal info; otherwise it stays visible.
		if(App.isBranded() && (legalInfo.showLegalInfo()==false))
        {
          legalButton.setVisibility(View.GONE);  
        }
		
    }
    
    
}
