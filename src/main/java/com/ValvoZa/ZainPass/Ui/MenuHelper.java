/*
 * Builds the list of option-menu labels for a screen and turns a chosen position back into the
 * matching action. getPreferredOptions picks labels from string resources by mode and flags and
 * stores the result in options. onSelected then reads the label at the chosen index and compares
 * it with each known label to start an activity, open a web page or send logs. So onSelected
 * indexes whatever array the last getPreferredOptions call returned, or the constructor's resource
 * array if no call has been made yet.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.analytics.ClientTracker;

import java.util.ArrayList;
import java.util.List;

public final class MenuHelper {
    private static String TAG = "OM.MenuHelper";
    private String aboutLabel;
    private String accountSettingsLabel;
    private String activateLabel;
    private String autoConnectSettingsLabel;
    private Context context;
    private String helpLabel;
    private String hotspotDownloadLabel;
    private String manualNetworkLoginLabel;
    /**
     * Starts as the option_menu resource array and is replaced by every getPreferredOptions
     * result; positions passed to onSelected refer to its current contents.
     */
    private String[] options;
    private String privacyPolicyLabel;
    private String sendLogsLabel;
    private String takeATourLabel;
    private String usageSettingsLabel;

    /**
     * Every label is read from the context's resources once here and is not re-read later.
     */
    public MenuHelper(Context context) {
        this.context = context;
        Resources resources = this.context.getResources();
        this.options = resources.getStringArray(R.array.option_menu);
        this.activateLabel = resources.getString(R.string.option_activate_settings);
        this.aboutLabel = resources.getString(R.string.option_about);
        this.sendLogsLabel = resources.getString(R.string.about_sendlogs);
        this.autoConnectSettingsLabel = resources.getString(R.string.option_autoconnect_settings);
        this.accountSettingsLabel = resources.getString(R.string.option_account_settings);
        this.usageSettingsLabel = resources.getString(R.string.option_usage_settings);
        this.manualNetworkLoginLabel = resources.getString(R.string.option_manual_network_login);
        this.helpLabel = resources.getString(R.string.option_help);
        this.privacyPolicyLabel = resources.getString(R.string.option_privacy_policy);
        this.hotspotDownloadLabel = resources.getString(R.string.option_hotspot_download);
        this.takeATourLabel = resources.getString(R.string.option_take_a_tour);
    }

    public final String[] getPreferredOptions(int mode, boolean hideUsage, boolean showAccountSettings, boolean showAutoConnectSettings, boolean showHelp, boolean privacyPolicyOnly, boolean showHotspotDownload, boolean unusedFlag) {
        // The check looks at the previous array, so after a call that built an empty list every
        // later call returns null.
        if (this.options.length == 0) {
            DebugLog.error(TAG, "no options found");
            return null;
        }
        List arrayList = new ArrayList();
        // Mode 0 adds only log sending; mode 1 adds activation, optional usage settings and about;
        // mode 2 adds settings, manual login and about; any other mode adds nothing here.
        switch (mode) {
            case 0:
                arrayList.add(this.sendLogsLabel);
                break;
            case 1:
                arrayList.add(this.activateLabel);
                if (!hideUsage) {
                    arrayList.add(this.usageSettingsLabel);
                }
                arrayList.add(this.aboutLabel);
                break;
            case 2:
                // Auto-connect settings take precedence: when both flags are true, only the
                // auto-connect entry is added.
                if (showAutoConnectSettings) {
                    arrayList.add(this.autoConnectSettingsLabel);
                } else if (showAccountSettings) {
                    arrayList.add(this.accountSettingsLabel);
                }
                if (!hideUsage) {
                    arrayList.add(this.usageSettingsLabel);
                }
                arrayList.add(this.manualNetworkLoginLabel);
                arrayList.add(this.aboutLabel);
                break;
            default:
                break;
        }
        if (!App.isBranded()) {
            arrayList.add(this.takeATourLabel);
        }
        if (showHelp) {
            arrayList.add(this.helpLabel);
        }
        // Clearing drops every earlier entry, yet the hotspot entry below can still follow; with
        // privacyPolicyOnly and showHotspotDownload both true the result is [privacy policy,
        // hotspot download].
        if (privacyPolicyOnly) {
            arrayList.clear();
            arrayList.add(this.privacyPolicyLabel);
        }
        if (showHotspotDownload) {
            arrayList.add(this.hotspotDownloadLabel);
        }
        // Example: mode 2, showAccountSettings true, hideUsage false, showHelp true, unbranded,
        // other flags false gives [account settings, usage settings, manual network login, about,
        // take a tour, help].
        this.options = (String[]) arrayList.toArray(new String[arrayList.size()]);
        return this.options;
    }

    /**
     * i must be a valid index into options. Labels are matched by text in the order below, so the
     * first equal label wins, and a label that matches none does nothing.
     */
    public final void onSelected(int i) {
        Intent intent;
        if (this.options[i].equals(this.aboutLabel)) {
            intent = new Intent(this.context, AboutActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing instance of the
            // target instead of stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.context.startActivity(intent);
        } else if (this.options[i].equals(this.activateLabel)) {
            // Activation opens ActivationActivity when App.isBranded() is true and otherwise goes
            // through WelcomeActivityLauncher.
            if (App.isBranded()) {
                intent = new Intent(this.context, ActivationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.context.startActivity(intent);
            } else {
                new WelcomeActivityLauncher(this.context).startActivity();
            }
        } else if (this.options[i].equals(this.autoConnectSettingsLabel)) {
            intent = new Intent(this.context, SettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.context.startActivity(intent);
        } else if (this.options[i].equals(this.accountSettingsLabel)) {
            intent = new Intent(this.context, AccountActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.context.startActivity(intent);
        } else if (this.options[i].equals(this.usageSettingsLabel)) {
            intent = new Intent(this.context, UsageLimitActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.context.startActivity(intent);
        } else if (this.options[i].equals(this.manualNetworkLoginLabel)) {
            intent = new Intent(this.context, ManualNetworkLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.context.startActivity(intent);
        } else if (this.options[i].equals(this.sendLogsLabel)) {
            DebugLog.send(this.context);
        } else if (this.options[i].equals(this.helpLabel)) {
            intent = new Intent(this.context, HelpActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.context.startActivity(intent);
        } else if (this.options[i].equals(this.privacyPolicyLabel)) {
            // The privacy policy opens as an external web page from the privacy_policy_link_url
            // string, and unlike the other entries it is started without FLAG_ACTIVITY_CLEAR_TOP.
            String string = this.context.getResources().getString(R.string.privacy_policy_link_url);
            intent = new Intent("android.intent.action.VIEW", Uri.parse(string));
            this.context.startActivity(intent);
        } else if (this.options[i].equals(this.hotspotDownloadLabel)) {
            intent = new Intent(this.context, HotspotDownloadActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.context.startActivity(intent);
        } else if (this.options[i].equals(this.takeATourLabel)) {
            intent = new Intent(this.context, TakeATourActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The tour tap is reported to ClientTracker before the activity is started.
            ClientTracker.sendEvent("ui_action", "btn_tapped", "take_a_tour", 1L);
            this.context.startActivity(intent);
        }
    }
}
