/*
 * Takes the encrypted activation payload that the activation page passes in through script,
 * decrypts it and starts provisioning from the update block inside it. ActivationWebViewClient
 * injects the call to processHTML after each page load. The decrypted XML goes to the browser's
 * responseParser, and the UpdateResponse element is cut out and passed with the parsed PIN to
 * ProvisionManager. The returned status picks which message the browser's jsInterface shows, and
 * any failure shows the install error.
 */
package com.ValvoZa.ZainPass.Ui;

import android.webkit.JavascriptInterface;

import com.ValvoZa.ZainPass.Update.ProvisionManager;
import com.ValvoZa.ZainPass.Update.ProvisionStatus;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.EncryptionUtil;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.config.UserPref;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ActivationJsInterface {
    final ActivationBrowser browser;

    public ActivationJsInterface(ActivationBrowser activationbrowser) {
        browser = activationbrowser;
    }

    /**
     * This annotation exposes the method to page script; the WebView calls such methods on a
     * background thread, not on the UI thread.
     */
    @JavascriptInterface
    public final void processHTML(String response, String decryptKey) {
        DebugLog.i("OM.ActivationBrowser", "processHTML: Processing HTML");
        InputStream stream = null;
        boolean success = true;
        try {
            DebugLog.i("OM.ActivationBrowser", "response = " + response);
            // The decryptKey string is first decrypted with the private key from EncryptionUtil,
            // and that result is the AES key that turns the response into XML text.
            String activationData = EncryptionUtil.decryptDataUsingAES(EncryptionUtil.decryptAESKey(decryptKey, EncryptionUtil.getPrivateKey()), response);
            DebugLog.v("OM.ActivationBrowser", "activationData decrypted");
            stream = new ByteArrayInputStream(activationData.getBytes());
            // readXML must run before the getters below, because they return values taken from
            // this parse; the same parser supplies the PIN and, in finally, the profile ID.
            browser.responseParser.readXML(stream);
            String jobData = browser.responseParser.getJobData();
            if(StringUtils.isNullOrEmpty(jobData))
                throw new IllegalStateException("resources cannot be empty");
            int start = jobData.indexOf("<UpdateResponse>");
            int end = jobData.indexOf("</UpdateResponse>");
            // Both tags must be present; if the closing tag comes before the opening one,
            // substring below throws and the catch reports failure.
            if(start == -1 || end == -1)
                throw new IllegalStateException("resource data corrupt");
            // The closing tag is kept: for "xx<UpdateResponse>a</UpdateResponse>yy", start is 2
            // and end is 19, and adding the tag's 17 characters gives 36, so exactly the element
            // is cut out.
            String updateXml = jobData.substring(start, end + "</UpdateResponse>".length());
            if(StringUtils.isNullOrEmpty(updateXml))
                throw new IllegalStateException("no resource found");
            DebugLog.i("OM.ActivationBrowser", "updateXmlResources=" + updateXml);
            if(!StringUtils.isNullOrEmpty(updateXml)) {
                String pin = browser.responseParser.getPin();
                ProvisionStatus provisionstatus = ProvisionManager.getInstance(App.getContext()).loadActivationData(updateXml, pin);
                DebugLog.i("OM.ActivationBrowser", "ProvisionStatus=" + provisionstatus);
                // In-progress or busy means provisioning goes on, so the browser resumes it and
                // shows progress; statuses not listed here leave the page as it is.
                if(provisionstatus == ProvisionStatus.STATUS_PROVISION_IN_PROGRESS || provisionstatus == ProvisionStatus.STATUS_BUSY) {
                    ActivationBrowser.resumeProvisioning(browser);
                    browser.jsInterface.showLoadingProgress();
                } else if(provisionstatus == ProvisionStatus.STATUS_INTERNAL_ERROR) {
                    browser.jsInterface.showInstallError();
                } else if(provisionstatus == ProvisionStatus.STATUS_NOT_POSSIBLE) {
                    browser.jsInterface.showNoConnectionMessage(false);
                }
            } else {
                DebugLog.e("OM.ActivationBrowser", "invalid data format");
                success = false;
            }
        }
        catch(Exception exception)
        {
            DebugLog.i("OM.ActivationBrowser", "Exception: " + exception.getMessage());
            success = false;
        }
        finally
        {
            if(stream != null)
                try
                {
                    stream.close();
                }
                catch(IOException ioexception)
                {
                    DebugLog.e("OM.ActivationBrowser", "IOException: ", ioexception.getMessage());
                }
            if(!success)
            {
                DebugLog.e("OM.ActivationBrowser", "failed to update");
                browser.jsInterface.showInstallError();
            }
            // This runs whether or not processing succeeded, so the parser's profile ID is saved
            // even after a failure.
            String profileId = browser.responseParser.getProfileId();
            UserPref.getInstance(browser.getApplicationContext()).setProfileID(profileId);
            DebugLog.i("OM.ActivationBrowser", "processHTML: Processing HTML Done, ProfileId=", profileId, " bSuccess=", Boolean.toString(success));
        }
    }
}
