/*
 * Where a NetworkRecord came from; placeholders built by NetworkListCache use UNKNOWN.
 */
package com.ValvoZa.ZainPass.config;

public enum NetworkSource
{
  UNKNOWN,
  DIRECTORY,
  WIFIENTRY
}
