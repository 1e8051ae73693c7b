/*
 * Stores one log-off URL per ssid in the default SharedPreferences. The preferences handle is
 * static and shared by all instances, so load(context) must run before add, getLogOffUrl or
 * toString.
 */
package com.ValvoZa.ZainPass.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

public final class LogOffUrlStore
{
  private static SharedPreferences preferences = null;
  
  public final void add(String ssid, String url)
  {
    android.content.SharedPreferences.Editor editor = preferences.edit();
    // For example, ssid "Cafe" uses the key "Cafe.logoff"; commit writes synchronously.
    editor.putString(ssid + ".logoff", url);
    editor.commit();
  }

  public final String getLogOffUrl(String ssid)
  {
    // Returns "" when no URL was stored for that ssid.
    return preferences.getString(ssid + ".logoff", "");
  }
  
 
  public final void load(Context context)
  {
    preferences = PreferenceManager.getDefaultSharedPreferences(context);
  }
  
  @Override
  public final String toString()
  {
    // Dumps every entry in the default preferences, not only the log-off keys.
    Map key_bssid_logofurl = preferences.getAll();
    return key_bssid_logofurl.toString();
  }
}
