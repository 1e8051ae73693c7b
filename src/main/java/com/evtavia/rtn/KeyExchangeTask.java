/*
 * Runs one elliptic-curve Diffie-Hellman key exchange with the RTN server on a worker thread,
 * choosing DNS or HTTP by its mode. Both paths make a fresh P-521 key pair, store it in the
 * manager's keyPair, and send its public X and Y as hex with the client ID and dialer counter. The
 * DNS path waits for the reply itself, derives the key and saves it, all while holding the
 * manager's keyExchangeLock. The HTTP path only sends the request;
 * RtnKeyManager.httpInterfaceCallback finishes the derivation later with the same keyPair.
 */
package com.evtavia.rtn;

import org.bouncycastle.crypto.params.ECPublicKeyParameters;

import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.ResourceConfig;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.UserPref;

import java.util.Locale;

/**
 * Task for key exchange over HTTP and DNS
 * 
 */
final class KeyExchangeTask implements Runnable {

    private final RtnKeyManager manager;
    private final ExchangeMode mode;
    KeyExchangeTask(final RtnKeyManager manager, final ExchangeMode mode) {
	this.manager = manager;
	this.mode = mode;
    }

    @Override
    public final void run() {
	// Any exception from either path is logged and swallowed, so a failed exchange only ends the
	// thread and leaves the stored key as it was.
	try {
    	if (mode == ExchangeMode.DNS) {
    	    performECDHExchangeOverDns();
    	} else if (mode == ExchangeMode.HTTP) {
    	    performECDHExchangeOverHttp();
    	}
	} catch (Exception e) {
	    DebugLog.e(RtnKeyManager.TAG, e.getMessage());
	}
    }

    private  void performECDHExchangeOverDns() {
	DebugLog.i(RtnKeyManager.TAG, "performing ECDH Exchange over DNS");
	DebugLog.i(RtnKeyManager.TAG,
		"performECDHExchangeOverDNS:Locking key exchanage lock");
	// The lock is taken before any work so waitForKeyExchange callers wait for the whole DNS
	// exchange; the finally block releases it even when key generation throws.
	manager.keyExchangeLock.lock();
	DebugLog.i(RtnKeyManager.TAG,
		"performECDHExchangeOverDNS:Locked key exchanage lock");
	try {
	    manager.startTime = System.currentTimeMillis();
	    DebugLog.d("TAG", String
		    .format("=========ECDHExchangeOverDNS:Start  operation at %d ms=========",
			    manager.startTime));
	    // Every run replaces the manager's keyPair; its private half is what deriveSharedKey later
	    // combines with the server's point.
	    manager.keyPair = manager.mEccCrypto.generateKeyPair("P-521");

	    ECPublicKeyParameters pubKey = (ECPublicKeyParameters) manager.keyPair.getPublic();

	    try {
		// BigInteger.toByteArray drops leading zero bytes and can add a sign byte, so the raw
		// length varies between runs; it is logged before the bytes go through padTo66Bytes (66
		// bytes cover a 521-bit coordinate).
		DebugLog.d(RtnKeyManager.TAG, "clientX len:", String.valueOf(pubKey.getQ()
			.getX().toBigInteger().toByteArray().length),
			" clientY len:", String.valueOf(pubKey.getQ()
				.getY().toBigInteger().toByteArray().length));
	    
		byte[] clientXByte = EccCrypto.padTo66Bytes(pubKey.getQ()
			.getX().toBigInteger().toByteArray());
		byte[] clientYByte = EccCrypto.padTo66Bytes(pubKey.getQ()
			.getY().toBigInteger().toByteArray());
		String clientX = EccCrypto.toHex(clientXByte);

		String clientY = EccCrypto.toHex(clientYByte);
		String suffix1HostNamePartForTesting = ConfigManager
			.getInstance(App.getContext()).getRTNHostNameSuffix();
		// The header is filled with the dialer counter and client ID, and the same object is saved
		// next to the key on success.
		RTNMessageHeader rtnHeader = RTNJniHelper
			.createRTNMessageHeader("", 0,true);
		ApplicationPrefs applicationPrefs = ApplicationPrefs
			.getInstance(App.getContext());

		rtnHeader.dialerCounter = (int) UserPref
			.getInstance(App.getContext()).getDialerCounterNumeric();
		rtnHeader.meta = applicationPrefs.getClientID();
		rtnHeader.metaIsDialerID = true;

		// The JNI helper packs the header, client coordinates and configured host-name suffix into
		// the message that queryDnsKey sends.
		String msgToServerVersion2 = RtnHelper.getInstance()
			.jniHelper
			.rtnCreateRTNMsgAPIConnectKeyExchange(rtnHeader,
				clientX, clientY,
				suffix1HostNamePartForTesting);

		String serverResponse = RtnKeyManager
			.queryDnsKey(msgToServerVersion2);

		// queryDnsKey returns an empty string when every attempt fails, so empty and null both
		// mean no answer.
		if (serverResponse != null && serverResponse.length() > 0) {
		    RTNResponseMsgAction commonValuesV3 = new RTNResponseMsgAction();

		    RtnHelper.getInstance().jniHelper
			    .rtnProcessResponse(
				    ApiConnectEvent.API_CONNECT_KEY_EXCHANGE
					    .getCode(),
				    serverResponse.toString(),
				    commonValuesV3);

		    // Only the server-coordinates action yields a key; any other action code ends the
		    // attempt without saving anything.
		    if (AuthResult.SERVER_ECCDH_X_Y.getCode() == commonValuesV3.action) {
			// X and Y arrive as hex, 132 characters each (66 bytes times two digits), so at least
			// 264 are needed: characters 0 to 131 are X, 132 to 263 are Y. Shorter data is
			// ignored.
			if (commonValuesV3.data.length() >= 264) {
			    // x and y as hex strings, make sure there is
			    // enough data
			    String strServerX = commonValuesV3.data
				    .substring(0, 132);
			    String strServerY = commonValuesV3.data
				    .substring(132, 264);

			    DebugLog.d(RtnKeyManager.TAG,
				    "serverX Len: ",
				    String.valueOf(strServerX.length()),
				    " serverY Len: ",
				    String.valueOf(strServerY.length()));

			    byte[] derivedKey = manager
				    .deriveSharedKey(strServerY,strServerX);

			    if (derivedKey != null) {
				DebugLog.i(RtnKeyManager.TAG,
					"Successfully derived RTN key");
				// The key and header are saved only after a successful derivation.
				RtnKeyManager.saveRtnKey(RtnKeyManager.newRtnKey(derivedKey));
				       RtnKeyManager.saveRtnKeyHeader(rtnHeader);
			    } else {
				DebugLog.i(RtnKeyManager.TAG,
					"Could not derive RTN key,something went wrong..");
			    }
			}
		    }
		} else {
		    DebugLog.e(RtnKeyManager.TAG,
			    "No response from server, no RTN key available");
		}

	    } catch (Exception e) {

		DebugLog.e(RtnKeyManager.TAG, e.getMessage());
	    }

	    // This timing sits after the inner try, so failed attempts are timed too; startTime and
	    // endTime are manager fields that the HTTP callback also writes.
	    manager.endTime = System.currentTimeMillis();
	    long diff = manager.endTime - manager.startTime;
	    DebugLog.d(RtnKeyManager.TAG, "Key exchnage attempt ended after ",
		    String.valueOf(diff), "ms");

	} catch (Exception e) {
	    DebugLog.e(RtnKeyManager.TAG, e.getMessage());
	} finally {
	    DebugLog.i(RtnKeyManager.TAG,
		    "performECDHExchangeOverDNS:Unlocking key exchanage lock");
	    manager.keyExchangeLock.unlock();
	    DebugLog.i(RtnKeyManager.TAG,
		    "performECDHExchangeOverDNS:Unlocked key exchanage lock");

	}

    }

    /**
     * Unlike the DNS path, this takes no lock and returns once the request is handed to the HTTP
     * client; the reply is handled in httpInterfaceCallback.
     */
    private void performECDHExchangeOverHttp() {
	DebugLog.i(RtnKeyManager.TAG, "performing ECDH Exchange over HTTP");
	try {
	    manager.startTime = System.currentTimeMillis();
	    DebugLog.d("TAG", String.format(
		    "=========ECDHExchangeOverHTTP:Start operation at %d ms=========",
		    manager.startTime));
	    manager.keyPair = manager.mEccCrypto.generateKeyPair("P-521");

	    ECPublicKeyParameters pubKey = (ECPublicKeyParameters) manager.keyPair.getPublic();

	    DebugLog.i(RtnKeyManager.TAG, "sendHttpExchangeKeysRequest");
	    DebugLog.d(RtnKeyManager.TAG, "clientX len:", String.valueOf(pubKey.getQ()
		    .getX().toBigInteger().toByteArray().length),
		    " clientY len:", String.valueOf(pubKey.getQ().getY()
			    .toBigInteger().toByteArray().length));
	    byte[] clientXByte = EccCrypto.padTo66Bytes(pubKey.getQ().getX()
		    .toBigInteger().toByteArray());
	    byte[] clientYByte = EccCrypto.padTo66Bytes(pubKey.getQ().getY()
		    .toBigInteger().toByteArray());
	    String clientX = EccCrypto.toHex(clientXByte);

	    String clientY = EccCrypto.toHex(clientYByte);
	    RTNMessageHeader rtnHeader = RTNJniHelper.createRTNMessageHeader(
		    "", 0,true);
	    rtnHeader.dialerCounter = (int) UserPref
		    .getInstance(App.getContext()).getDialerCounterNumeric();
	    rtnHeader.meta = ApplicationPrefs.getInstance(App.getContext())
		    .getClientID();
	    rtnHeader.metaIsDialerID = true;
	    // The form body is json={...} with Meta, Sequence, X and Y; with counter 7 it contains
	    // "Sequence":7.
	    String urlMsgBody = String.format(
		    "\"Meta\":\"%s\", \"Sequence\":%s,\"X\":\"%s\", \"Y\":\"%s\"",
		    rtnHeader.meta, String.valueOf(rtnHeader.dialerCounter), clientX, clientY);
	    StringBuilder url = new StringBuilder();

	    url.append("json={").append(urlMsgBody).append("}");

	    String rtnKeyExchangeurl = ConfigManager.getInstance(
		    App.getContext()).getRtnEcdhKeyExchangeUrl();

	    // The load-balanced URL replaces the configured one only when both a next host name and a
	    // format are present.
	    String urlHost = RtnHelper.getInstance().getNextHostName();
	    String loadBalanceUrlFormat = ResourceConfig
		    .getRtnKeyExchangeLoadBalanceUrlFormat();
	    if (!StringUtils.isNullOrEmpty(urlHost)
		    && !StringUtils.isNullOrEmpty(loadBalanceUrlFormat)) {
		rtnKeyExchangeurl = String.format(Locale.US, loadBalanceUrlFormat, urlHost);
	    }

	    // Request ID 1 is what httpInterfaceCallback matches to treat the reply as a key-exchange
	    // response.
	    manager.httpClient.sendHttpRequest(rtnKeyExchangeurl, 1,
		    url.toString(), 1);

	} catch (Exception e) {
	    DebugLog.e(RtnKeyManager.TAG, e.getMessage());
	}
    }

}
