package com.ValvoZa.ZainPass.Update;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.UserPref;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

/**
 * SIM registration with the operator service named in Custom/AccurisParams.xml. The client texts a
 * one-time code from the SIM to the service's SMS number (SmsCode), then asks the service host for
 * the Wi-Fi credentials bound to that SIM: GET &lt;host&gt;/register?code=&lt;code&gt; answers 404 until
 * the SMS has arrived, 401/403 when the SIM may not use the service, and 200 with
 * {"username":..,"password":..} once registered. The credentials are stored with the service
 * realm as domain, and the registration is remembered.
 */
final class AccurisRegistration
{
  private static final String TAG = "OM.AccurisRegistration";
  private static final String PREFS_NAME = "accuris";
  private static final String KEY_REGISTERED = "registered";
  private static final int POLL_COUNT = 10;
  private static final long POLL_INTERVAL_MS = 3000L;
  
  private AccurisRegistration() {}
  
  private static SharedPreferences prefs(Context context)
  {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }
  
  static boolean isRegistered()
  {
    return prefs(App.getContext()).getBoolean(KEY_REGISTERED, false);
  }
  
  /**
   * Runs the whole registration on the calling (background) thread and returns one of the
   * ACCURIS_* results.
   */
  static ProvisionResult register(Context context, ConfigManager config)
  {
    TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    if ((telephony == null) || (telephony.getSimState() != TelephonyManager.SIM_STATE_READY)) {
      return ProvisionResult.ACCURIS_NO_SIM_CARD_PRESENT;
    }
    String code = Long.toHexString(new SecureRandom().nextLong());
    try
    {
      SmsManager.getDefault().sendTextMessage(config.getSmsCode(), null, code, null, null);
    }
    catch (Exception e)
    {
      DebugLog.e(TAG, "SMS send failed: " + e.getMessage());
      return ProvisionResult.ACCURIS_SMS_SEND_ERROR;
    }
    String host = StringUtils.null2Empty(config.getHost());
    String url = (host.startsWith("http") ? host : "https://" + host) + "/register?code=" + URLEncoder.encode(code);
    for (int i = 0; i < POLL_COUNT; i++)
    {
      HttpURLConnection connection = null;
      try
      {
        Thread.sleep(POLL_INTERVAL_MS);
        connection = (HttpURLConnection)new URL(url).openConnection();
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        if (!StringUtils.isNullOrEmpty(config.getUserAgent())) {
          connection.setRequestProperty("User-Agent", config.getUserAgent());
        }
        int status = connection.getResponseCode();
        DebugLog.i(TAG, "registration status: " + status);
        if (status == 200)
        {
          JSONObject credentials = new JSONObject(readBody(connection.getInputStream()));
          UserPref userPref = UserPref.getInstance(context);
          userPref.setCredentials(userPref.getPrefix(), credentials.getString("username"), config.getRealm(), true);
          userPref.setPassword(credentials.getString("password"));
          prefs(context).edit().putBoolean(KEY_REGISTERED, true).commit();
          return ProvisionResult.ACCURIS_REGISTRATION_SUCCESSFUL;
        }
        if ((status == 401) || (status == 403)) {
          return ProvisionResult.ACCURIS_AUTHORIZATION_FAILED;
        }
        if (status != 404) {
          return ProvisionResult.ACCURIS_REGISTRATION_ERROR;
        }
      }
      catch (IOException e)
      {
        DebugLog.e(TAG, "registration request failed: " + e.getMessage());
        return ProvisionResult.ACCURIS_CONNECTION_ERROR;
      }
      catch (Exception e)
      {
        DebugLog.e(TAG, "registration failed: " + e.getMessage());
        return ProvisionResult.ACCURIS_REGISTRATION_ERROR;
      }
      finally
      {
        if (connection != null) {
          connection.disconnect();
        }
      }
    }
    return ProvisionResult.ACCURIS_REGISTRATION_ERROR;
  }
  
  private static String readBody(InputStream in)
    throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    int len;
    while ((len = in.read(buffer)) > 0) {
      out.write(buffer, 0, len);
    }
    in.close();
    return out.toString("UTF-8");
  }
}
