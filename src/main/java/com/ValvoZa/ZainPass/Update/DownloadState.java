/*
 * Lifecycle values for a download: none, processing, succeeded or failed.
 */
package com.ValvoZa.ZainPass.Update;

public enum DownloadState
{
  NONE,  PROCESSING,  SUCEEDED,  FAILED;
  
  private DownloadState() {}
}
