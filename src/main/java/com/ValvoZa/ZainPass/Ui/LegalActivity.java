/*
 * Shows the terms of use and the privacy policy in one WebView, switched by two tab-like buttons.
 * Branded builds load whichever legal files LegalInfoLoader finds on disk. Otherwise the text
 * comes from NotificationsManager resources, looked up for Brand.Partner first and for the other
 * brand when that is null or empty. The selected tab is drawn white with black text and the other
 * transparent with white text.
 */
package com.ValvoZa.ZainPass.Ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Ui.notifications.Brand;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationsManager;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.LegalInfoLoader;
import com.ValvoZa.ZainPass.Util.StringUtils;

public class LegalActivity extends BaseActivity implements
		View.OnClickListener {

	WebView webView;
	Button privacyButton, termsButton;
	LinearLayout policyLayout;
	LegalInfoLoader legalFiles = null;
	/**
	 * Static, so the texts are shared by every instance and outlive the activity; each lookup
	 * overwrites them.
	 */
	private static String termsText;
	private static String privacyText;
	/**
	 * Set only in branded builds; when true, that tab loads its file instead of resource text.
	 */
	private boolean termsFilePresent = false;
	private boolean privacyFilePresent = false;
	private String currentFileName = null;

	/**
	 * Fetches the partner terms text, falling back to the other brand when it is null or empty,
	 * stores it in termsText and returns it. The result can still be empty.
	 */
	private static String launchCertificateActivity() {

		termsText = NotificationsManager.getInstance().getResourceValue(
				Brand.Partner, "EULA.TermsOfUseText");
		if (StringUtils.isNullOrEmpty(termsText)) {
			termsText = NotificationsManager.getInstance().getResourceValue(
					Brand.iPass, "EULA.TermsOfUseText");
		}
		

		return termsText;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnPrivacy:
			privacyButton.setBackgroundColor(getResources().getColor(
					R.color.white));
			privacyButton.setTextColor(getResources()
					.getColor(R.color.black));
			currentFileName = getString(R.string.privacy_policy_file_name);

			// Branded builds with a privacy file load it from disk; otherwise this uses the same
			// partner-then-fallback lookup as the terms text.
			if(privacyFilePresent)
			{
				webView.loadUrl("file:///" + legalFiles.getPrivacyFilePath());
			}
			else
			{
			privacyText = NotificationsManager.getInstance().getResourceValue(
					Brand.Partner, "EULA.PrivacyPolicyText");
			if (StringUtils.isNullOrEmpty(privacyText)) {
				privacyText = NotificationsManager.getInstance()
						.getResourceValue(Brand.iPass, "EULA.PrivacyPolicyText");
			}
			webView.loadData(privacyText, "text/html", "UTF-8");
			}

			termsButton.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			termsButton.setTextColor(getResources().getColor(
					R.color.white));

			break;

		case R.id.btnTerms:
			termsButton.setBackgroundColor(getResources().getColor(
					R.color.white));
			termsButton.setTextColor(getResources()
					.getColor(R.color.black));
			currentFileName = getString(R.string.terms_of_use_file_name);

			if (termsFilePresent) {
				webView.loadUrl("file:///" + legalFiles.getTermsFilePath());
			} else {
				webView.loadData(launchCertificateActivity(), "text/html",
						"UTF-8");
			}

			privacyButton.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			privacyButton.setTextColor(getResources().getColor(
					R.color.white));

			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.legal_activity);

		legalFiles = new LegalInfoLoader();

		policyLayout = (LinearLayout) findViewById(R.id.privacy_policy_layout);
		privacyButton = (Button) findViewById(R.id.btnPrivacy);
		termsButton = (Button) findViewById(R.id.btnTerms);
		webView = (WebView) findViewById(R.id.legal_webView);
		// LOAD_NO_CACHE makes each load read fresh content instead of the WebView cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		currentFileName = getString(R.string.terms_of_use_file_name);

		privacyButton.setOnClickListener(this);
		termsButton.setOnClickListener(this);

		// When only one file exists, the other tab is removed and the remaining button is
		// highlighted and disabled. With both files, terms load first and neither tab is
		// highlighted; with neither file, nothing loads.
		if (App.isBranded()) {
			termsFilePresent = legalFiles.isTermsFilePresent();
			privacyFilePresent = legalFiles.isPrivacyFilePresent();

			if (termsFilePresent && !privacyFilePresent) {
				policyLayout.removeView(privacyButton);
				termsButton.setBackgroundColor(getResources().getColor(
						R.color.white));
				termsButton.setTextColor(getResources().getColor(
						R.color.black));
				termsButton.setEnabled(false);
				webView.loadUrl("file:///" + legalFiles.getTermsFilePath());
			}
			if (privacyFilePresent && !termsFilePresent) {
				policyLayout.removeView(termsButton);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) privacyButton
						.getLayoutParams();
				// addRule with 0 removes ALIGN_PARENT_RIGHT, so the lone privacy button moves to
				// the left edge.
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				privacyButton.setBackgroundColor(getResources().getColor(
						R.color.white));
				privacyButton.setTextColor(getResources().getColor(
						R.color.black));
				privacyButton.setEnabled(false);
				webView.loadUrl("file:///" + legalFiles.getPrivacyFilePath());

			}
			if (termsFilePresent && privacyFilePresent)
				webView.loadUrl("file:///" + legalFiles.getTermsFilePath());

		} else {
			
			// Unbranded builds fetch both texts up front with the fallback, then show the terms,
			// which launchCertificateActivity looks up again.
			termsText = NotificationsManager.getInstance().getResourceValue(
					Brand.Partner, "EULA.TermsOfUseText");
			privacyText = NotificationsManager.getInstance().getResourceValue(
					Brand.Partner, "EULA.PrivacyPolicyText");
			
			if (StringUtils.isNullOrEmpty(termsText)) {
				termsText = NotificationsManager.getInstance().getResourceValue(
						Brand.iPass, "EULA.TermsOfUseText");
			}
			if (StringUtils.isNullOrEmpty(privacyText)) {
				privacyText = NotificationsManager.getInstance()
						.getResourceValue(Brand.iPass, "EULA.PrivacyPolicyText");
			}
			webView.loadData(launchCertificateActivity(), "text/html", "UTF-8");
		}
	}
}
