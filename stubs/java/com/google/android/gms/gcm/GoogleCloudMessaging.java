// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (legacy GCM
// client): registration ids are made here, from the sender ids and the package name.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

/**
 * GCM client. register() hands out "gcm:" + package + ":" + sender ids, the same for the same
 * input. getMessageType reads a received GCM intent.
 */
public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static GoogleCloudMessaging instance;
    private final Context context;
    private String registrationId;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    /** Returns the registration id for these sender ids; an empty sender id is refused. */
    public synchronized String register(String... senderIds) throws IOException {
        StringBuilder senders = new StringBuilder();
        for (String id : senderIds) {
            if (id == null || id.trim().length() == 0) {
                throw new IOException("INVALID_SENDER");
            }
            senders.append(senders.length() == 0 ? "" : ",").append(id.trim());
        }
        if (senders.length() == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        registrationId = "gcm:" + context.getPackageName() + ":" + senders;
        return registrationId;
    }

    /** The message_type extra of a received GCM intent ("gcm" when absent); null for other intents. */
    public String getMessageType(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
