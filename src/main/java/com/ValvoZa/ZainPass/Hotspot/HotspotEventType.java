/*
 * Event codes carried as Message.what values via ordinal(), so adding or reordering constants
 * changes the numbers that every sender and handler compares.
 */
package com.ValvoZa.ZainPass.Hotspot;

public enum HotspotEventType {
  HOTSPOT_RESULT,
  OFFLINE_HOTSPOT_RESULT,
  GP_BASIC_RESULT,
  GP_DETAIL_RESULT,
  GEOCODING_RESULT,
  DOWNLOAD_RESULT,
  GOOGLE_API_KEY_RESULT,
  LOCATION_CHANGED,
  HTTP_CALLBACK,
  HTTP_FAILED,
  NETWORK_ERROR_TYPE,
  NO_RECORD_ERROR_TYPE,
  IMAGEDOWNLOAD_TIMEOUT,
  BACKKEY_PRESSED,
  ERROR_DIALOG_OK,
  SKIP_PRESSED,
  OFFLINE_CITY_RESULT,
  OFFLINE_EXTRACT_POLL,
  DELETE_OK,
  FILE_MODIFIED
}
