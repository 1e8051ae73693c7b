/*
 * Enumerates three modes: DIR_AC_ENABLED, DIR_AC_DISABLED and DIR_NO_AUTOCONNECT.
 */
package com.ValvoZa.ZainPass.config;

public enum DirAutoConnectMode
{
  DIR_AC_ENABLED,
  DIR_AC_DISABLED,
  DIR_NO_AUTOCONNECT
}
