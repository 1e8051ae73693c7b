/*
 * Drives the activation screen, where a profile id, PIN and (in unbranded builds) an email come
 * either from the user or from a deep link and are handed to ProvisionManager.doProvision. The
 * status that call returns right away picks an ActivationPresenter dialog. Later results arrive
 * through a local broadcast receiver registered in onResume and unregistered in onPause, and
 * through a WifiEvent listener attached in onCreate and detached in onDestroy. When no link is
 * present, onResume reads getLastProvisionStatus to show the matching message. Dialog buttons
 * return through onClickOk and onClickActivateLater, which branch on activationMode, and success
 * ends in finishAndNavigate.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.EventMgr.WifiEvent;
import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Ui.View.ActionBarView;
import com.ValvoZa.ZainPass.Ui.dialog.ActivationActionListener;
import com.ValvoZa.ZainPass.Ui.dialog.ActivationPresenter;
import com.ValvoZa.ZainPass.Ui.dialog.ConfirmListener;
import com.ValvoZa.ZainPass.Update.ProvisionConfiguration;
import com.ValvoZa.ZainPass.Update.ProvisionManager;
import com.ValvoZa.ZainPass.Update.ProvisionResult;
import com.ValvoZa.ZainPass.Update.ProvisionStatus;
import com.ValvoZa.ZainPass.Update.ProvisionStep;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.CryptoUtil;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;
import com.ValvoZa.ZainPass.config.UserPref;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own text watcher, click and touch listener, dialog listener and DatabaseLoadTask
 * callback, so every one of these callbacks routes back into the shared fields below.
 */
public class ActivationActivity extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnTouchListener,
		ConfirmListener, ActivationActionListener, TaskCompleteListener<Boolean> {

	private final String		logTag						= "OM.ActivationActivity";

	private LinearLayout		mainLayout;
	private Button				cancelButton, okButton;
	private TextView			profileIdEdit, pinEdit, emailEdit, messageView;

	/**
	 * Hold the last values read from the fields or the link, starting as empty strings rather than
	 * null so the length check in onCreate cannot throw.
	 */
	private String				profileId					= "", pin = "", email = "";
	/**
	 * provisionBusy records a STATUS_BUSY reply so onClickOk can send the task back,
	 * corruptPackage is set by onTaskComplete after a failed load, and provisionRequested tells
	 * onResume to report the last provisioning status.
	 */
	private boolean				provisionBusy, corruptPackage, provisionRequested = false;
	/**
	 * Test mode just for testing
	 */
	private static boolean		testModeEnabled;

	/**
	 * Passed to the next screen as the IS_REGISTERED extra, and set to true only by
	 * handleAccurisRegistrationSuccess.
	 */
	boolean						registered					= false;

	ActivationPresenter			presenter;

	/**
	 * Assigned in onCreate, and the static helpers below read it, so they must not run before the
	 * first onCreate.
	 */
	static Context				appContext;
	/**
	 * These tap-counter fields are shared by all instances, and onTouch uses them to count quick
	 * taps in the lower-left corner.
	 */
	private static long			lastTouchTime				= 0;
	private static int			tapCount					= 0;
	/** Scheme "clientx" means provisioning. */
	boolean						isProvisionScheme			= false;

	ProvisionResult				updateState					= ProvisionResult.NONE;
	ProvisionStep				updateType					= ProvisionStep.NONE;

	/**
	 * Kept so that onDestroy detaches the same listener instance that onCreate attached.
	 */
	private EventListener		eventListener				= null;

	/** Following pattern is used to validate emailaddress from user input. */
	public final Pattern		emailPattern				= Pattern
																	.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(\\."
																			+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

	/**
	 * Becomes USER_DRIVEN after the OK button, URL_DRIVEN when a link carried data, and
	 * DEFAULT_ACTIVATE after activate-later; onClickOk and onResume branch on it.
	 */
	ActivationMode				activationMode				= ActivationMode.NONE;

	/**
	 * Registered only while resumed, so broadcasts sent while paused do not reach it, and onResume
	 * reads the last status instead.
	 */
	BroadcastReceiver			provisionReceiver			= new ActivationResultReceiver(this);

	/**
	 * Check for silent mode in intent
	 */
	private static boolean isSilentMode(Uri uri) {
		// Returns true only for a silentmode query value of Y in any case; a null URI or a missing
		// parameter gives false.
		boolean retVal = false;

		if (uri != null) {
			String mode = uri.getQueryParameter("silentmode");
			if (mode != null && mode.equalsIgnoreCase("Y")) {
				retVal = true;
			}
		}
		return retVal;
	}

	/** Product URL from the provisioning manager */
	static String getProductUrl() {
		return ProvisionManager.getInstance(appContext).accurisGetProductUrl();
	}

	/** Service name from the provisioning manager */
	static String getServiceName() {
		return ProvisionManager.getInstance(appContext).accurisGetServiceName();
	}

	/**
	 * Start the provisioning.
	 */
	private void startProvisioning() {
		// Reads the three fields at call time and stores profile id and email in UserPref before
		// provisioning, so both persist even if the call fails; the PIN is not stored.
		ProvisionStatus result = null;
		ProvisionManager provManager = ProvisionManager.getInstance(getApplicationContext());
		
		profileId = profileIdEdit.getText().toString();
		UserPref.getInstance(appContext).setProfileID(profileId);
		
		pin = pinEdit.getText().toString();
		email = emailEdit.getText().toString();
		UserPref.getInstance(appContext).setEmail(email);

		// Only three statuses get a dialog here, and any other returned status leaves the screen
		// as it is.
		result = provManager
				.doProvision(profileId, pin, email, testModeEnabled, null, false);

		if (result == ProvisionStatus.STATUS_PROVISION_IN_PROGRESS) {
			presenter.showProvisionProgress();
		}
		else if (result == ProvisionStatus.STATUS_BUSY) {
			provisionBusy = true;
			presenter.showProvisionBusy();
		}
		else if (result == ProvisionStatus.STATUS_NOT_POSSIBLE) {
			presenter.showNoConnectionMessage(false);
		}

	}

	/** SIM registration succeeded: the dashboard learns it through IS_REGISTERED. */
	final void handleAccurisRegistrationSuccess() {
		// Must be set before navigating, because finishAndNavigate copies it into the outgoing
		// intent.
		registered = true;
		finishAndNavigate();
	}

	/* Provisioning is completed Finish the activation activity and move to Status page */
	final void finishAndNavigate() {
		// finish only schedules the close, so starting the next activity after it still works.
		finish();
		Intent intent;
		// Provisioning links return to the start screen and all other paths go to the dashboard.
		// CLEAR_TOP removes any activities above an existing instance of the target.
		if (isProvisionScheme) {
			intent = new Intent(appContext, StartActivity.class);
		}
		else
		{
			intent = new Intent(appContext, MainDashboardActivity.class);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra("IS_REGISTERED", registered);
		startActivity(intent);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Do nothing
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		DebugLog.debug("LOG", "On Text changed");
		// When the email field is hidden, as in branded builds, email counts as filled, so only
		// the profile id gates the OK button.
		boolean isProfileFilled = !StringUtils.isNullOrEmpty(profileIdEdit.getText().toString());
		boolean isEmailFilled = true;
		if (emailEdit.isShown()) {
			isEmailFilled = !StringUtils.isNullOrEmpty(emailEdit.getText().toString());
		}

		okButton.setEnabled(isProfileFilled && isEmailFilled);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Do nothing
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugLog.info(logTag, "onActivityResult");

		switch (requestCode) {
		// Any result for request code 11 closes this screen, and other codes are ignored.
		case 11:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		appContext = getApplicationContext();

		// A state saved while handling a provisioning link (see onSaveInstanceState) makes the
		// recreated activity close at once, leaving presenter and the views unassigned.
		if (savedInstanceState != null && savedInstanceState.getBoolean("finish_activity")) {
			DebugLog.info(logTag, "RESTORED FROM SAVED INSTANCE: Finishing it");
			finish();
		}
		else {
			presenter = new ActivationPresenter(getSupportFragmentManager(), appContext);

			setContentView(R.layout.client_auth_activity);
			mainLayout = (LinearLayout) findViewById(R.id.main_layout);
			// The layout's touch listener feeds the hidden tap counter in onTouch.
			mainLayout.setOnTouchListener(this);

			okButton = (Button) findViewById(R.id.btnOk);
			cancelButton = (Button) findViewById(R.id.btnCancel);

			profileIdEdit = (TextView) findViewById(R.id.profileid_edit);
			// profileId is still empty on a fresh instance, so the field starts blank and the
			// check below disables OK.
			profileIdEdit.setText(profileId);

			pinEdit = (TextView) findViewById(R.id.pin_edit);


			emailEdit = (TextView) findViewById(R.id.email_edit);

			messageView = (TextView) findViewById(R.id.client_message);

			// Branded builds hide the email row and attach no watcher to it, which is why
			// onTextChanged and onClick skip the email check there.
			if (App.isBranded()) {
				messageView.setText(R.string.branded_client_auth_message_);
				TextView emailLabel = (TextView) findViewById(R.id.email_lbl);
				emailLabel.setVisibility(View.GONE);
				emailEdit.setVisibility(View.GONE);
			}
			else {
				messageView.setText(R.string.client_auth_message);
				emailEdit.setText(email);
				emailEdit.addTextChangedListener(this);
			}
			if (profileId.length() > 0) {
				okButton.setEnabled(true);
			}
			else {
				okButton.setEnabled(false);
			}

			profileIdEdit.addTextChangedListener(this);

			okButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);

			actionBar = (ActionBarView) findViewById(R.id.action_bar);
			actionBar.showSettingsMenu(true);

			eventListener = new ActivationFinishListener(this, WifiEvent.class);
			EventManager.getInstance().attachListener(eventListener);
		}

	}
	
	@Override
	protected void onDestroy() {
		EventManager.getInstance().detachListener(eventListener);
        super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so the next onResume parses the new link rather than the one
		// that first started the activity.
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(provisionReceiver);
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Not silent mode and first launch: bring the start screen to front
		boolean bSilentMode = isSilentMode(getIntent().getData());
		if (!bSilentMode && App.isFirstLaunch()) {
			Intent intent = new Intent(ActivationActivity.this, StartActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("RETURN_TO_PREV_ACTIVITY", true);
			startActivity(intent);
		}
		else {

			DebugLog.info(logTag, "register provision BCR");

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.ValvoZa.ZainPass.intent.Provision");

			LocalBroadcastManager.getInstance(getApplicationContext())
					.registerReceiver(provisionReceiver, intentFilter);

			Intent startIntent = getIntent();
			// The clientx and other-scheme branches clear the link data after use, so a later
			// resume falls into the status branch; the already-activated branch leaves the data in
			// place.
			if (startIntent != null && startIntent.getData() != null) {
				/*
				 * Control proceeds only if proper data available in the intent
				 */
				Uri uri = startIntent.getData();
				activationMode = ActivationMode.URL_DRIVEN;
				String scheme = getIntent().getData().getScheme();
				isProvisionScheme = "clientx".equalsIgnoreCase(scheme);

				DebugLog.info(logTag, "scheme is: ", scheme, " mIsProvision is: ",
						Boolean.toString(isProvisionScheme));

				// The activated state is compared with 2 directly, and any other value counts as
				// not activated.
				boolean alreadyActivated = ApplicationPrefs.getInstance(appContext).getAppActivatedState() == 2;
				/** Allow the provision triggered by intent when app is already active.*/
				if (alreadyActivated && !isProvisionScheme) {
					// Already activated. Notify user.
					presenter.showAlreadyActivated();

				}
				else {
					// For clientx links the data is cleared first, so a repeated resume does not
					// provision a second time.
					if (isProvisionScheme) {// Check for the "silent mode"
						boolean silentMode = isSilentMode(uri);
						startIntent.setData(null);//reset intent data

						if (silentMode) {
							if (uri != null) {
								/*
								 * Silent mode detected, transferring the intent to service
								 */
								String dstt = uri.toString();
								dstt = dstt.replace(".com?", "?");

								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(dstt));
								intent.setClass(this, com.ValvoZa.ZainPass.Service.ClientProvisioning.class);

								// startService returns null when no matching service is found, and
								// in that case provisionRequested stays false.
								ComponentName compName = startService(intent);

								if (compName != null) {
									DebugLog.info(logTag, "started service");
									provisionRequested = true;
								}
								else {
									DebugLog.info(logTag, "fail to start Client Provisioning Service");
								}
							}
							else {
								DebugLog.error(logTag, "data is null");
							}
							// Now move this activation activity to back
							moveTaskToBack(true);
						}
						else {// Non-silent mode
							if (uri != null) {

								String pidParam = uri.getQueryParameter("pid");

								DebugLog.info(logTag, "pid is:" + pidParam);

								String pinParam = uri.getQueryParameter("pin");

								DebugLog.debug(logTag, "pin present:" + (pinParam != null));

								String testParam = uri.getQueryParameter("test");
								String usernameParam = uri.getQueryParameter("username");
								String passwordParam = uri.getQueryParameter("password");
								String domainParam = uri.getQueryParameter("domain");
								String prefixParam = uri.getQueryParameter("prefix");
								String autologinParam = uri.getQueryParameter("autologin");
								String obfuscationParam = uri.getQueryParameter("obfuscation");

								// Each flag is true only for a value of Y in any case, and a
								// password counts as present only when it is non-empty.
								boolean bObfuscation = (obfuscationParam != null)
										&& obfuscationParam.equalsIgnoreCase("Y");
								boolean bPassword = !StringUtils.isNullOrEmpty(passwordParam);
								boolean invalidParam = false;
								// A flagged password is URL-decoded and then passed through
								// CryptoUtil; a null result marks the link invalid and shows an
								// error.
								if (bObfuscation && bPassword) {
									passwordParam = CryptoUtil.unObfuscateData(Uri.decode(passwordParam));
									 boolean isValid = passwordParam != null;
									 if (!isValid) {
									 DebugLog.info(logTag, "invalid parameter");
									 presenter.showInvalidParamError();
									 invalidParam = true;
									 }
								}
								// When given, autologin must be Y or N, and test is checked only
								// when a pid is present. Either error skips provisioning, although
								// provisionRequested is still set below.
								if (autologinParam != null && !autologinParam.equalsIgnoreCase("Y") && !autologinParam.equalsIgnoreCase("N")) {
									presenter.showInvalidParamError();
									invalidParam = true;
								}
								else if (!StringUtils.isNullOrEmpty(pidParam) && testParam != null && !testParam.equalsIgnoreCase("Y")  && !testParam.equalsIgnoreCase("N")) {
									presenter.showInvalidParamError();
									invalidParam = true;
								}

								if (!invalidParam) {
									// A missing autologin gives false, false; autologin=y gives
									// true, true; autologin=N gives true, false. A missing pin
									// becomes an empty string, email is always empty, and the last
									// argument is true here while startProvisioning passes false.
									ProvisionConfiguration configParam = new ProvisionConfiguration(prefixParam,
											usernameParam, domainParam, passwordParam, (autologinParam != null), (autologinParam == null)? false:autologinParam.equalsIgnoreCase("Y"));
									ProvisionStatus status = ProvisionManager.getInstance(getApplicationContext())
											.doProvision(pidParam, (pinParam == null) ? "" : pinParam, "",
													(testParam == null)?false:testParam.equalsIgnoreCase("Y"), configParam, true);
									if (status == ProvisionStatus.STATUS_PROVISION_IN_PROGRESS) {
										presenter.showProvisionProgress();
									}
									else if (status == ProvisionStatus.STATUS_BUSY) {
										provisionBusy = true;
										presenter.showProvisionBusy();
									}
									else if (status == ProvisionStatus.STATUS_NOT_POSSIBLE) {
										presenter.showNoConnectionMessage(false);
									}
								}
							}
							// Set even when a parameter was invalid, so the next resume reports
							// the last provisioning status.
							provisionRequested = true;
						}
					}
					else {
						/*
						 * Other schemes: take pid and pin from the URL
						 */

						profileId = getIntent().getData().getQueryParameter("pid");
						pin = getIntent().getData().getQueryParameter("pin");

						// A missing pid or pin becomes an empty string, so the decode and the
						// length check below cannot hit null.
						if (profileId == null) {
							profileId = "";
						}

						if (pin == null) {
							pin = "";
						}
						// When decoding fails, the PIN keeps its undecoded text, because the catch
						// only logs the error.
						try {
							/*
							 * The pin is URL-encoded as UTF-16
							 */
							pin = URLDecoder.decode(pin, "UTF-16");
						}
						catch (Exception e) {
							DebugLog.error(logTag, "PIN URL decoding error: " + e.toString());
						}
						// Provisioning starts automatically only when the pid is non-empty;
						// otherwise the fields are left for the user to fill in.
						if (profileId != null && profileId.length() > 0) {
							profileIdEdit.setText(profileId);
							pinEdit.setText(pin);

							startProvisioning();
						}
						// Replacing the intent drops the link, so a later resume does not run it
						// again.
						setIntent(new Intent());
					}
				}
			}
			else {
				// Without link data the finish extra defaults to true. When the activated state is
				// 2 and the extra is not false, the screen closes and navigates.
				boolean finishFlag = true;
				if (startIntent != null) {
					finishFlag = startIntent.getBooleanExtra("finish", true);
				}

				if (finishFlag && ApplicationPrefs.getInstance(appContext).getAppActivatedState() == 2) {
					// Already activated, not from provisioning back. Finish
					// provisioning activtiy
					provisionRequested = false;
					finishAndNavigate();
				}
				else if (provisionRequested) {
					// From Provision process, do something based on result
					ProvisionStatus lastProvisionStatus = ProvisionManager
							.getInstance(appContext).getLastProvisionStatus();

					// True only when this instance handled a link, and it changes which
					// no-connection and invalid-PIN messages are shown.
					boolean isRUU = activationMode == ActivationMode.URL_DRIVEN;
					
					// In-progress and error statuses show their dialog and return, while unknown
					// statuses are only logged. Only the three invalid profile or PIN statuses
					// fall through to the alert below.
					switch (lastProvisionStatus) {
					case STATUS_PROVISION_IN_PROGRESS:
						presenter.showProvisionProgress();
						return;
					case STATUS_CONFIGURATION_IN_PROGRESS:
						presenter.showLoadingProgress();
						return;
					case STATUS_ACCURIS_REGISTRATION_IN_PROGRESS:
						presenter.accurisShowRegistrationProgress(getServiceName());
						return;
					case STATUS_INVALID_PROFILE_MODE:
					case STATUS_INVALID_PROFILE:
					case STATUS_INVALID_PIN:
						// continue
						break;
					case STATUS_NOT_POSSIBLE:
						presenter.showNoConnectionMessage(isRUU);
						return;
					case STATUS_SERVER_ERROR:
						presenter.showServerError();
						return;
					case STATUS_INTERNAL_ERROR:
					case STATUS_PROVISION_FAILED:
					case STATUS_ACTIVATION_ERROR:
						presenter.showInstallError();
						return;
					case STATUS_ACCURIS_REGISTRATION_ERROR:
						presenter.accurisShowRegistrationError(getProductUrl());
						return;
					case STATUS_ACCURIS_AUTHORIZATION_FAILED:
						presenter.accurisShowAuthorizationFailed(getServiceName());
						return;
					case STATUS_ACCURIS_NO_SIM_CARD_PRESENT:
						presenter.accurisShowNoSimError(getServiceName(),
								getProductUrl());
						return;
					case STATUS_ACCURIS_SMS_SEND_ERROR:
						presenter.accurisShowSmsFailed(getServiceName(),
								getProductUrl());
						return;
					default:
						DebugLog.info(logTag, lastProvisionStatus.toString());
						return;
					}

					ApplicationPrefs prefs = ApplicationPrefs.getInstance(this);
					boolean isActivated = prefs.getAppActivatedState() == 2;
					// hasFreedomPin is true when the default bundle is set and the activated state
					// is not 2.
					boolean hasFreedomPin = prefs.isDefaultBundle() && !isActivated;

					if (isRUU) {
						presenter.showInvalidPinAlertForUrlActivation();
					}
					else {
						presenter.showInvalidProfilePinError(hasFreedomPin);
					}
				}
			}
		}
	}


	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			DebugLog.userAction(logTag, "ok");

			// In unbranded builds the whole email must match emailPattern; on a mismatch an error
			// is shown and provisioning is not started.
			if (!App.isBranded()) {
				String emailStr = emailEdit.getText().toString();
				Matcher m = emailPattern.matcher(emailStr);
				if (!m.matches()) {
					ApplicationPrefs prefs = ApplicationPrefs.getInstance(this);
					boolean isActivated = prefs.getAppActivatedState() == 2;
					boolean hasFreedomPin = prefs.isDefaultBundle() && !isActivated;
					presenter.showInvalidEmailError(hasFreedomPin);
					break;
				}
			}

			// Mode and request flag are set before provisioning, so a resume caused by its dialogs
			// reports the result.
			activationMode = ActivationMode.USER_DRIVEN;
			provisionRequested = true;
			startProvisioning();

			break;

		case R.id.btnCancel:
			DebugLog.userAction(logTag, "cancel");
			finish();
			break;

		}
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Tap counting stops once test mode is on, and every touch is consumed either way because
		// the method returns true.
		if (!testModeEnabled) {
			LinearLayout msgText = mainLayout;
			int width = msgText.getWidth();
			int height = msgText.getHeight();
			// Only touches in the left 30% and bottom 10% count; on a 1000 by 2000 layout that
			// means x below 300 and y above 1800.
			if (event.getX() < width * 0.3 && event.getY() > height * 0.9) {
				// lower left detected

				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:

					// The count rises only on ACTION_UP, but the timing check below runs for every
					// event in the corner, including presses and moves.
					tapCount += 1; // reset back if time diff of consecutive
									// tap is greater than 500 ms
					break;
				}
				// With one tap counted, each event records its down time; from two taps on, the
				// gap to the recorded time must be under 500 ms or the count drops to 0. Taps
				// pressed at 0, 300 and 600 ms go like this: the second press records 300, its
				// release gives a gap of 0, the third press gives a gap of 300 and records 600,
				// and its release makes the count 3.
				if (tapCount == 1) {
					lastTouchTime = event.getDownTime();
				}
				else if (tapCount >= 2) {
					lastTouchTime = event.getDownTime() - lastTouchTime;

					DebugLog.info(logTag, "Time Diff:" + String.valueOf(lastTouchTime));
					if (lastTouchTime < 500) {
						lastTouchTime = event.getDownTime();
					}
					else
					// reset back
					{
						tapCount = 0;

						DebugLog.info(logTag, "reset back");
					}
				}
				if (tapCount == 3) {

					// three quick taps enable the test profile mode
					UserPref.getInstance(getApplicationContext()).setTestProfileMode(true);
					Toast.makeText(this, "test  enabled", Toast.LENGTH_SHORT).show();
					tapCount = 0;
					testModeEnabled = true;

				}

			}
		}
		return true;
	}

	public void onClickOk() {
		// Called from a dialog's OK button, and its action depends on how activation began.
		// USER_DRIVEN acts only after a busy reply, by sending the task back, while URL_DRIVEN and
		// NONE close the screen.
		switch (activationMode) {
		case USER_DRIVEN:
			if (provisionBusy) {
				DebugLog.info(logTag, "Provision in progress.Exiting");
				moveTaskToBack(true);
				provisionBusy = false;
			}
			break;
		case DEFAULT_ACTIVATE:
			if (corruptPackage) {
				finish();
				moveTaskToBack(true);
			}
			else {
				presenter.showLoadingProgress();
				// Runs a DatabaseLoadTask with this activity as listener; onTaskComplete then
				// navigates or marks the package corrupt, and after that the next OK closes the
				// screen.
				new DatabaseLoadTask(this).execute(ProvisionManager.getInstance(getApplicationContext()));
			}
			break;
		default:
			DebugLog.info(logTag, "Activation link failed. Exiting");
			finish();
			moveTaskToBack(true);
		}
	}

	public void onClickTryAgain() {
		// Donothing
	}

	public void onClickActivateLater() {
		// Switching to DEFAULT_ACTIVATE makes the next OK start the database load instead of its
		// usual action.
		presenter.showActivateLaterMessage();
		activationMode = ActivationMode.DEFAULT_ACTIVATE;
	}

	@Override
	public void onTaskComplete(Boolean result) {
		if (result) {
			finishAndNavigate();
		}
		else {
			presenter.showCorruptPackage();
			corruptPackage = true;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only provisioning-link instances set the flag, so one recreated by the system closes at
		// once in onCreate instead of handling the link again.
		if (isProvisionScheme && outState != null) {
			DebugLog.info(logTag, "onSaveInstanceState: setting FINISH_ACTIVITY true");
			outState.putBoolean("finish_activity", true);
		}
	}
}
