/*
 * Lists the actions that recordConnectionEvent can apply to an SSID's history.
 */
package com.ValvoZa.ZainPass.Wlan;

public enum ConnectionAction {

  NONE,
  PROMOTE,
  DEMOTE,
  SUSPEND,
  DISABLE
}
