/*
 * Collects diagnostic traces as a list of name and JSON-object pairs, and serializes them into one
 * compressed, Base64-encoded blob. addAmIonTrace pushes a new pair to the front of the list.
 * addAuthTrace appends to an array inside an existing Auth trace, so that trace and its array must
 * already be present. findTrace picks the matching pair nearest the end of the list, while
 * toString keeps the matching pair nearest the front.
 */
package com.ValvoZa.ZainPass.sqm;

import android.util.Base64;
import android.util.Pair;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.ZipUtil;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

final public class DiagnosticTrace {
    private final String linkKey = "Link";
    private final String ssidKey = "SSID";
    private final String sigKey = "Sig";
    private final String secKey = "Sec";
    private final String apMacKey = "apmac";
    private final String ipKey = "IP";
    private final String nicKey = "NIC";
    private final String dnsKey = "DNS";
    private final String dhcpKey = "DHCP";
    private final String gatewayKey = "GW";
    private final String amIonKey = "AmION";
    private final String urlKey = "URL";
    private final String respKey = "Resp";
    private final String userAgentKey = "UA";
    private final String statKey = "Stat";
    private final String proxyKey = "Proxy";
    private final String authKey = "Auth";
    private final String pKey = "P";
    private final String directionKey = "Dir";
    private final String disconnectKey = "Dis";
    private final String ackKey = "A";
    private final String loginKey = "Login";
    private final String loginPollKey = "LoginPoll";
    private final String postAuthAmIonKey = "PostAuthAmION";
    final String tag = getClass().getSimpleName();
    LinkedList traces = new LinkedList();

    DiagnosticTrace() {
    }

    // Returns the last trace stored under the given name, or null
    final JSONObject findTrace(String traceName) {
        JSONObject jsobj = null;
        Iterator iter = this.traces.iterator();
        while (iter.hasNext()) {
            Pair kvp = (Pair) iter.next();
            // The scan never stops early, so a later match overwrites an earlier one; because
            // addAmIonTrace uses addFirst, the last match found is the earliest one added.
            jsobj = traceName.compareTo((String) kvp.first) == 0 ? (JSONObject) kvp.second : jsobj;
        }
        return jsobj;
    }

    final void clearTraces() {
        DebugLog.info("SQMDiag", "Diagnostic traces cleared.");
        this.traces.clear();
    }

    /**
     * Does nothing when there is no Auth trace. Otherwise it wraps url and result in an object
     * under the A key and appends it to the array stored under key. If that array is missing,
     * getJSONArray throws JSONException, which is only logged.
     */
    final void addAuthTrace(String key, String url, String result) {
        JSONObject auth = findTrace(this.authKey);
        if (auth != null) {
            try {
                JSONObject kvp = new JSONObject();
                kvp.put(this.urlKey, url);
                kvp.put(this.respKey, result);
                JSONObject triplet = new JSONObject();
                triplet.put(this.ackKey, kvp);
                auth.getJSONArray(key).put(triplet);
            } catch (JSONException e) {
                DebugLog.error(this.tag, e.getMessage());
            }
        }
    }

    final void addAmIonTrace(boolean preAuth, String url, String userAgent, String result, int statusCode, boolean proxyUsed) {
        // preAuth selects the AmION name, otherwise PostAuthAmION, so pre- and post-auth traces
        // are kept under separate names.
        String amIonTraceName = preAuth ? this.amIonKey : this.postAuthAmIonKey;
        JSONObject aminKeys = new JSONObject();
        // The pair is queued before its fields are filled; the list holds the same object, so the
        // later puts still show up in it.
        this.traces.addFirst(new Pair(amIonTraceName, aminKeys));
        try {
            aminKeys.put(this.urlKey, url);
            aminKeys.put(this.userAgentKey, userAgent);
            aminKeys.put(this.respKey, result);
            aminKeys.put(this.statKey, statusCode);
            aminKeys.put(this.proxyKey, proxyUsed);
        } catch (JSONException e) {
            DebugLog.error(this.tag, e.getMessage());
        }
    }

    public final boolean hasError() {
        JSONObject error = findTrace("Error");
        return error != null;
    }

    @Override
    public final String toString() {
        String result = "";
        if (hasError()) {
            DebugLog.info("SQMDiag", "has error");
        }
        try {
            JSONObject event = new JSONObject();
            JSONObject traceEntries = new JSONObject();
            event.put("Trace", traceEntries);
            Iterator iter = this.traces.iterator();
            while (iter.hasNext()) {
                Pair kvp = (Pair) iter.next();
                // isNull is true for a name not yet added, so for each name only the first pair
                // counted from the front is kept.
                if (traceEntries.isNull((String) kvp.first)) {
                    traceEntries.put((String) kvp.first, kvp.second);
                }
            }
            result = event.toString();
            // Flag 2 is Base64.NO_WRAP, so the encoded blob has no line breaks.
            String base64result = Base64.encodeToString(ZipUtil.compress(result), 2);
            // A blob of 4000 characters or more is dropped entirely rather than truncated, and an
            // empty string is returned.
            if (base64result.length() >= 4000) {
                base64result = "";
                DebugLog.info(this.tag, "Discarding Diagnostis stack as the length of blob is greater than 4000 bytes.");
            }
            return base64result;
        } catch (JSONException e) {
            DebugLog.error(this.tag, e.getMessage());
            // result is set only after the JSON is built, so a failure while building returns an
            // empty string.
            return result;
        }
    }
}
