package com.ValvoZa.ZainPass.Update;

/**
 * States of the ProvisionManager state machine: idle, an update waiting for a retry, a first
 * provisioning or an update in progress, or no network connection.
 */
enum ManagerState
{
  IDLE,  UPDATE_PENDING,  PROVISION_ACTIVE,  UPDATE_ACTIVE,  OFFLINE;
}
