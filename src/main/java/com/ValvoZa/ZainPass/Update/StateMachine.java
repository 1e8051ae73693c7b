package com.ValvoZa.ZainPass.Update;

import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 * Holds the ProvisionManager state and follows connectivity: losing the network moves an idle or
 * pending manager to OFFLINE, and coming back online leaves OFFLINE for UPDATE_PENDING when an
 * update is waiting for a retry, else for IDLE. Running operations keep their state; their own
 * results end them.
 */
final class StateMachine
{
  final ProvisionManager manager;
  ManagerState state = ManagerState.IDLE;
  boolean retryOnFailure;
  
  StateMachine(ProvisionManager manager)
  {
    this.manager = manager;
  }
  
  final synchronized void setState(ManagerState newState)
  {
    if (this.state != newState) {
      DebugLog.i("OM.ProvisionManager", "state: " + this.state + " -> " + newState);
    }
    this.state = newState;
  }
  
  final synchronized void onConnectivityStateChange(boolean online)
  {
    if (online)
    {
      if (this.state == ManagerState.OFFLINE) {
        setState(this.retryOnFailure ? ManagerState.UPDATE_PENDING : ManagerState.IDLE);
      }
    }
    else if ((this.state == ManagerState.IDLE) || (this.state == ManagerState.UPDATE_PENDING)) {
      setState(ManagerState.OFFLINE);
    }
  }
}
