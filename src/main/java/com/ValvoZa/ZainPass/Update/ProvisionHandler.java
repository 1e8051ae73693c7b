package com.ValvoZa.ZainPass.Update;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler of the ProvisionManager. Message 2, posted five minutes after the manager
 * is created, starts the automatic update check.
 */
final class ProvisionHandler
  extends Handler
{
  final ProvisionManager manager;
  
  private ProvisionHandler(ProvisionManager manager)
  {
    super(Looper.getMainLooper());
    this.manager = manager;
  }
  
  /**
   * The byte argument is unused; it only selects this constructor.
   */
  ProvisionHandler(ProvisionManager manager, byte marker)
  {
    this(manager);
  }
  
  @Override
  public final void handleMessage(Message msg)
  {
    if (msg.what == 2) {
      this.manager.runAutoUpdate();
    }
  }
}
