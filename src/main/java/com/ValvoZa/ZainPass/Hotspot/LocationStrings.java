/*
 * Holds latitude and longitude as text; both are null when the location service wasn't connected.
 */
package com.ValvoZa.ZainPass.Hotspot;

public final class LocationStrings {
  public String lat;
  
  public String lng;
  
  public LocationStrings(String lat, String lng) {
    this.lat = lat;
    this.lng = lng;
  }
  
  public final String getLat() {
    return this.lat;
  }
  
  public final String getLng() {
    return this.lng;
  }
}
