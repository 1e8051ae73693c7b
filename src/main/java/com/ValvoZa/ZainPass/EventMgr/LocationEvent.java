/*
 * Event carrying latitude, longitude and provider as strings, stored exactly as passed to the
 * constructor and returned unchanged by the getters.
 */
package com.ValvoZa.ZainPass.EventMgr;

public class LocationEvent extends Event {
   private String latitude;
   private String longitude;
   private String provider;

   public LocationEvent(String latitude, String longitude, String provider) {
      this.latitude = latitude;
      this.longitude = longitude;
      this.provider = provider;
   }

   @Override
   final void deliverTo(Listener listener) {
      ((EventListener)listener).onEvent(this);
   }

   public String getLat() {
      return this.latitude;
   }

   public String getLong() {
      return this.longitude;
   }

   public String getProvider() {
      return this.provider;
   }
}
