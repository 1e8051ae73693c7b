/*
 * Holds the single RTN key manager, which agrees a shared key with the server by elliptic-curve
 * Diffie-Hellman and stores it in application preferences. Building the instance registers
 * ClientIdReceiver, whose broadcast calls generateRTNKey. That method checks configuration and the
 * client ID, then starts a KeyExchangeTask thread. A DNS exchange finishes inside the task. An
 * HTTP exchange ends in httpInterfaceCallback, which parses the server's X and Y and calls
 * deriveSharedKey with the key pair the task stored. keyExchangeLock is held for a whole DNS
 * exchange, and waitForKeyExchange uses it to let callers wait for one to finish.
 */
package com.evtavia.rtn;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.ExceptionThread;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StoragePaths;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.http.HttpCallback;
import com.ValvoZa.ZainPass.http.HttpInterface;
import com.ValvoZa.ZainPass.http.HttpRequest2;

import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RTN Key Manager
 * 
 * This class is the singleton module that manages the RTN key exchange process
 * using Diffie Helman Algorithm over elliptic curve, using 521 curve.
 * 
 */
public class RtnKeyManager implements HttpCallback {
    /**
     * Per-attempt DNS timeouts in milliseconds. queryDnsKey gives the first attempt the long one
     * and the other four the short one, so the budgets add up to 6000 + 4 × 2000 = 14000 ms.
     */
    private static final int HTTP_TIMEOUT_SHORT = 2000;
    private static final int HTTP_TIMEOUT_LONG = 6000;
    private static final int RETRY_COUNT = 5;
    private static final String APPLICATION_XWWW_FORMURLENCODED = "application/x-www-form-urlencoded";
    static final String TAG = RtnKeyManager.class.getName();
    EccCrypto mEccCrypto;

    HttpInterface httpClient;

    /**
     * Holds only the latest run's pair; deriveSharedKey uses whatever pair is current when it
     * runs.
     */
    AsymmetricCipherKeyPair keyPair;

    // Module for singleton
    private static RtnKeyManager instance;

    /**
     * Both fields are written by the task thread and by the HTTP callback, and are used only for
     * the duration log.
     */
    long startTime, endTime;

    /**
     * Held by the DNS exchange for its whole run; the HTTP path never takes it.
     */
    ReentrantLock keyExchangeLock = new ReentrantLock();

    BroadcastReceiver clientIdReceiver = new ClientIdReceiver(this);

    // private constructor.
    private RtnKeyManager() {
	keyPair = null;
	// The client reports back through httpInterfaceCallback, and the form content type matches the
	// json= body KeyExchangeTask sends.
	httpClient = new HttpInterface(RtnKeyManager.this, StoragePaths.appName);
	httpClient.setContentType(APPLICATION_XWWW_FORMURLENCODED);
	mEccCrypto = EccCrypto.getInstance();
	// register a broadcast receiver to get notified when clientID is
	// available
	DebugLog.i(TAG, "register clientIDReceived BCR");
	IntentFilter intentFilter = new IntentFilter();
	intentFilter.addAction("com.ValvoZa.ZainPass.ClientIDReceived");
	// The receiver is registered on the application context once, when the singleton is built.
	App.getContext().registerReceiver(clientIdReceiver, intentFilter);

    }

    /**
     * Method for getting RtnKeyManager instance
     * 
     * it is synchronized for using in worker threads
     * 
     * @return RTNKeyManager instance
     */
    public synchronized static RtnKeyManager getInstance() {
	// Creation happens under the class lock, so concurrent first calls still build the manager,
	// and register the receiver, only once.
	if (instance == null) {
	    instance = new RtnKeyManager();
	}

	return instance;
    }

    static RtnKey newRtnKey(byte[] key) {
	return new RtnKey(key);
    }

    /**
     * Starts a background task to do key exchange with the server. The task
     * is only started if RTN is enabled in service configurations, pre-auth
     * validation is enabled and a valid clientID exists in system.
     */
    public void generateRTNKey(ExchangeMode mode) {
	// Each failed check only logs and returns: no thread starts and the stored key stays as it
	// was.
	try {
	    if (ConfigManager.getInstance(App.getContext())
		    .getIsRTNDisabled()) {
		DebugLog.i(TAG, "generateRTNKey:RTN is disabled,cannot do key exchange");
		return;
	    }

	    if (!ConfigManager.getInstance(App.getContext())
		    .getIsPreAuthValidationEnabled()) {
		DebugLog.i(TAG, "generateRTNKey:RTN pre-auth is disabled,cannot do key exchange");
		return;
	    }

	    String clientID = ApplicationPrefs.getInstance(App.getContext())
		    .getClientID();
	    // "00000" is treated as a missing dialer id
	    boolean clientIDAvailable = clientID != null && !clientID.equals("00000");
	    boolean readyForConfiguration = clientIDAvailable;

	    if (!readyForConfiguration) {
		DebugLog.d(TAG, "generateRTNKey:Dialer id is not available,cannot do key exchange");
		return;
	    }
	    if (clientIDAvailable) {
		DebugLog.d(TAG, "Dialer id is available");
	    }

	    // Each accepted call starts its own thread; DNS runs queue on keyExchangeLock, while HTTP
	    // runs can overlap.
	    Thread kxchnageTask = new ExceptionThread(new KeyExchangeTask(
		    this, mode));

	    kxchnageTask.start();

	} catch (Exception e) {
	    DebugLog.e(TAG, e.getMessage());
	}

    }

    static void saveRtnKeyHeader(RTNMessageHeader headerData) {
	ApplicationPrefs.getInstance(App.getContext()).saveRTNKeyHeader(
		headerData);
    }

    static void saveRtnKey(RtnKey key) {
	ApplicationPrefs.getInstance(App.getContext()).setRTNKey(key);
    }

    /**
     * Decodes the server's hex point, combines it with the current private key and hashes the
     * secret; returns null when no secret is computed.
     */
    final byte[] deriveSharedKey(String serverY, String serverX) {
	byte[] finalKeyDerived = null;

	ECPublicKeyParameters pubKey = mEccCrypto.decodePublicPoint(serverX, serverY);
	byte[] computedKey = EccCrypto.computeSharedSecret(
		keyPair.getPrivate(), pubKey);

	if (null != computedKey) {
	    DebugLog.d(TAG, "Result size:", String.valueOf(computedKey.length));
	    byte[] digestInput = computedKey;
	    // A secret shorter than 66 bytes goes through padTo66Bytes before hashing: a 65-byte
	    // secret is padded, and a 66-byte one is hashed as is.
	    if (computedKey.length < 66) {
		digestInput = EccCrypto.padTo66Bytes(computedKey);
	    }

	    finalKeyDerived = EccCrypto.digest(digestInput);
	}

	return finalKeyDerived;
    }

    /**
     * Method for getting RTN key
     * 
     * @return the stored RTN key, or null if none is stored
     */
    public RtnKey getStoredRTNKey() {
	// Returns null when reading fails. A key object whose getRTNKey is null is still returned, so
	// callers must check both.
	RtnKey key = null;

	try {
	    key = ApplicationPrefs.getInstance(App.getContext()).getRTNKey();
	    if (key == null || key.getRTNKey() == null) {
		DebugLog.i(TAG, "RTN key is not available");
	    }
	} catch (Exception e) {
	    DebugLog.e(TAG, e.getMessage());
	}

	return key;
    }

    /**
     * Call back that will be called when a HTTP response comes back for a HTTP
     * request we send,this method basically gets the RTN key exchange response
     * from server and sets up the RTN key on the phone.
     * 
     * @see com.ValvoZa.ZainPass.http.HttpCallback#httpInterfaceCallback(com.ValvoZa.ZainPass.http.HttpRequest2)
     */
    @Override
    public void httpInterfaceCallback(HttpRequest2 userReq) {

	if (null == userReq) {
	    DebugLog.e(TAG, "Recived null userReq object in callback");
	    return;
	}
	// check status code, we need to process the response only if it is
	// HTTP_OK(200).
	int status = httpClient.getStatusCode();

	// The status is read from the shared httpClient rather than from userReq; anything other than
	// 200 is dropped without parsing.
	if (status != HttpURLConnection.HTTP_OK) {
	    DebugLog.e(TAG, "Received HTTP status code: ",
		    String.valueOf(status));
	    return;
	}

	try {
	    int requestId = userReq.getRequestId();
	    String serverResponse = httpClient.getResponseData();

	    switch (requestId) {
	    // ID 1 matches the request sent by KeyExchangeTask over HTTP.
	    case 1://RTNKeyExchange Response.

		try {
		    if (serverResponse != null && serverResponse.length() > 0) {
			StringBuilder strServerX = new StringBuilder();
			StringBuilder strServerY = new StringBuilder();

			try {
			    // A missing or unparsable X or Y leaves its builder empty, and the derivation
			    // below then runs with empty strings; an exception there is caught and logged
			    // below.
			    JSONObject jObject = new JSONObject(serverResponse);

			    if (jObject.has("X")) {
				strServerX.append(jObject
					.getString("X"));
			    }
			    if (jObject.has("Y")) {
				strServerY.append(jObject
					.getString("Y"));
			    }
			} catch (JSONException e) {
			    DebugLog.e(TAG, e.getMessage());
			} catch (Exception e) {
			    DebugLog.e(TAG, e.getMessage());
			}

			DebugLog.d(TAG, "serverX Len: ",
				String.valueOf(strServerX.length()),
				" serverY Len: ",
				String.valueOf(strServerY.length()));

			byte[] derivedKey = deriveSharedKey(strServerY.toString(),
				strServerX.toString());

			if (derivedKey != null) {
			    DebugLog.i(TAG, "Successfully derived RTN key");
			    saveRtnKey(newRtnKey(derivedKey));
			    // Unlike the DNS path, the saved header is built fresh with the client ID as first
			    // argument, not taken from the header sent in the request.
			    saveRtnKeyHeader(RTNJniHelper
				    .createRTNMessageHeader(ApplicationPrefs
					    .getInstance(App.getContext())
					    .getClientID(), 0, true));
			} else {
			    DebugLog.i(TAG,
				    "Could not derive RTN key,something went wrong..");
			}
			// startTime was set by the HTTP task, so this measures from key generation to the
			// reply.
			endTime = System.currentTimeMillis();
			long diff = endTime - startTime;
			DebugLog.d(TAG, "Key exchnage attempt ended after ",
				String.valueOf(diff), "ms");

		    } else {
			DebugLog.i(TAG,
				"processServerResponse:Server response is null or empty");
		    }
		} catch (Exception e) {
		    DebugLog.d(TAG, e.getMessage());
		}
		break;
	    case 2:
	    {
		if (serverResponse != null && serverResponse.length() > 0) {
		    DebugLog.d(TAG, "Message from Server: ", serverResponse);
		}
	    }
		break;
	    default:
		break;
	    }
	} catch (Exception e) {
	    DebugLog.e(TAG, e.getMessage());
	}

    }

    /**
     * Waits up to timeout milliseconds while a DNS exchange holds the lock, and releases the lock
     * at once if it got it. Either way the caller continues, so a return does not mean a key
     * exists.
     */
    public void waitForKeyExchange(int timeout) {

	DebugLog.d(TAG, "waitForKeyExchange entered");
	/*
	 * If key exchange is in progress, wait for it to finish. It is done by
	 * trying to take the lock held during the key exchange.
	 */

	try {
	    if (keyExchangeLock.tryLock(timeout, TimeUnit.MILLISECONDS)) {
		DebugLog.i(TAG,
			"waitForKeyExchange: got the lock,key exchange is not in progress now..");

	    } else {
		// proceed anyway, key exchange is still running
		DebugLog.i(TAG,
			"waitForKeyExchange:Timeout, cannot aquire lock, key exchange still in progress..");
	    }
	} catch (InterruptedException intException) {
	    DebugLog.e(TAG, "waitForKeyExchange: ", intException.getMessage());
	} catch (Exception e) {
	    DebugLog.e(TAG, "waitForKeyExchange: ", e.getMessage());
	} finally {
	    // always remember to release the lock
	    if (keyExchangeLock.isHeldByCurrentThread()) {
		keyExchangeLock.unlock();
	    }
	}
	DebugLog.d(TAG, "waitForKeyExchange exiting");

    }

    /**
     * Sends the message by DNS up to five times and returns the first non-empty reply. It returns
     * an empty string when all attempts fail or an exception stops the loop.
     */
    static String queryDnsKey(String rtnKeyExchangeHttpMessage) {

	String responseString = "";
	StringBuilder responseStringBuilder = null;
	int tries = 0;
	try {
	    DnsRequester dnsRequester = new DnsRequester();
	    responseStringBuilder = new StringBuilder();
	    for (tries = 0; tries < RETRY_COUNT; tries++) {
		// the first attempt gets a longer timeout
		int timeout = (tries > 0) ? HTTP_TIMEOUT_SHORT
			: HTTP_TIMEOUT_LONG;
		DebugLog.d(TAG, "sendDnsKeyExchangeRequest: sendDNSRequest attempt#",
			String.valueOf(tries + 1));

		// One builder is reused across attempts, and a reply is accepted as soon as it holds any
		// characters.
		dnsRequester.sendDNSRequest(rtnKeyExchangeHttpMessage,
			timeout, responseStringBuilder);
		if (responseStringBuilder.length() > 0) {
		    responseString = responseStringBuilder.toString();
		    return responseString;
		}
	    }

	} catch (Exception e) {
	    // The cause is logged when there is one, otherwise the exception itself.
	    DebugLog.e(TAG, String.valueOf(e.getCause() != null ? e.getCause() : e));
	}
	return responseString;
    }

}
