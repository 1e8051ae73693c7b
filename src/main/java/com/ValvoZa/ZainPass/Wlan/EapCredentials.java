/*
 * Supplies the username, password and identity parts used to build an EAP identity.
 */
package com.ValvoZa.ZainPass.Wlan;

public interface EapCredentials {

  public String getCustomerPrefix();

  public String getDomain();

  public String getPassword();

  public String getProviderPrefix();

  public String getUsername();
}
