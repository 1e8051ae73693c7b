/*
 * Callback for status codes and attached data, such as an AuthResult.
 */
package com.ValvoZa.ZainPass.Wlan;

public interface StatusListener
{
  public abstract void onConnectionMgrStatusNotify(int status, Object data);
}
