/*
 * Holds three lookup tables that turn an enum constant's ordinal into a small case number, so code
 * can switch on these enums by int. One table covers the imported AuthResult enum, one AuthState
 * and one ConnectionState. The static block fills them once when the class loads, and each table
 * is sized by its enum's values() length at run time.
 */
package com.ValvoZa.ZainPass.Wlan;

import com.evtavia.rtn.AuthResult;

final class EnumSwitchMaps
{
  /**
   * This table is sized before the static block runs, so an AuthResult constant not listed below
   * maps to 0.
   */
  static final int[] $SwitchMap$com$messaging$rtn$AuthResponseCode = new int[AuthResult.values().length];
  static final int[] $SwitchMap$com$ValvoZa$ZainPass$Wlan$AuthState;
  static final int[] $SwitchMap$com$ValvoZa$ZainPass$Wlan$ConnectionState;

  static
  {
    // Each assignment sits in its own try. A constant missing from the enum at run time throws
    // NoSuchFieldError, which skips just that entry and leaves it 0 instead of failing class
    // loading.
    try
    {
      $SwitchMap$com$messaging$rtn$AuthResponseCode[AuthResult.AUTH_SUCCESS.ordinal()] = 1;
    }
    catch (NoSuchFieldError ignored) {}
    try
    {
      $SwitchMap$com$messaging$rtn$AuthResponseCode[AuthResult.AUTH_REJECTED.ordinal()] = 2;
    }
    catch (NoSuchFieldError ignored) {}
    try
    {
      $SwitchMap$com$messaging$rtn$AuthResponseCode[AuthResult.AUTH_RS_INACCESSIBLE.ordinal()] = 3;
    }
    catch (NoSuchFieldError ignored) {}
    try
    {
      $SwitchMap$com$messaging$rtn$AuthResponseCode[AuthResult.AUTH_CUSTOMER_AAA_ERROR.ordinal()] = 4;
    }
    catch (NoSuchFieldError ignored) {}
    try
    {
      $SwitchMap$com$messaging$rtn$AuthResponseCode[AuthResult.AUTH_INVALID_JSON_OR_BAD_KEY.ordinal()] = 5;
    }
    catch (NoSuchFieldError ignored) {}
    try
    {
      $SwitchMap$com$messaging$rtn$AuthResponseCode[AuthResult.UNKNOWN.ordinal()] = 6;
    }
    catch (NoSuchFieldError ignored) {}
    // UNAUTHENTICATED_ASSOCIATED, LOGGING_OUT and CAPTCHA_PENDING are not listed, so they map to
    // 0; for example, table[LOGGING_OUT.ordinal()] is 0.
    $SwitchMap$com$ValvoZa$ZainPass$Wlan$AuthState = new int[AuthState.values().length];
    try
    {
      $SwitchMap$com$ValvoZa$ZainPass$Wlan$AuthState[AuthState.AUTHENTICATED.ordinal()] = 1;
    }
    catch (NoSuchFieldError ignored) {}
    try
    {
      $SwitchMap$com$ValvoZa$ZainPass$Wlan$AuthState[AuthState.UNAUTHENTICATED.ordinal()] = 2;
    }
    catch (NoSuchFieldError ignored) {}
    try
    {
      $SwitchMap$com$ValvoZa$ZainPass$Wlan$AuthState[AuthState.UNKNOWN.ordinal()] = 3;
    }
    catch (NoSuchFieldError ignored) {}
    try
    {
      $SwitchMap$com$ValvoZa$ZainPass$Wlan$AuthState[AuthState.LOGGING_IN.ordinal()] = 4;
    }
    catch (NoSuchFieldError ignored) {}
    // IDLE is the only ConnectionState left out, so it maps to 0.
    $SwitchMap$com$ValvoZa$ZainPass$Wlan$ConnectionState = new int[ConnectionState.values().length];
    try
    {
      $SwitchMap$com$ValvoZa$ZainPass$Wlan$ConnectionState[ConnectionState.DISCONNECTING.ordinal()] = 1;
    }
    catch (NoSuchFieldError ignored) {}
    try
    {
      $SwitchMap$com$ValvoZa$ZainPass$Wlan$ConnectionState[ConnectionState.ONLINE.ordinal()] = 2;
    }
    catch (NoSuchFieldError ignored) {}
    try
    {
      $SwitchMap$com$ValvoZa$ZainPass$Wlan$ConnectionState[ConnectionState.CONNECTING.ordinal()] = 3;
    }
    catch (NoSuchFieldError ignored) {}
    try
    {
      $SwitchMap$com$ValvoZa$ZainPass$Wlan$ConnectionState[ConnectionState.CONNECTED.ordinal()] = 4;
    }
    catch (NoSuchFieldError ignored) {}
    try
    {
      $SwitchMap$com$ValvoZa$ZainPass$Wlan$ConnectionState[ConnectionState.DISCONNECTED.ordinal()] = 5;
    }
    catch (NoSuchFieldError ignored) {}
    try
    {
      $SwitchMap$com$ValvoZa$ZainPass$Wlan$ConnectionState[ConnectionState.PRECONNECT.ordinal()] = 6;
    }
    catch (NoSuchFieldError ignored) {}
  }
}
