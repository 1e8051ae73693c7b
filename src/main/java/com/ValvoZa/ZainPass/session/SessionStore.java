package com.ValvoZa.ZainPass.session;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent DS ("easywifi") session flags: whether this device's hotspot account is registered
 * and whether the first DS login has succeeded yet. Kept in the "ds_session" preferences, re-read
 * on every call so the DS service and the app see the same values.
 */
public final class SessionStore {
    private static final String PREFS = "ds_session";
    private static final String KEY_REGISTERED = "ds_registered";
    private static final String KEY_FIRST_CONNECTION = "ds_first_connection";

    private static SessionStore instance;
    private final Context context;

    private SessionStore(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized SessionStore getInstance(Context context) {
        if (instance == null) {
            instance = new SessionStore(context);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
    }

    public boolean isDsRegistered() {
        return prefs().getBoolean(KEY_REGISTERED, false);
    }

    public void setDsRegistered(boolean registered) {
        prefs().edit().putBoolean(KEY_REGISTERED, registered).commit();
    }

    /**
     * True until setFirstConnectionDone is called after the first successful DS login.
     */
    public boolean isDsFirstConnection() {
        return prefs().getBoolean(KEY_FIRST_CONNECTION, true);
    }

    public void setFirstConnectionDone() {
        prefs().edit().putBoolean(KEY_FIRST_CONNECTION, false).commit();
    }
}
