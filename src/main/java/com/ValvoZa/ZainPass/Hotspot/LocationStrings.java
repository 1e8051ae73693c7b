package com.ValvoZa.ZainPass.Hotspot;

/**
 * A latitude and longitude kept as text; both are null when no location is available.
 */
public final class LocationStrings {
  public String lat;
  
  public String lng;
  
  public LocationStrings(String paramString1, String paramString2) {
    this.lat = paramString1;
    this.lng = paramString2;
  }
  
  public final String getLat() {
    return this.lat;
  }
  
  public final String getLng() {
    return this.lng;
  }
}
