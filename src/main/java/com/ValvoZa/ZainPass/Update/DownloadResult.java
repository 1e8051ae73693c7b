package com.ValvoZa.ZainPass.Update;

/**
 * The possible results of a download.
 */
public enum  DownloadResult
{
   /**
    * The order of constants matters for any code that uses ordinal().
    */
   DOWNLOAD_SUCCESSFUL      ,
   DOWNLOAD_FAILED          ,
   DOWNLOAD_INTERNAL_ERROR
}
