/*
 * Provisioning stages, from none through download, certificate install and registration to
 * completion.
 */
package com.ValvoZa.ZainPass.Update;

public enum ProvisionStep
{
  NONE,  REQUEST_AUTHORIZED,  JOB_REQUEST_SUCESS,  DOWNLOADED_RESOURCES,  CERTIFICATE_INSTALL_PENDING,  ACCURIS_REGISTRATION,  PROVISION_COMPLETED;
  
  private ProvisionStep() {}
}
