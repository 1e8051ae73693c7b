/*
 * States of the offline hotspot database download, which the download button reads and changes.
 */
package com.ValvoZa.ZainPass.Ui;

enum DownloadState
{
  START,
  PAUSE,
  RESUME,
  DONE,
  EXTRACT
}
