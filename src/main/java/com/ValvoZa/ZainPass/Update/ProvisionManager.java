/*
 * Drives profile provisioning and scheduled profile updates through one shared instance and a
 * state machine (IDLE, UPDATE_PENDING, UPDATE_ACTIVE, PROVISION_ACTIVE, OFFLINE). A job starts
 * from doProvision, doUpdate, loadActivationData or loadFromBundle. Network jobs send a login POST
 * or a profile finder GET, then download the profile in httpInterfaceCallback; if resources are
 * listed, a thread runs the poll task, and onDownloadStatusNotify registers and applies the
 * result. Each step is broadcast as a local Intent and kept in detailedState and provisionResult
 * so getLastProvisionStatus can rebuild it. Failed jobs with retryOnFailure wait in UPDATE_PENDING
 * with a 2 to 8 hour backoff, retried from network events.
 */
package com.ValvoZa.ZainPass.Update;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.EventMgr.LocationEvent;
import com.ValvoZa.ZainPass.EventMgr.NetworkStateEvent;
import com.ValvoZa.ZainPass.EventMgr.ScreenOnEvent;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.AppFile;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.ExceptionThread;
import com.ValvoZa.ZainPass.Util.LocationHelper;
import com.ValvoZa.ZainPass.Util.NaiBuilder;
import com.ValvoZa.ZainPass.Util.StoragePaths;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.Wlan.ConnectionManager;
import com.ValvoZa.ZainPass.Wlan.ConnectionState;
import com.ValvoZa.ZainPass.cert.CertManager;
import com.ValvoZa.ZainPass.storage.BlacklistNetworkHelper;
import com.ValvoZa.ZainPass.storage.WifiNetworkHelper;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.ProfileParser;
import com.ValvoZa.ZainPass.config.UpdateResponse;
import com.ValvoZa.ZainPass.config.UserPref;
import com.ValvoZa.ZainPass.http.HttpCallback;
import com.ValvoZa.ZainPass.http.HttpInterface;
import com.ValvoZa.ZainPass.http.HttpRequest2;
import com.ValvoZa.ZainPass.sqm.ActivationMethod;
import com.ValvoZa.ZainPass.sqm.ActivationRecord;
import com.ValvoZa.ZainPass.analytics.ClientTracker;
import com.ValvoZa.ZainPass.analytics.PrefKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

/**
 * Network responses from httpClient come back through httpInterfaceCallback. Most public entry
 * points lock on this instance, so state changes and request sends from different threads don't
 * interleave.
 */
public final class ProvisionManager implements ProvisionMarker, HttpCallback {
    /**
     * Guards the listener setup in the constructor. The static network and status listeners are
     * detached and replaced there, so only the pair tied to this instance stays attached.
     */
    private boolean listenersRegistered;
    Context context;
    /**
     * When true, a successful download-based provision ends with
     * activationManagerHandler.restart() in onDownloadStatusNotify. doProvision sets it from its
     * argument and checkForUpdate clears it, so update runs never restart.
     */
    private boolean restartAfterProvision;
    /**
     * Time in ms of the last failure that scheduleRetry recorded. 0 means retryPendingUpdate
     * starts the pending update at once instead of waiting out the backoff; doUpdate resets it to
     * 0.
     */
    private long lastRetryTime;
    private ManagerHandler activationManagerHandler;
    /**
     * Sent as the test query parameter of the non-update profile download URL built in
     * httpInterfaceCallback.
     */
    private boolean testMode;
    // Exception thread
    private ExceptionThread updateThread;
    /**
     * At most one registration thread runs per field. checkAccurisRegistration creates a new
     * thread only when this is null or the previous one has ended.
     */
    private ExceptionThread accurisThread;
    /**
     * Thread used only by retryPendingRegistration. It is kept apart from accurisThread, so both
     * kinds of registration task can be running at the same time.
     */
    private ExceptionThread pendingThread;
    /**
     * Set to true just before the registration thread starts. registerWithAccuris waits on lock
     * until it becomes false again, and clearAccurisPending is the static hook that clears it.
     */
    boolean accurisPending;
    /**
     * Records whether the current activation began with the login POST (true) or the profile
     * finder GET (false). handleDownloadedProfile uses it when the response lists no resources, to
     * decide between a second PIN-based activation and INVALID_PROFILE_MODE.
     */
    private boolean pinProvided;
    /**
     * Starts as an empty string; doProvision and loadActivationData set it. finishProvision stores
     * it in UserPref only for non-bundle first-time provisions, and whether it is empty chooses
     * the branch taken on a 403 response.
     */
    String pin;
    /**
     * Static so the accurisGet accessors return it without an instance field. It is refreshed from
     * the config just loaded before each registration attempt.
     */
    private static String serviceName;
    /**
     * Backoff in hours. It starts at 1 and is reset to 1 when an update starts from IDLE.
     * scheduleRetry doubles it up to a maximum of 8 on each failure.
     */
    private int retryHours;
    /**
     * Separate monitor used only to wait for and signal accurisPending. Waiting on it releases
     * this monitor object, not the lock on the instance.
     */
    Object lock;
    /**
     * Static listener references outlive the instance fields, so the constructor and
     * registerLocationListeners detach the previous listener before attaching a new one.
     */
    private static EventListener locationListener;
    private static EventListener networkListener;
    private static EventListener statusListener;
    /**
     * registerUpdates is called at the start of activateProfile and loadActivationData, so
     * location updates begin before any request is sent.
     */
    private LocationHelper updateRegistrar;

    /**
     * Runs only through getInstance. It seeds the state machine with the current connectivity
     * before the network listener is attached, creates httpClient before any request can be sent,
     * and posts a delayed handler message.
     */
    private ProvisionManager(Context context) {
        this.handler = new ProvisionHandler(this, (byte) 0);
        this.updateThread = null;
        this.accurisThread = null;
        this.pendingThread = null;
        this.retryHours = 1;
        this.listenersRegistered = false;
        this.lastRetryTime = 0L;
        this.testMode = false;
        this.currentDownload = null;
        this.bundleState = DownloadState.NONE;
        this.pin = "";
        this.clientVersion = "";
        this.latitude = "";
        this.longitude = "";
        this.pinProvided = false;
        this.lock = new Object();
        this.detailedState = ProvisionStep.NONE;
        this.provisionResult = ProvisionResult.NONE;
        this.activationManagerHandler = new ManagerHandler(this, (byte) 0);
        this.pollTask = new ProfileUpdateTask(this);
        this.context = context;
        this.settings = ApplicationPrefs.getInstance(this.context);
        this.stateMachine = new StateMachine(this);
        // The machine starts online when either isMdsConnected or isWifiConnected is true;
        // otherwise it starts offline.
        this.stateMachine.onConnectivityStateChange(ConnectionManager.getInstance(context).isMdsConnected() || ConnectionManager.getInstance(context).isWifiConnected());
        this.httpClient = new HttpInterface(this, StoragePaths.appName);
        // Default profile ID comes from the installed configuration. doProvision replaces it only
        // when given a non-empty one, and later requests and activation records use this field.
        this.profileId = ConfigManager.getInstance(context).getProfileID();
        DebugLog.i("OM.ProvisionManager", "register BCR");
        if (!this.listenersRegistered) {
            DebugLog.i("OM.ProvisionManager", "unregister listeners");
            if (ProvisionManager.networkListener != null) {
                EventManager.getInstance().detachListener(ProvisionManager.networkListener);
            }
            if (ProvisionManager.statusListener != null) {
                EventManager.getInstance().detachListener(ProvisionManager.statusListener);
            }
            // Network events reach onNetworkStateChanged through this listener, and screen-on
            // events go to the stop listener. Both are stored statically so a later construction
            // can detach them.
            ProvisionManager.networkListener = new ManagerEventListener(this, NetworkStateEvent.class);
            EventManager.getInstance().attachListener(ProvisionManager.networkListener);
            ProvisionManager.statusListener = new ManagerStopListener(this, ScreenOnEvent.class);
            EventManager.getInstance().attachListener(ProvisionManager.statusListener);
            this.listenersRegistered = true;
        }
        // Posts message code 2 to the handler after 300000 ms, which is five minutes. What it
        // triggers is decided in ProvisionHandler.
        this.handler.sendEmptyMessageDelayed(2, 300000L);
        // The watcher is built only for its effects; no reference to it is kept here.
        new ConnectivityWatcher(this, this.context);
        this.updateRegistrar = LocationHelper.getInstance(this.context);
        // Replaces any earlier static location listener with one bound to this instance.
        this.registerLocationListeners();
    }

    /**
     * Static bridge so helper classes can run registerWithAccuris. It returns the same status
     * unchanged.
     */
    static ProvisionStatus runAccurisRegistration(final ProvisionManager manager, final ConfigManager configManager) {
        return manager.registerWithAccuris(configManager);
    }

    /**
     * Starts or checks registration through checkAccurisRegistration. If that returns
     * STATUS_ACCURIS_REGISTRATION_IN_PROGRESS, it blocks until accurisPending is false and then
     * maps the stored provisionResult to a status. For example, a thread that ended with
     * ACCURIS_SMS_SEND_ERROR gives STATUS_ACCURIS_SMS_SEND_ERROR; a result outside the five listed
     * keeps the in-progress status. The wait holds the lock on this instance, so other
     * synchronized entry points block until registration finishes.
     */
    private ProvisionStatus registerWithAccuris(ConfigManager configManager) {
        ProvisionStatus status;
        synchronized (this) {
            status = this.checkAccurisRegistration(configManager);
            if (status == ProvisionStatus.STATUS_ACCURIS_REGISTRATION_IN_PROGRESS) {
                // wait until the registration thread clears the pending flag
                // the flag is read under lock, so a notify between the check and wait() is not lost
                synchronized (this.lock) {
                    // The flag is re-checked after every wakeup. A spurious wakeup or an
                    // interrupt, which is only logged, leads to another wait rather than an early
                    // return.
                    while (this.accurisPending) {
                        try {
                            this.lock.wait();
                        } catch (InterruptedException ex) {
                            DebugLog.e("OM.ProvisionManager", "Interrupted: " + ex.getMessage());
                        }
                    }
                }
                if (!this.accurisPending) {
                    if (this.provisionResult == ProvisionResult.ACCURIS_AUTHORIZATION_FAILED) {
                        status = ProvisionStatus.STATUS_ACCURIS_AUTHORIZATION_FAILED;
                    } else if (this.provisionResult == ProvisionResult.ACCURIS_REGISTRATION_ERROR) {
                        status = ProvisionStatus.STATUS_ACCURIS_REGISTRATION_ERROR;
                    } else if (this.provisionResult == ProvisionResult.ACCURIS_NO_SIM_CARD_PRESENT) {
                        status = ProvisionStatus.STATUS_ACCURIS_NO_SIM_CARD_PRESENT;
                    } else if (this.provisionResult == ProvisionResult.ACCURIS_SMS_SEND_ERROR) {
                        status = ProvisionStatus.STATUS_ACCURIS_SMS_SEND_ERROR;
                    } else if (this.provisionResult == ProvisionResult.ACCURIS_REGISTRATION_SUCCESSFUL) {
                        status = ProvisionStatus.STATUS_ACCURIS_REGISTRATION_SUCCESSFUL;
                    }
                }
            }
        }
        return status;
    }

    /**
     * Accepts only IDLE or UPDATE_PENDING; any other state returns STATUS_NOT_POSSIBLE and sends
     * nothing. With a PIN it posts the login with version ".V0"; without one it sends a GET to the
     * profile finder. The response is handled in httpInterfaceCallback, which reads it according
     * to the detailedState set here.
     */
    private ProvisionStatus activateProfile(final String profileId, final String pin, final boolean pinProvided) {
        ProvisionStatus status;
        synchronized (this) {
            DebugLog.i("OM.ProvisionManager", "activate: entering with state: " + this.stateMachine.state);
            // start location registration
            this.updateRegistrar.registerUpdates();
            switch (this.stateMachine.state) {
                case IDLE:
                case UPDATE_PENDING:
                    this.pinProvided = pinProvided;
                    // The stored pinProvided flag is read by handleDownloadedProfile when the
                    // response lists no resources.
                    if (pinProvided) {
                        String postData = getPostData(profileId, ".V0", pin);
                        // Old cookies are dropped so that the Set-Cookie of this login response is
                        // the one copied to the download URL.
                        this.httpClient.clearCookies();
                        String loginURL = ConfigManager.getInstance(this.context).getLoginURL();
                        // State and step are set before the send, so the callback finds
                        // PROVISION_ACTIVE and REQUEST_AUTHORIZED.
                        this.stateMachine.setState(ManagerState.PROVISION_ACTIVE);
                        this.detailedState = ProvisionStep.REQUEST_AUTHORIZED;
                        this.httpClient.sendHttpRequest(loginURL, 1, postData);
                    } else {
                        // For profile " P " this yields finder URL +
                        // "?targetplatform=Android&targetclass=" + the target_class string +
                        // "&profileid=P&acceptszip=true". The ID is trimmed and URL-encoded with
                        // the one-argument encoder, which uses the platform default charset.
                        String finderUrl = ConfigManager.getInstance(this.context).getProfileFinderURL()
                                + "?targetplatform=Android" + "&targetclass=" + this.context
                                .getString(R.string.target_class) + "&profileid=" + URLEncoder.encode(profileId.trim()) + "&acceptszip=true";
                        this.stateMachine.setState(ManagerState.PROVISION_ACTIVE);
                        // JOB_REQUEST_SUCESS makes the next 200 response be read as the profile
                        // itself, skipping the login and cookie step.
                        this.detailedState = ProvisionStep.JOB_REQUEST_SUCESS;
                        this.httpClient.sendHttpRequest(finderUrl, 0, null);
                    }
                    status = ProvisionStatus.STATUS_PROVISION_IN_PROGRESS;
                    break;
                default:
                    status = ProvisionStatus.STATUS_NOT_POSSIBLE;
                    break;
            }
        }
        return status;
    }

    /**
     * Does nothing unless the activated state equals 2; otherwise it returns NONE. mds goes into
     * retryOnFailure and decides whether a failure waits in UPDATE_PENDING or ends in IDLE. From
     * IDLE or UPDATE_PENDING it posts the login for the installed profile and version with the
     * stored PIN and moves to UPDATE_ACTIVE.
     */
    private ProvisionStatus checkForUpdate(final boolean mds) {
        ProvisionStatus status;
        synchronized (this) {
            if (ApplicationPrefs.getInstance(this.context).getAppActivatedState() != 2) {
                DebugLog.v("OM.ProvisionManager", "Updates not allowed in default mode");
                status = ProvisionStatus.NONE;
            } else {
                // Update runs never apply API-supplied configuration, so applyDownloadedResources
                // skips that step for them.
                this.activationManager = null;
                DebugLog.i("OM.ProvisionManager", "checkForUpdate: entering with state: " + this.stateMachine.state);
                switch (this.stateMachine.state) {
                    case IDLE: {
                        this.restartAfterProvision = false;
                        this.updateMode = true;
                        this.retryHours = 1;
                        // From IDLE the retry flag is replaced by mds. From UPDATE_PENDING and
                        // UPDATE_ACTIVE it is only ORed, so a flag set by an earlier caller is
                        // kept.
                        this.stateMachine.retryOnFailure = mds;
                        final ConfigManager instance = ConfigManager.getInstance(this.context);
                        final UserPref userPref = UserPref.getInstance(this.context);
                        // For installed profile "P" at version "2.1" with PIN "12", the body
                        // becomes "profileid=P.V2.1&pin=12".
                        String postData = getPostData(instance.getProfileID(), ".V" + instance.getProfileVersion(), userPref.getPin());
                        this.httpClient.clearCookies();
                        String loginURL = instance.getLoginURL();
                        this.stateMachine.setState(ManagerState.UPDATE_ACTIVE);
                        this.detailedState = ProvisionStep.REQUEST_AUTHORIZED;
                        this.httpClient.sendHttpRequest(loginURL, 1, postData);
                        status = ProvisionStatus.STATUS_UPDATE_IN_PROGRESS;
                        break;
                    }
                    // A running provision is reported as an update in progress and no request is
                    // sent.
                    case PROVISION_ACTIVE:
                        status = ProvisionStatus.STATUS_UPDATE_IN_PROGRESS;
                        break;
                    case UPDATE_PENDING: {
                        this.restartAfterProvision = false;
                        this.updateMode = true;
                        this.stateMachine.retryOnFailure = mds || this.stateMachine.retryOnFailure;
                        final ConfigManager instance2 = ConfigManager.getInstance(this.context);
                        final UserPref userPref = UserPref.getInstance(this.context);
                        String postData = getPostData(instance2.getProfileID(), ".V" + instance2.getProfileVersion(), userPref.getPin());
                        this.httpClient.clearCookies();
                        String loginURL = instance2.getLoginURL();
                        this.stateMachine.setState(ManagerState.UPDATE_ACTIVE);
                        this.detailedState = ProvisionStep.REQUEST_AUTHORIZED;
                        this.httpClient.sendHttpRequest(loginURL, 1, postData);
                        status = ProvisionStatus.STATUS_UPDATE_IN_PROGRESS;
                        break;
                    }
                    // No second request is sent, but a caller that wants retries can still turn
                    // them on for the running update.
                    case UPDATE_ACTIVE:
                        DebugLog.i("OM.ProvisionManager", "An update is already in progress");
                        this.stateMachine.retryOnFailure = mds || this.stateMachine.retryOnFailure;
                        status = ProvisionStatus.STATUS_UPDATE_IN_PROGRESS;
                        break;
                    // While offline, only a call with mds set is accepted. It turns on retries and
                    // reports in progress without sending anything, so the update waits for a
                    // connectivity change.
                    case OFFLINE:
                        if (!mds) {
                            status = ProvisionStatus.STATUS_NOT_POSSIBLE;
                            break;
                        }
                        this.stateMachine.retryOnFailure = true;
                        if (this.stateMachine.state == ManagerState.IDLE) {
                            this.retryHours = 1;
                            this.stateMachine.setState(ManagerState.UPDATE_PENDING);
                        }
                        status = ProvisionStatus.STATUS_UPDATE_IN_PROGRESS;
                        break;
                    // Any other state means another job holds the manager, so no update is
                    // started.
                    default:
                        status = ProvisionStatus.STATUS_NOT_POSSIBLE;
                        break;
                }
            }
        }
        return status;
    }

    /**
     * Validates and installs what was unpacked into the update area, in this order: platform
     * check, directory records, blacklist records, optional API configuration, then certificate
     * registration and the database swap. A directory load failure returns INTERNAL_ERROR, and a
     * failure from applyTo returns its result. Only SUCCESS moves the state machine to IDLE; on
     * failure the caller chooses the state.
     */
    private ProvisionResult applyDownloadedResources(final boolean hasDirectory, boolean hasPolicy) {
        // The broadcast also sets detailedState to DOWNLOADED_RESOURCES, which
        // getLastProvisionStatus reports as configuration in progress during a provision.
        this.sendProvisionIntent(ProvisionStep.DOWNLOADED_RESOURCES, ProvisionResult.SUCCESS);
        ProvisionResult provisionResult = ProvisionResult.SUCCESS;
        try {
            final ConfigManager instance = ConfigManager.getUpdateInstance(this.context);
            final UserPref instance2 = UserPref.getInstance(this.context);
            // The profile must declare the Android platform; otherwise the job ends with
            // INVALID_PROFILEID and nothing is loaded.
            if (!this.isProfileValid()) {
                provisionResult = ProvisionResult.INVALID_PROFILEID;
                return provisionResult;
            }
            if (hasDirectory && !WifiNetworkHelper.loadWifiRecords(this.context)) {
                DebugLog.e("OM.ProvisionManager", "Failed to load directory records");
                provisionResult = ProvisionResult.INTERNAL_ERROR;
                return provisionResult;
            }
            // A blacklist load failure only clears hasPolicy, so swapDbConfig leaves the policy
            // data alone and the job can still succeed.
            if (hasPolicy && !BlacklistNetworkHelper.loadBlacklistNetworkRecords(this.context)) {
                DebugLog.w("OM.ProvisionManager", "Failed to load black list records");
                hasPolicy = false;
            }
            // Set only by doProvision and cleared by checkForUpdate, so update runs skip this
            // step.
            if (this.activationManager != null) {
                this.provisionSource = ActivationMethod.API;
                provisionResult = this.activationManager.applyTo(instance, instance2);
                if (provisionResult != ProvisionResult.SUCCESS) {
                    DebugLog.e("OM.ProvisionManager", "Failed to apply the configuration");
                    return provisionResult;
                }
            }
            // Certificates shipped in the Custom folder of the update directory are queued here.
            // finishProvision later checks needToInstallCerts to announce pending installs.
            final String customPath = getProfileUpdateDir().getAbsolutePath().concat("/").concat("Custom");
            final File file = new File(customPath);
            CertManager.getInstance().registerCertDirForInstall(file);
            this.activationManagerHandler.swapDbConfig(hasDirectory, hasPolicy);
        } finally {
            // Runs on the early returns too, but only a successful result changes the state.
            if (provisionResult == ProvisionResult.SUCCESS) {
                DebugLog.i("OM.ProvisionManager", "The next update will run after  24 hours");
                this.stateMachine.setState(ManagerState.IDLE);
            }
        }
        return provisionResult;
    }

    /**
     * Combines a profile ID and a profile version into a unique profile identifier,
     * e.g. "ExampleProfile" and "1.1" give "ExampleProfile-1.1".
     */
    private static String combineProfileVersion(final String profileId, final String profileVersion) {
        return profileId + "-" + profileVersion;
    }

    /**
     * A new thread is started only when none exists or the previous one has ended, so overlapping
     * callers never run pollTask twice at once.
     */
    private void startPolling() {
        if (this.updateThread == null || !this.updateThread.isAlive()) {
            this.updateThread = new ExceptionThread(this.pollTask);
            this.updateThread.start();
        }
    }

    /**
     * Static hook for the network listener. It marks the machine online only for
     * ConnectionState.ONLINE, then lets runAutoUpdate start or retry an update.
     */
    static void onNetworkStateChanged(final ProvisionManager manager, final NetworkStateEvent event) {
        manager.stateMachine.onConnectivityStateChange(event.getState() == ConnectionState.ONLINE);
        DebugLog.i("OM.ProvisionManager",
                "Status: " + event.getState().toString() + ", Network Type: " + event.getNetworkType() + ", State: " + manager.stateMachine.state);
        manager.runAutoUpdate();
    }

    /**
     * Sends one analytics event per activation. The source is "bundle" for bundle loads, "regular"
     * when the installed profile ID equals the user's, and "finder" otherwise. The elapsed bucket
     * counts from the launch time: 20 minutes (1,200,000 ms) is above 600,000 and at most
     * 1,800,000, so it gives "30min"; exactly 300,000 ms gives "5min". Bundle loads always report
     * "0min".
     */
    static void trackActivation(final ProvisionManager manager, final boolean fromBundle) {
        final UserPref instance = UserPref.getInstance(manager.context);
        String elapsed = "";
        final String profileId = instance.getProfileID();
        final String source = fromBundle ? "bundle"
                : ConfigManager.getInstance(manager.context).getProfileID().equals(profileId) ? "regular" : "finder";
        if (fromBundle) {
            elapsed = "0min";
        } else {
            final long sinceLaunch = System.currentTimeMillis() - instance.getLaunchTime();
            if (sinceLaunch <= 300000L) {
                elapsed = "5min";
            } else if (sinceLaunch > 300000L && sinceLaunch <= 600000L) {
                elapsed = "10min";
            } else if (sinceLaunch > 600000L && sinceLaunch <= 1800000L) {
                elapsed = "30min";
            } else if (sinceLaunch > 1800000L && sinceLaunch <= 3600000L) {
                elapsed = "1hr";
            } else if (sinceLaunch > 3600000L && sinceLaunch <= 86400000L) {
                elapsed = "1day";
            } else if (sinceLaunch > 86400000L && sinceLaunch <= 604800000L) {
                elapsed = "1week";
            } else if (sinceLaunch > 604800000L) {
                elapsed = "1week+";
            }
        }
        ClientTracker.sendEvent("activation", source, elapsed, 1L);
    }

    /**
     * Reports only first-time provisions, because it returns at once in update mode. The NAI is
     * the plain user name unless both domain and user name are non-empty; then NaiBuilder combines
     * auth format, user name, prefix and domain. Location is sent as the latitude and longitude
     * strings currently held, which are empty if never set.
     */
    final void sendActivationRecord(final String profileId, final String profileVersion, final String pin, final String email, final String status) {
        if (!this.updateMode) {
            final String bundleClass = this.context.getString(R.string.target_class);
            final String appName = this.context.getString(R.string.app_name);
            final String version = this.context.getString(R.string.ipass_internal_version_number);
            final String guid = ApplicationPrefs.getInstance(this.context).getGuid();
            final String companyID = ConfigManager.getInstance(this.context).getCompanyID();
            final String authFormat = ConfigManager.getInstance(this.context).getAccounts().getAuthFormat();
            final UserPref instance = UserPref.getInstance(this.context);
            final NaiBuilder naiBuilder = new NaiBuilder();
            naiBuilder.setAuthFormat(authFormat);
            naiBuilder.setUserName(instance.getUserName());
            naiBuilder.setCustomerPrefix(instance.getPrefix());
            String nai = instance.getUserName();
            if (!StringUtils.isNullOrEmpty(instance.getDomain()) && !StringUtils.isNullOrEmpty(nai)) {
                naiBuilder.setDomain(instance.getDomain());
                nai = naiBuilder.naiString();
            }
            final ActivationRecord activationRecord = new ActivationRecord();
            activationRecord.setAttribute("bundleClass", bundleClass);
            activationRecord.setAttribute("name", appName);
            activationRecord.setAttribute("platform", "Android");
            activationRecord.setAttribute("version", version);
            activationRecord.setAttribute("profileId", profileId);
            activationRecord.setAttribute("profileVersion", profileVersion);
            activationRecord.setAttribute("pin", pin);
            activationRecord.setAttribute("companyId", companyID);
            activationRecord.setAttribute("email", email);
            activationRecord.setAttribute("guid", guid);
            activationRecord.setAttribute("nai", nai);
            activationRecord.setAttribute("status", status);
            activationRecord.setAttribute("lat", this.latitude);
            activationRecord.setAttribute("lng", this.longitude);
            // The record is tagged with provisionSource, which the entry point set: Code, Wizard,
            // API, Accuris or Generic.
            activationRecord.sendActivationConfirmRecord(this.provisionSource);
        }
    }

    /**
     * Lazy singleton guarded by the class lock. The context passed on the first call is the one
     * kept; later calls ignore their argument.
     */
    public static synchronized ProvisionManager getInstance(final Context context) {
        if (ProvisionManager.instance == null) {
            DebugLog.i("OM.ProvisionManager", "new instance");
            ProvisionManager.instance = new ProvisionManager(context);
        }
        return ProvisionManager.instance;
    }

    /**
     * Returns an empty string when profileId is null or empty. For profile "P" with version ".V3"
     * and pin "12" the body is "profileid=P.V3&pin=12". A null pin is sent as an empty pin.
     */
    public static String getPostData(final String profileId, final String version, final String pin) {
        final StringBuffer sb = new StringBuffer();
        if (StringUtils.isNullOrEmpty(profileId)) {
            DebugLog.e("OM.ProvisionManager", "profile ID is empty!!");
        } else {
            final String encodedProfile = URLEncoder.encode(profileId.trim() + version);
            final String encodedPin = URLEncoder.encode(pin == null ? "" : pin);
            sb.append("profileid=" + encodedProfile);
            sb.append("&pin=" + encodedPin);
        }
        return sb.toString();
    }

    /**
     * Private app directory named Profile_update, which getDir creates if it is absent. It holds
     * the unpacked update profile, including its Profile.XML and Custom certificates.
     */
    public static File getProfileUpdateDir() {
        Context context = App.getContext();
        return context.getDir("Profile_update", Context.MODE_PRIVATE);
    }

    /**
     * Parses the response into currentDownload and returns true only when the response lists
     * resources to fetch. An invalid response with retries on returns false after moving to
     * UPDATE_PENDING and scheduling a retry. With an empty list it records the update time, goes
     * IDLE, and then either reports PROFILE_UP_TO_DATE (update), retries activation with the PIN
     * (finder provision) or reports INVALID_PROFILE_MODE (PIN provision).
     */
    private boolean handleDownloadedProfile(final String response) {
        boolean hasResources = false;
        this.currentDownload = new UpdateResponse("", response);
        if (!this.currentDownload.isValid()) {
            DebugLog.e("OM.ProvisionManager", "DOWNLOAD_FAILED");
            if (this.stateMachine.retryOnFailure) {
                this.stateMachine.setState(ManagerState.UPDATE_PENDING);
                this.scheduleRetry();
                this.sendProvisionIntent(ProvisionStep.PROVISION_COMPLETED, ProvisionResult.FAILED);
                return hasResources;
            }
        }
        if (this.currentDownload.getResourceList().size() == 0) {
            // The update time is recorded so isUpdateDue waits another 24 hours before the next
            // automatic check.
            ApplicationPrefs.getInstance(this.context).setLastUpdate();
            this.stateMachine.setState(ManagerState.IDLE);
            if (this.updateMode) {
                DebugLog.i("OM.ProvisionManager", "PROFILE_UP_TO_DATE");
                DebugLog.i("OM.ProvisionManager", "The next update is scheduled to run after  24 hours");
                this.sendProvisionIntent(ProvisionStep.PROVISION_COMPLETED, ProvisionResult.PROFILE_UP_TO_DATE);
            } else if (!this.pinProvided) {
                DebugLog.i("OM.ProvisionManager", "NO_RESOURCES");
                this.activateProfile(this.profileId, this.pin, true);
            } else {
                DebugLog.i("OM.ProvisionManager", "INVALID_MODE");
                this.sendProvisionIntent(ProvisionStep.PROVISION_COMPLETED, ProvisionResult.INVALID_PROFILE_MODE);
            }
        } else {
            // The caller then starts polling to fetch the listed resources.
            hasResources = true;
        }
        return hasResources;
    }

    /**
     * Called from runAutoUpdate while an update is pending. With a recorded failure it waits
     * retryHours: at retryHours 2 and a failure at time T, the update starts at T + 7,200,000 ms
     * or later. With no recorded failure it starts at once.
     */
    final void retryPendingUpdate() {
        if (this.lastRetryTime != 0L) {
            if (System.currentTimeMillis() >= this.retryHours * 3600000L + this.lastRetryTime) {
                DebugLog.i("OM.ProvisionManager", "Initiating pending retry updates ..");
                this.checkForUpdate(true);
            }
        } else {
            DebugLog.i("OM.ProvisionManager", "Initiating pending updates ..");
            this.checkForUpdate(true);
        }
    }

    /**
     * Records the activation event first. The PIN is stored only for first-time provisions that
     * did not come from the bundle. Certificates waiting to be installed are announced as
     * CERTIFICATE_INSTALL_PENDING.
     */
    final void finishProvision(final boolean fromBundle) {
        this.activationManagerHandler.recordActivationEvent(fromBundle);
        if (!fromBundle && !this.updateMode) {
            UserPref.getInstance(this.context).setPin(this.pin);
        }
        if (CertManager.getInstance().needToInstallCerts()) {
            this.sendProvisionIntent(ProvisionStep.CERTIFICATE_INSTALL_PENDING, ProvisionResult.SUCCESS);
            DebugLog.i("OM.ProvisionManager", "certificates are pending to be installed");
        }
    }

    /**
     * Each failure doubles the wait up to a maximum of 8 hours. From the reset value 1, the waits
     * go 2, 4, 8, 8 hours.
     */
    private void scheduleRetry() {
        this.lastRetryTime = System.currentTimeMillis();
        this.retryHours *= 2;
        this.retryHours = ((this.retryHours < 8) ? this.retryHours : 8);
        DebugLog.i("OM.ProvisionManager", "The next update retry will run after " + this.retryHours + " hours");
    }

    /**
     * Step and result are stored before the broadcast, so getLastProvisionStatus agrees with what
     * the receivers got. LocalBroadcastManager delivers only inside this app's process.
     */
    public final void sendProvisionIntent(final ProvisionStep step, final ProvisionResult provisionResult) {
        this.detailedState = step;
        this.provisionResult = provisionResult;
        final Intent intent = new Intent("com.ValvoZa.ZainPass.intent.Provision");
        intent.putExtra("com.ValvoZa.ZainPass.EXTRA_PROVISION_RESULT",
                new ProvisionMessageParceable(this.detailedState, this.provisionResult));
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    /**
     * The static reference is left as it is; registerLocationListeners replaces it on the next
     * registration.
     */
    public final void unRegisterLocationListener() {
        if (ProvisionManager.locationListener != null) {
            EventManager.getInstance().detachListener(ProvisionManager.locationListener);
        }
    }

    /**
     * True once 86,400,000 ms, which is 24 hours, have passed since the last recorded update. For
     * example, a last update 23 hours ago gives false.
     */
    final boolean isUpdateDue() {
        return System.currentTimeMillis() - ApplicationPrefs.getInstance(this.context).getLastUpdate() >= 86400000L;
    }

    /**
     * Sends a failure event only for first-time provisions, labelled with the user's profile ID.
     */
    static void trackActivationError(final ProvisionManager manager) {
        if (!manager.updateMode) {
            DebugLog.i("OM.ProvisionManager", "track activation Error");
            ClientTracker.sendEvent("activation", "failed", UserPref.getInstance(manager.context).getProfileID(), 1L);
        }
    }

    /**
     * Reads Profile.XML from the update directory. Open, parse and close errors are only logged,
     * so the result depends on the platform value the parser holds after reading. Only "Android",
     * in any letter case, passes; a null or empty platform fails.
     */
    private boolean isProfileValid() {
        final AppFile appFile = new AppFile(this.context.getDir("Profile_update", Context.MODE_PRIVATE).toString());
        final ProfileParser profileParser = new ProfileParser();
        final String profilePath = appFile + "/Profile.XML";
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(profilePath);
            profileParser.readXML(inputStream);
        } catch (Exception ex) {
            DebugLog.e("OM.ProvisionManager", "Exception: " + ex.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex2) {
                    DebugLog.e("OM.ProvisionManager", "IOException: ", ex2.getMessage());
                }
            }
        }
        boolean valid = true;
        final String platform = profileParser.getPlatform();
        if (StringUtils.isNullOrEmpty(platform) || !platform.equalsIgnoreCase("Android")) {
            DebugLog.e("OM.ProvisionManager", platform + " profile request is invalid");
            valid = false;
        }
        return valid;
    }

    /**
     * Does nothing unless the activated state equals 2. From IDLE it starts an update when 24
     * hours have passed; from UPDATE_PENDING it applies the retry backoff. Active and offline
     * states do nothing.
     */
    final void runAutoUpdate() {
        if (ApplicationPrefs.getInstance(this.context).getAppActivatedState() != 2) {
            DebugLog.v("OM.ProvisionManager", "Updates not allowed in default mode");
            return;
        }
        switch (this.stateMachine.state) {
            case IDLE:
                if (this.isUpdateDue()) {
                    DebugLog.i("OM.ProvisionManager", "Initiating auto-update");
                    // getInstance returns this same instance. doUpdate clears the backoff
                    // timestamp and asks for retries on failure.
                    getInstance(this.context).doUpdate();
                }
                return;
            case UPDATE_ACTIVE:
                DebugLog.i("OM.ProvisionManager", "Active Update is in progress");
                return;
            case UPDATE_PENDING:
                this.retryPendingUpdate();
                return;
            case OFFLINE:
                return;
            default:
                DebugLog.i("OM.ProvisionManager", "unknown state");
        }
    }

    /**
     * True during an update run started by checkForUpdate, false after doProvision. It suppresses
     * activation records, tracking and PIN storage, and selects the update form of the download
     * URL.
     */
    boolean updateMode;

    /**
     * Skipped in update mode or when no user profile ID is stored. If the installed profile ID
     * differs from the user's, the installed ID is reported as the finder dimension and the source
     * becomes Generic; otherwise the finder dimension is empty.
     */
    static void trackProfileDimensions(final ProvisionManager manager) {
        if (manager.updateMode) {
            return;
        }
        final String profileId = UserPref.getInstance(manager.context).getProfileID();
        if (profileId == null) {
            return;
        }
        String finderProfileId;
        if (ConfigManager.getInstance(manager.context).getProfileID().equals(profileId)) {
            finderProfileId = "";
        } else {
            finderProfileId = ConfigManager.getInstance(manager.context).getProfileID();
            manager.provisionSource = ActivationMethod.Generic;
        }
        ClientTracker.sendCustomDimension(PrefKey.USER_PROFILE_ID.index(), profileId);
        ClientTracker.sendCustomDimension(PrefKey.PROFILE_FINDER.index(), finderProfileId);
    }

    /**
     * Static bridge that finishes a non-bundle provision through finishProvision(false).
     */
    static void completeProvision(final ProvisionManager manager) {
        manager.finishProvision(false);
    }

    /**
     * Static hook for the registration task that clears accurisPending; the returned value is
     * always false.
     */
    static boolean clearAccurisPending(final ProvisionManager manager) {
        manager.accurisPending = false;
        return false;
    }

    /**
     * NONE until loadFromBundle runs, then PROCESSING, then SUCEEDED or FAILED. getBundleState
     * returns it.
     */
    private DownloadState bundleState;
    private String profileId;
    private HttpInterface httpClient;
    /**
     * Tags the activation record; each entry point and registration step overwrites it.
     */
    ActivationMethod provisionSource;
    /**
     * Configuration supplied by doProvision and applied by applyDownloadedResources.
     * checkForUpdate sets it to null.
     */
    private ProvisionConfiguration activationManager;
    private Runnable pollTask;
    ApplicationPrefs settings;
    String clientVersion;
    String latitude;
    String longitude;
    ProvisionHandler handler;
    /**
     * Current step of the job. It chooses how a 200 response is read and is sent with every
     * broadcast.
     */
    private ProvisionStep detailedState;
    /**
     * Last result broadcast. getLastProvisionStatus maps it when no job is active, and
     * registerWithAccuris reads it after the wait.
     */
    ProvisionResult provisionResult;
    StateMachine stateMachine;
    private static ProvisionManager instance;
    /**
     * Static so accurisGetProductUrl can return it. It is refreshed from the config just loaded
     * before each registration attempt.
     */
    private static String productUrl;
    /**
     * Last parsed profile response. onDownloadStatusNotify reads its directory and policy flags
     * when applying.
     */
    UpdateResponse currentDownload;

    /**
     * Handles each response under the lock on this instance. A 200 after the login copies the
     * session cookie to the download URL and sends the download GET; a 200 after the download
     * parses it and starts polling if resources are listed. 401 and 404 end with INVALID_PIN; 403
     * retries with a held PIN. Any other code, including negative ones for socket failures, ends
     * with ACTIVATION_ERROR or SERVER_ERROR and may schedule a retry.
     */
    @Override
    public final void httpInterfaceCallback(final HttpRequest2 httpRequest2) {
        synchronized (this) {
            final int statusCode = this.httpClient.getStatusCode();
            switch (statusCode) {
                case 200:
                    final ProvisionStep detailedState = this.detailedState;
                    if (this.detailedState != detailedState) {
                        DebugLog.e("OM.ProvisionManager", "State mismatch! Discarding state: " + detailedState.toString());
                        return;
                    }
                    final String responseData = this.httpClient.getResponseData();
                    switch (detailedState) {
                        case REQUEST_AUTHORIZED:
                            final ConfigManager instance = ConfigManager.getInstance(this.context);
                            final ApplicationPrefs instance2 = ApplicationPrefs.getInstance(this.context);
                            // In update mode the server's update URL for the client ID gets
                            // "&acceptszip=true". Otherwise, with profile "P" and test mode off,
                            // the URL is the update URL + "?id=" + client ID +
                            // "&profileid=P.V0&test=false&acceptszip=true".
                            final String updateUrl = this.updateMode ? (instance.getUpdateUrl(instance2.getClientID()) + "&acceptszip=true") : (instance.getUpdateURL() + "?id=" + URLEncoder.encode(instance2.getClientID()) + "&profileid=" + URLEncoder.encode(this.profileId + ".V0") + "&test=" + (this.testMode ? "true" : "false") + "&acceptszip=true");

                            try {
                                // The login's Set-Cookie header is stored in the WebView cookie
                                // store for the download URL. Any exception here ends the job in
                                // IDLE with INVALID_PIN.
                                CookieSyncManager.createInstance(this.context).sync();
                                CookieManager.getInstance().setCookie(updateUrl, this.httpClient.getResponseHeader("Set-Cookie"));
                            } catch (Exception ex) {
                                DebugLog.e("OM.ProvisionManager", "Exception occured :" + ex.getMessage());
                                this.stateMachine.setState(ManagerState.IDLE);
                                this.sendProvisionIntent(ProvisionStep.PROVISION_COMPLETED, ProvisionResult.INVALID_PIN);
                                return;
                            }
                            DebugLog.i("OM.ProvisionManager", "sendHttpRequest to download profile");
                            this.httpClient.sendHttpRequest(updateUrl, 0, null);
                            // The next 200 response is read as the downloaded profile.
                            this.detailedState = ProvisionStep.JOB_REQUEST_SUCESS;
                            break;

                        case JOB_REQUEST_SUCESS:
                            // With no resources, handleDownloadedProfile has already set the state
                            // and broadcast the result, so nothing more happens here.
                            if (this.handleDownloadedProfile(responseData)) {
                                DebugLog.i("OM.ProvisionManager", "Resources found");
                                this.startPolling();
                                break;
                            }
                            break;

                        // Any other step ends the job in IDLE and rebroadcasts the stored step and
                        // result.
                        default:
                            DebugLog.e("OM.ProvisionManager", String.format("unknown detailed state %s", detailedState.toString()));
                            this.stateMachine.setState(ManagerState.IDLE);
                            this.sendProvisionIntent(this.detailedState, this.provisionResult);
                            break;
                    }

                    break;
                // A rejected PIN ends the job and, outside update mode, sends a NotActivated
                // record with version "0.000".
                case 401:
                    DebugLog.i("OM.ProvisionManager", "pin mismatch");
                    this.stateMachine.setState(ManagerState.IDLE);
                    this.sendProvisionIntent(ProvisionStep.PROVISION_COMPLETED, ProvisionResult.INVALID_PIN);
                    this.activationManagerHandler.recordActivationError();
                    this.sendActivationRecord(this.profileId, "0.000", this.pin, this.clientVersion, "NotActivated");
                    break;
                // With a PIN held, the machine goes back to IDLE so activateProfile accepts the
                // call and sends the login POST for this.profileId.
                case 403:
                    if (!StringUtils.isNullOrEmpty(this.pin)) {
                        DebugLog.i("OM.ProvisionManager", "Authorizing the request");
                        this.stateMachine.setState(ManagerState.IDLE);
                        this.activateProfile(this.profileId, this.pin, true);
                        break;
                    }
                    DebugLog.i("OM.ProvisionManager", "no pin");
                    // Without a PIN, the update time is still recorded, so automatic updates wait
                    // 24 hours before trying again.
                    ApplicationPrefs.getInstance(this.context).setLastUpdate();
                    this.stateMachine.setState(ManagerState.IDLE);
                    this.sendProvisionIntent(ProvisionStep.PROVISION_COMPLETED, ProvisionResult.INVALID_PIN);
                    this.sendActivationRecord(this.profileId, "0.000", this.pin, this.clientVersion, "NotActivated");
                    break;
                case 404:
                    DebugLog.i("OM.ProvisionManager", "not found");
                    this.stateMachine.setState(ManagerState.IDLE);
                    this.sendProvisionIntent(ProvisionStep.PROVISION_COMPLETED, ProvisionResult.INVALID_PIN);
                    this.activationManagerHandler.recordActivationError();
                    this.sendActivationRecord(this.profileId, "0.000", this.pin, this.clientVersion, "NotActivated");
                    break;
                // A negative status code means no HTTP status was received; it is logged as a
                // socket exception and reported as SERVER_ERROR.
                default:
                    ProvisionResult provisionResult = ProvisionResult.ACTIVATION_ERROR;
                    this.activationManagerHandler.recordActivationError();
                    if (statusCode < 0) {
                        provisionResult = ProvisionResult.SERVER_ERROR;
                        DebugLog.e("OM.ProvisionManager", "socket exception: " + this.httpClient.getExceptionMessage());
                    } else {
                        DebugLog.e("OM.ProvisionManager", "server error: " + this.httpClient.getStatusCode());
                    }
                    // With retries on, the job waits in UPDATE_PENDING for the backoff; otherwise
                    // it ends in IDLE.
                    if (this.stateMachine.retryOnFailure) {
                        this.stateMachine.setState(ManagerState.UPDATE_PENDING);
                        this.scheduleRetry();
                    } else {
                        this.stateMachine.setState(ManagerState.IDLE);
                    }
                    this.sendProvisionIntent(ProvisionStep.PROVISION_COMPLETED, provisionResult);
                    break;
            }
        }
    }

    /**
     * Provisions from profile response text given by the caller instead of downloading it, and
     * only from IDLE. With resources listed it moves to PROVISION_ACTIVE and starts polling.
     * Without them, handleDownloadedProfile has already acted and this returns
     * STATUS_INTERNAL_ERROR.
     */
    public final ProvisionStatus loadActivationData(final String activationData, final String pin) {
        ProvisionStatus status;
        synchronized (this) {
            // start location registration
            this.updateRegistrar.registerUpdates();
            status = ProvisionStatus.NONE;
            this.pin = pin;
            // Marks the record source as Wizard before the state check, so a refused call still
            // changes the source and PIN.
            this.provisionSource = ActivationMethod.Wizard;
            switch (this.stateMachine.state) {
                case IDLE:
                    this.currentDownload = new UpdateResponse("", activationData);
                    if (this.handleDownloadedProfile(activationData)) {
                        this.stateMachine.setState(ManagerState.PROVISION_ACTIVE);
                        this.startPolling();
                        status = ProvisionStatus.STATUS_PROVISION_IN_PROGRESS;
                        break;
                    }
                    DebugLog.e("OM.ProvisionManager", "no resources found");
                    status = ProvisionStatus.STATUS_INTERNAL_ERROR;
                    break;
                case PROVISION_ACTIVE:
                    DebugLog.e("OM.ProvisionManager", "provision in progress");
                    status = ProvisionStatus.STATUS_BUSY;
                    break;
                // UPDATE_PENDING, UPDATE_ACTIVE and OFFLINE all give STATUS_NOT_POSSIBLE, though
                // the log text names only the offline case.
                default:
                    DebugLog.e("OM.ProvisionManager", "no internet connection");
                    status = ProvisionStatus.STATUS_NOT_POSSIBLE;
                    break;
            }
        }
        return status;
    }

    /**
     * Provisions from the profile packed with the app. It clears the update directory, builds and
     * extracts the profile zip, loads the update config, and skips the apply when the bundle's
     * "ID-version" matches the last one extracted. Unless registration is left unresolved, the
     * finally block returns to IDLE and broadcasts PROVISION_COMPLETED with the result. The result
     * starts as INTERNAL_ERROR, so each early return reports a failure.
     */
    public final void loadFromBundle() {
        DebugLog.i("OM.ProvisionManager", "loadFromBundle entered");
        this.stateMachine.setState(ManagerState.PROVISION_ACTIVE);
        this.bundleState = DownloadState.PROCESSING;
        ProvisionResult provisionResult = ProvisionResult.INTERNAL_ERROR;
        final File profileUpdateDir = getProfileUpdateDir();
        // set when the Accuris registration did not finish; the provision is then not reported as completed here
        boolean registrationUnresolved = false;
        try {
            WifiNetworkHelper.logDbFileState(this.context);
            // Without a non-empty bundled profile, only "Failed to unzip" is logged and the result
            // stays INTERNAL_ERROR.
            if (ProfileArchive.isNonEmptyProfilePresent(this.context)) {
                // Old update files are removed so the extraction starts from an empty directory.
                new AppFile(profileUpdateDir.getAbsolutePath()).delete();
                if (!ProfileArchive.createProfileZip(this.context)) {
                    DebugLog.e("OM.ProvisionManager", "Bundle profile not found");
                    return;
                }
                if (ProfileArchive.extractProfileZip(this.context)) {
                    final ConfigManager updateInstance = ConfigManager.getUpdateInstance(this.context);
                    final ConfigManager instance = ConfigManager.getInstance(this.context);
                    updateInstance.loadConfig();
                    final String lastBundleExtracted = this.settings.getLastBundleExtracted();
                    DebugLog.i("OM.ProvisionManager",
                            String.format("installed: %s %s bundle: %s %s lastBundleExtracted: %s",
                                    instance.getProfileID(),
                                    instance.getProfileVersion(),
                                    updateInstance.getProfileID(),
                                    updateInstance.getProfileVersion(),
                                    lastBundleExtracted));
                    // An invalid bundled config returns early, and the finally block reports
                    // INTERNAL_ERROR with bundleState FAILED.
                    if (!updateInstance.isValid()) {
                        DebugLog.i("OM.ProvisionManager", "invalid bundle profile");
                        return;
                    }
                    // For bundle profile "P" at version "1.1" with lastBundleExtracted "P-1.1",
                    // the result is SUCCESS and the apply and registration are skipped.
                    if (lastBundleExtracted.equals(combineProfileVersion(updateInstance.getProfileID(), updateInstance.getProfileVersion()))) {
                        provisionResult = ProvisionResult.SUCCESS;
                        DebugLog.i("OM.ProvisionManager", "using existing app data");
                    } else {
                        provisionResult = this.applyDownloadedResources(true, true);
                        if (provisionResult == ProvisionResult.SUCCESS) {
                            DebugLog.i("OM.ProvisionManager", "using data from bundle");
                            // The key is saved only after a successful apply, so a failed apply is
                            // tried again on the next call.
                            this.settings.setLastBundleExtracted(combineProfileVersion(updateInstance.getProfileID(), updateInstance.getProfileVersion()));
                            ProvisionManager.productUrl = updateInstance.getProductUrl();
                            ProvisionManager.serviceName = updateInstance.getServiceName();
                            // This may block until the registration thread finishes, because
                            // registerWithAccuris waits while registration is pending.
                            final ProvisionStatus registerWithAccuris = this.registerWithAccuris(updateInstance);
                            // NONE means the bundle has no registration file. Together with
                            // already registered and successful registration, it completes the
                            // provision as a bundle load.
                            if (registerWithAccuris == ProvisionStatus.STATUS_ACCURIS_ALREADY_REGISTERED || registerWithAccuris == ProvisionStatus.STATUS_ACCURIS_REGISTRATION_SUCCESSFUL || registerWithAccuris == ProvisionStatus.NONE) {
                                this.finishProvision(true);
                            } else if (registerWithAccuris == ProvisionStatus.STATUS_ACCURIS_CONNECTION_ERROR) {
                                registrationUnresolved = true;
                                this.sendProvisionIntent(ProvisionStep.PROVISION_COMPLETED, ProvisionResult.ACCURIS_CONNECTION_ERROR);
                            } else {
                                registrationUnresolved = true;
                                return;
                            }
                        }
                    }
                }
            } else {
                DebugLog.e("OM.ProvisionManager", "Failed to unzip");
            }
        } finally {
            // An unresolved registration still marks the bundle SUCEEDED, because its files were
            // applied. The state and the completion broadcast are left untouched.
            if (registrationUnresolved) {
                this.bundleState = DownloadState.SUCEEDED;
            } else {
                this.stateMachine.setState(ManagerState.IDLE);
                this.sendProvisionIntent(ProvisionStep.PROVISION_COMPLETED, provisionResult);
                if (provisionResult == ProvisionResult.SUCCESS) {
                    this.bundleState = DownloadState.SUCEEDED;
                } else {
                    DebugLog.e("OM.ProvisionManager", "failed to load bundle");
                    this.bundleState = DownloadState.FAILED;
                }
            }
        }
        // The record counts are only logged for diagnosis; nothing depends on them.
        final WifiNetworkHelper wifiHelper = WifiNetworkHelper.getInstance(this.context);
        final WifiNetworkHelper wifiUpdateHelper = WifiNetworkHelper.getUpdateInstance(this.context);
        DebugLog.i("OM.ProvisionManager",
                String.format("valid config: %s record count = %d update record count = %d",
                        Boolean.toString(ConfigManager.getInstance(this.context).isValid()),
                        wifiHelper.getRecordCount(),
                        wifiUpdateHelper.getRecordCount()));
        DebugLog.i("OM.ProvisionManager", "loadFromBundle returned: " + provisionResult.toString());
    }

    /**
     * Finishes a download-based job. On success it loads the update config, registers (which may
     * block) and applies the resources using currentDownload's flags. A registration failure
     * returns to IDLE with no completion broadcast. Download failures record an activation error
     * and, outside update mode, send a NotActivated record.
     */
    public final void onDownloadStatusNotify(final DownloadResult downloadResult) {
        DebugLog.i("OM.ProvisionManager", "Download Status: " + downloadResult.toString());
        ProvisionResult applyDownloadedResources = ProvisionResult.INTERNAL_ERROR;
        boolean registrationFailed = false;
        switch (downloadResult) {
            case DOWNLOAD_SUCCESSFUL:
                final ConfigManager updateInstance = ConfigManager.getUpdateInstance(this.context);
                updateInstance.loadConfig();
                // An invalid config leaves the result INTERNAL_ERROR without an error record, and
                // then follows the failure path below.
                if (!updateInstance.isValid()) {
                    DebugLog.e("OM.ProvisionManager", "invalid configuration found!!");
                    break;
                }
                ProvisionManager.productUrl = updateInstance.getProductUrl();
                ProvisionManager.serviceName = updateInstance.getServiceName();
                final ProvisionStatus registerWithAccuris = this.registerWithAccuris(updateInstance);
                if (registerWithAccuris != ProvisionStatus.STATUS_ACCURIS_ALREADY_REGISTERED && registerWithAccuris != ProvisionStatus.STATUS_ACCURIS_REGISTRATION_SUCCESSFUL && registerWithAccuris != ProvisionStatus.NONE) {
                    DebugLog.e("OM.ProvisionManager", "Registration has failed");
                    registrationFailed = true;
                    break;
                }
                applyDownloadedResources = this.applyDownloadedResources(this.currentDownload.hasDirectory(), this.currentDownload.hasPolicy());
                break;
            case DOWNLOAD_FAILED:
                // Only an offline machine reports NO_INTERNET_CONNECTION; other download failures
                // keep INTERNAL_ERROR.
                if (this.stateMachine.state == ManagerState.OFFLINE) {
                    applyDownloadedResources = ProvisionResult.NO_INTERNET_CONNECTION;
                }
                // fall through
            default:
                DebugLog.e("OM.ProvisionManager", "Failed to download");
                this.activationManagerHandler.recordActivationError();
                this.sendActivationRecord(this.profileId, "0.000", this.pin, this.clientVersion, "NotActivated");
                break;
        }
        if (registrationFailed) {
            this.stateMachine.setState(ManagerState.IDLE);
            return;
        }
        // On success the activation is recorded before the state returns to IDLE. On failure the
        // job waits for a retry only when retries are on.
        if (applyDownloadedResources == ProvisionResult.SUCCESS) {
            DebugLog.i("OM.ProvisionManager", "provisioned successfully");
            DebugLog.i("OM.ProvisionManager", "The next update will run after  24 hours");
            this.finishProvision(false);
            this.stateMachine.setState(ManagerState.IDLE);
        } else {
            if (this.stateMachine.retryOnFailure) {
                this.stateMachine.setState(ManagerState.UPDATE_PENDING);
                this.scheduleRetry();
            } else {
                this.stateMachine.setState(ManagerState.IDLE);
            }
        }
        // Sent from the activation handler, after the activation task that finishProvision posted,
        // so the receivers see the activated state it sets.
        final ProvisionResult result = applyDownloadedResources;
        this.activationManagerHandler.post(new Runnable() {
            @Override
            public void run() {
                sendProvisionIntent(ProvisionStep.PROVISION_COMPLETED, result);
                // A restart follows only a successful job whose doProvision call asked for it,
                // because checkForUpdate clears the flag.
                if (result == ProvisionResult.SUCCESS && restartAfterProvision) {
                    activationManagerHandler.restart();
                }
            }
        });
    }

    /**
     * The previous static listener is detached first, so repeated calls keep only one attached
     * listener tied to this instance.
     */
    public final void registerLocationListeners() {
        this.unRegisterLocationListener();
        ProvisionManager.locationListener = new ProvisionLocationListener(this, LocationEvent.class);
        EventManager.getInstance().attachListener(ProvisionManager.locationListener);
    }

    /**
     * Retries registration using the installed config rather than the update config. Unlike
     * checkAccurisRegistration, it neither sets accurisPending nor broadcasts, and it returns at
     * once without waiting. It returns NONE without a registration file, INTERNAL_ERROR for an
     * invalid extension, and a connection error when offline.
     */
    public final ProvisionStatus retryPendingRegistration() {
        DebugLog.i("OM.ProvisionManager", "process pending registration");
        final ConfigManager instance = ConfigManager.getInstance(this.context);
        ProvisionManager.productUrl = instance.getProductUrl();
        ProvisionManager.serviceName = instance.getServiceName();
        ProvisionStatus status;
        if (instance.isAccurisFilePresent()) {
            if (instance.isAccurisExtensionValid()) {
                if (AccurisRegistration.isRegistered()) {
                    DebugLog.i("OM.ProvisionManager", "already registered with accuris");
                    status = ProvisionStatus.STATUS_ACCURIS_ALREADY_REGISTERED;
                } else if (this.stateMachine.state == ManagerState.OFFLINE) {
                    DebugLog.e("OM.ProvisionManager", "not online");
                    status = ProvisionStatus.STATUS_ACCURIS_CONNECTION_ERROR;
                } else {
                    // A new task thread is started only when none is running.
                    if (this.pendingThread == null || !this.pendingThread.isAlive()) {
                        (this.pendingThread = new ExceptionThread(new AccurisRegistrationTask2(this, instance))).start();
                    }
                    status = ProvisionStatus.STATUS_ACCURIS_REGISTRATION_IN_PROGRESS;
                }
            } else {
                status = ProvisionStatus.STATUS_INTERNAL_ERROR;
            }
        } else {
            status = ProvisionStatus.NONE;
        }
        return status;
    }

    /**
     * Null until loadFromBundle, onDownloadStatusNotify or retryPendingRegistration sets the
     * value.
     */
    public final String accurisGetProductUrl() {
        return ProvisionManager.productUrl;
    }

    public final String accurisGetServiceName() {
        return ProvisionManager.serviceName;
    }

    /**
     * Returns NONE when the config has no registration file. Otherwise it marks the source Accuris
     * and returns INTERNAL_ERROR for an invalid extension, ALREADY_REGISTERED, or CONNECTION_ERROR
     * when offline. If none of these applies, it starts the registration thread when none is alive
     * and returns IN_PROGRESS.
     */
    public final ProvisionStatus checkAccurisRegistration(final ConfigManager configManager) {
        ProvisionStatus provisionStatus;
        if (configManager.isAccurisFilePresent()) {
            this.provisionSource = ActivationMethod.Accuris;
            if (!configManager.isAccurisExtensionValid()) {
                provisionStatus = ProvisionStatus.STATUS_INTERNAL_ERROR;
            } else if (AccurisRegistration.isRegistered()) {
                DebugLog.i("OM.ProvisionManager", "already registered with accuris");
                provisionStatus = ProvisionStatus.STATUS_ACCURIS_ALREADY_REGISTERED;
            } else if (this.stateMachine.state == ManagerState.OFFLINE) {
                provisionStatus = ProvisionStatus.STATUS_ACCURIS_CONNECTION_ERROR;
            } else {
                if (this.accurisThread == null || !this.accurisThread.isAlive()) {
                    final AccurisRegistrationTask runnable = new AccurisRegistrationTask(this, configManager);
                    this.accurisThread = new ExceptionThread(runnable);
                    // The flag is raised before the thread starts, so a caller waiting in
                    // registerWithAccuris cannot see it false before the task has run.
                    this.accurisPending = true;
                    // announced before the thread starts, so that its result comes after it
                    this.sendProvisionIntent(ProvisionStep.ACCURIS_REGISTRATION, ProvisionResult.NONE);
                    this.accurisThread.start();
                }
                provisionStatus = ProvisionStatus.STATUS_ACCURIS_REGISTRATION_IN_PROGRESS;
            }
        } else {
            provisionStatus = ProvisionStatus.NONE;
        }
        return provisionStatus;
    }

    /**
     * Delegates to the activation handler's deactivate.
     */
    public final void deactivateAndRestart(final boolean restart) {
        this.activationManagerHandler.deactivate();
    }

    /**
     * From IDLE or UPDATE_PENDING, a non-empty profile ID starts activateProfile. With no ID but a
     * configuration, the configuration is applied directly when the activated state is 2, followed
     * by a restart on SUCCESS; otherwise the result is STATUS_INVALID_PROFILE. Active states give
     * STATUS_BUSY. While offline, only the direct apply with a null profile ID is possible.
     */
    public final ProvisionStatus doProvision(final String profileId, final String pin, final String clientVersion, final boolean testMode, final ProvisionConfiguration activationManager, final boolean restartAfterProvision) {
        ProvisionStatus status;
        synchronized (this) {
            DebugLog.i("OM.ProvisionManager",
                    String.format("doProvision: profileId=%s pin=%s test=%s config[%s] restart=%s",
                            profileId, (pin != null) ? "*" : "null", Boolean.valueOf(testMode),
                            (activationManager == null) ? "" : activationManager.toString(),
                            Boolean.valueOf(restartAfterProvision)));
            final int appActivatedState = ApplicationPrefs.getInstance(this.context).getAppActivatedState();
            status = ProvisionStatus.NONE;
            switch (this.stateMachine.state) {
                case IDLE:
                case UPDATE_PENDING:
                    this.activationManager = activationManager;
                    this.restartAfterProvision = restartAfterProvision;
                    this.updateMode = false;
                    this.clientVersion = clientVersion;
                    // With an empty profile ID and a null configuration, nothing is done and the
                    // status stays NONE.
                    if (!StringUtils.isNullOrEmpty(profileId)) {
                        this.profileId = profileId;
                        this.pin = pin;
                        this.testMode = testMode;
                        this.provisionSource = ActivationMethod.Code;
                        status = this.activateProfile(profileId, pin, testMode);
                        break;
                    }
                    if (this.activationManager != null) {
                        switch (appActivatedState) {
                            case 2:
                                if (!this.activationManager.hasAnyValue()) {
                                    DebugLog.e("OM.ProvisionManager", "No provision parameters supplied");
                                    // An empty configuration counts as success and returns at
                                    // once, skipping the closing log line.
                                    return ProvisionStatus.STATUS_PROVISION_SUCCESSFUL;
                                }
                                this.provisionSource = ActivationMethod.API;
                                final ProvisionResult applyTo = this.activationManager.applyTo(ConfigManager.getInstance(this.context), UserPref.getInstance(this.context));
                                this.sendProvisionIntent(ProvisionStep.PROVISION_COMPLETED, applyTo);
                                status = ProvisionStatus.STATUS_PROVISION_IN_PROGRESS;
                                if (applyTo == ProvisionResult.SUCCESS) {
                                    // The restart runs only after a successful apply, and after
                                    // the completion broadcast.
                                    this.activationManagerHandler.restart();
                                }
                                break;
                            default:
                                if (this.activationManager != null
                                        && this.activationManager
                                        .hasAnyValue()) {
                                    DebugLog.e("OM.ProvisionManager",
                                            "Cannot provision credentials to unactivated client");
                                } else {
                                    DebugLog.e("OM.ProvisionManager",
                                            "Invalid profile id");
                                }
                                status = ProvisionStatus.STATUS_INVALID_PROFILE;
                                break;
                        }
                    }
                    break;
                // Another job holds the manager, so the request is turned away without changing
                // any field.
                case PROVISION_ACTIVE:
                case UPDATE_ACTIVE:
                    status = ProvisionStatus.STATUS_BUSY;
                    break;
                case OFFLINE:
                    this.activationManager = activationManager;
                    this.restartAfterProvision = restartAfterProvision;
                    this.updateMode = false;
                    // Only a null profile ID is handled offline; an empty but non-null ID falls
                    // through to STATUS_NOT_POSSIBLE.
                    if (profileId == null) {
                        if (ApplicationPrefs.getInstance(this.context).getAppActivatedState() == 2) {
                            if (this.activationManager != null && this.activationManager
                                    .hasAnyValue()) {
                                final ProvisionResult applyTo2 = this.activationManager
                                        .applyTo(
                                                ConfigManager.getInstance(this.context),
                                                UserPref.getInstance(this.context));
                                this.sendProvisionIntent(
                                        ProvisionStep.PROVISION_COMPLETED, applyTo2);
                                status = ProvisionStatus.STATUS_PROVISION_IN_PROGRESS;
                                if (applyTo2 == ProvisionResult.SUCCESS) {
                                    this.activationManagerHandler.restart();
                                }
                                break;
                            }
                            DebugLog.e("OM.ProvisionManager",
                                    "No provision parameters supplied");
                            status = ProvisionStatus.STATUS_PROVISION_SUCCESSFUL;
                            break;
                        }
                        DebugLog.e("OM.ProvisionManager",
                                "Cannot provision credentials to unactivated client");
                        status = ProvisionStatus.STATUS_INVALID_PROFILE;
                        break;
                    }
                    DebugLog.e("OM.ProvisionManager",
                            "Cannot provision profile in OFFLINE state");
                    // fall through
                default:
                    status = ProvisionStatus.STATUS_NOT_POSSIBLE;
                    break;
            }
            DebugLog.i("OM.ProvisionManager",
                    String.format("doProvision: state_machine=%s status=%s",
                            this.stateMachine.state.toString(), status.toString()));
        }
        return status;
    }

    /**
     * Clears the backoff timestamp so a later retryPendingUpdate does not wait. It also asks for a
     * retry if this update fails.
     */
    public final ProvisionStatus doUpdate() {
        synchronized (this) {
            this.lastRetryTime = 0L;
            return this.checkForUpdate(true);
        }
    }

    /**
     * Asks for no retry, so from IDLE a failure ends in IDLE. A retry flag already set on a
     * pending or active update is kept.
     */
    public final ProvisionStatus doUpdateImmediate() {
        synchronized (this) {
            return this.checkForUpdate(false);
        }
    }

    public final DownloadState getBundleState() {
        return this.bundleState;
    }

    /**
     * Derives the status from the state first. An update in progress and offline are reported
     * directly, and a provision is refined by its step. Otherwise the last broadcast result is
     * mapped; for example, IDLE with INVALID_PIN gives STATUS_INVALID_PIN, and UPDATE_PENDING also
     * uses this mapping.
     */
    public final ProvisionStatus getLastProvisionStatus() {
        ProvisionStatus status;
        if (this.stateMachine.state == ManagerState.UPDATE_ACTIVE) {
            status = ProvisionStatus.STATUS_UPDATE_IN_PROGRESS;
        } else if (this.stateMachine.state == ManagerState.PROVISION_ACTIVE) {
            // DOWNLOADED_RESOURCES is set by applyDownloadedResources, and ACCURIS_REGISTRATION by
            // the broadcast sent before the registration thread starts.
            if (this.detailedState == ProvisionStep.DOWNLOADED_RESOURCES) {
                status = ProvisionStatus.STATUS_CONFIGURATION_IN_PROGRESS;
            } else if (this.detailedState == ProvisionStep.ACCURIS_REGISTRATION) {
                status = ProvisionStatus.STATUS_ACCURIS_REGISTRATION_IN_PROGRESS;
            } else if (this.detailedState == ProvisionStep.PROVISION_COMPLETED) {
                status = ProvisionStatus.STATUS_PROVISION_SUCCESSFUL;
            } else {
                status = ProvisionStatus.STATUS_PROVISION_IN_PROGRESS;
            }
        } else if (this.stateMachine.state == ManagerState.OFFLINE) {
            status = ProvisionStatus.STATUS_NOT_POSSIBLE;
        } else {
            switch (this.provisionResult) {
                case SUCCESS:
                    status = ProvisionStatus.STATUS_PROVISION_SUCCESSFUL;
                    break;
                case ACTIVATION_ERROR:
                    status = ProvisionStatus.STATUS_ACTIVATION_ERROR;
                    break;
                case FAILED:
                    status = ProvisionStatus.STATUS_PROVISION_FAILED;
                    break;
                case INTERNAL_ERROR:
                    status = ProvisionStatus.STATUS_INTERNAL_ERROR;
                    break;
                case INVALID_PIN:
                    status = ProvisionStatus.STATUS_INVALID_PIN;
                    break;
                case INVALID_PROFILEID:
                    status = ProvisionStatus.STATUS_INVALID_PROFILE;
                    break;
                case INVALID_PROFILE_MODE:
                    status = ProvisionStatus.STATUS_INVALID_PROFILE_MODE;
                    break;
                case SERVER_ERROR:
                    status = ProvisionStatus.STATUS_SERVER_ERROR;
                    break;
                case NO_INTERNET_CONNECTION:
                    status = ProvisionStatus.STATUS_NOT_POSSIBLE;
                    break;
                case INCOMPATIBLE_DOMAIN:
                    status = ProvisionStatus.STATUS_INCOMPATIBLE_DOMAIN;
                    break;
                case PROFILE_UP_TO_DATE:
                    status = ProvisionStatus.STATUS_NO_UPDATES;
                    break;
                case INCOMPATIBLE_PREFIX:
                    status = ProvisionStatus.STATUS_INCOMPATIBLE_PREFIX;
                    break;
                case ACCURIS_CONNECTION_ERROR:
                    status = ProvisionStatus.STATUS_ACCURIS_CONNECTION_ERROR;
                    break;
                case ACCURIS_REGISTRATION_ERROR:
                    status = ProvisionStatus.STATUS_ACCURIS_REGISTRATION_ERROR;
                    break;
                case ACCURIS_AUTHORIZATION_FAILED:
                    status = ProvisionStatus.STATUS_ACCURIS_AUTHORIZATION_FAILED;
                    break;
                case ACCURIS_NO_SIM_CARD_PRESENT:
                    status = ProvisionStatus.STATUS_ACCURIS_NO_SIM_CARD_PRESENT;
                    break;
                case ACCURIS_SMS_SEND_ERROR:
                    status = ProvisionStatus.STATUS_ACCURIS_SMS_SEND_ERROR;
                    break;
                case ACCURIS_REGISTRATION_SUCCESSFUL:
                    status = ProvisionStatus.STATUS_ACCURIS_REGISTRATION_SUCCESSFUL;
                    break;
                default:
                    status = ProvisionStatus.NONE;
                    break;
            }
        }
        return status;
    }
}
