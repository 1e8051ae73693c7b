package com.ValvoZa.ZainPass.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.HexCodec;
import com.ValvoZa.ZainPass.Util.SharedKeyCrypto;

/**
 * Stores the password encrypted in the application preferences.
 */
public final class PasswordPrefs
{
    private static PasswordPrefs instance;
    private static Context appContext;
    private SharedPreferences prefs;

    private PasswordPrefs()
    {
        // Requires getInstance to have set a non-null context first.
        prefs = appContext.getSharedPreferences("user_option_pref", Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored key, creating and saving one on first use; null only if SHA-256 is
     * unavailable, in which case nothing is saved and a later call tries again.
     */
    private byte[] getUserOption()
    {
        String lastKey = null;
        byte[] d = null;

        lastKey = prefs.getString("last_user_option", null);
        if (lastKey == null)
        {
            // Create a new random key from a UUID digest.
            String uniqueKey = UUID.randomUUID().toString().toLowerCase(Locale.ENGLISH);
            // A 32-byte digest, stored as 64 hex characters.
            byte[] digest = sha256(uniqueKey);
            if (digest != null)
            {
                // Store the encoded binary value.
                lastKey = HexCodec.encode(digest);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("last_user_option", lastKey);
                edit.commit();
            }
        }

        if (lastKey != null)
            d = HexCodec.decode(lastKey);

        return d;
    }

    /**
     * Compute the SHA-256 digest for a generic string.
     * 
     * @param data String instance.
     * @return A byte array instance with the computed digest.
     */
    private static byte[] sha256(String data)
    {
        byte[] digest = null;
        try
        {
            MessageDigest algorithm = MessageDigest.getInstance("SHA-256");
            algorithm.reset();
            // Uses the platform default charset; the hex UUID text is ASCII, so the bytes are the
            // same under common charsets.
            digest = algorithm.digest(data.getBytes());
        }
        catch (NoSuchAlgorithmException nsae)
        {
            DebugLog.error("PasswordPref", "getSHA256Digest: ", nsae.getMessage());
        }

        return digest;
    }

    /**
     * Acquire the global PasswordPrefs instance to access the preference data.
     * 
     * @param context Context.
     * @return A reference to the global PasswordPrefs singleton.
     */
    public static synchronized PasswordPrefs getInstance(Context context)
    {
        // The context is replaced on every call, but only the first non-null one builds the
        // instance; a null context before that returns null.
        appContext = context;
        if ( (appContext != null) && (instance == null) )
            instance = new PasswordPrefs();

        return instance;
    }

    /**
     * Acquire the last password. 
     * 
     * @return Password stored with the application preferences.
     */
    public final String getPassword()
    {
        String password = null;

        // Retrieve the password from the application settings.
        password = prefs.getString("counterValue", null);
        // Retrieve the user option key used to protect the password.
        byte[] user_option = getUserOption();
        if ( (password != null) && (user_option != null) )
        {
            // Decrypt the password using the user option.
            SharedKeyCrypto sec = new SharedKeyCrypto(user_option);
            // Without a usable key the stored value is returned as it was read, still encrypted.
            if (sec.getSecretKey() != null)
            {
                password = sec.decrypt(password);
                if (password == null)
                	password = "";
            }
        }

        return password;
    }

    /**
     * Store the last password.
     * 
     * @param password String instance with the new password.
     */
    public final void setPassword(String password)
    {
        String cipher_counterValue = null;

        // Retrieve the user option key used to protect the password.
        byte[] user_option = getUserOption();
        SharedKeyCrypto sec = new SharedKeyCrypto(user_option);
        if (sec.getSecretKey() != null)
            cipher_counterValue = sec.encrypt(password);

        SharedPreferences.Editor edit = prefs.edit();
        // If encryption fails nothing is written, so the previous stored password remains.
        if (cipher_counterValue != null)
        {
            edit.putString("counterValue", cipher_counterValue);
            edit.commit();
        }
    }
}
