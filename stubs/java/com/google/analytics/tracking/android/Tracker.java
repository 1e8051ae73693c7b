// Stand-in for Google Analytics v2's com.google.analytics.tracking.android.Tracker. Hits are kept
// in memory (no server); none is kept while GoogleAnalytics.setAppOptOut(true) holds.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends screen views, events and exceptions. Each hit is a map: "hitType" (appview, event,
 * exception), "screen", and per type "category", "action", "label", "value" or "description",
 * "fatal"; custom dimensions set before go with the next hit as "cd" + index.
 */
public class Tracker {
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private final Map<String, String> customDimensions = new HashMap<String, String>();
    private String appScreen;

    Tracker() {
    }

    public synchronized void setCustomDimension(int index, String value) {
        customDimensions.put("cd" + index, value);
    }

    /** Sends a view of the current screen. */
    public void sendView() {
        send("appview", new HashMap<String, String>());
    }

    public void sendView(String appScreen) {
        synchronized (this) {
            this.appScreen = appScreen;
        }
        sendView();
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("category", category);
        hit.put("action", action);
        hit.put("label", label);
        hit.put("value", value == null ? null : String.valueOf(value));
        send("event", hit);
    }

    public void sendException(String description, boolean fatal) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("description", description);
        hit.put("fatal", String.valueOf(fatal));
        send("exception", hit);
    }

    /** The hits kept so far, oldest first (stand-in accessor). */
    public synchronized List<Map<String, String>> getHits() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(hits));
    }

    private synchronized void send(String hitType, Map<String, String> hit) {
        if (GoogleAnalytics.appOptOut) {
            customDimensions.clear();
            return;
        }
        hit.put("hitType", hitType);
        hit.put("screen", appScreen);
        hit.putAll(customDimensions);
        customDimensions.clear();
        hits.add(Collections.unmodifiableMap(hit));
    }
}
