/*
 * An ArrayList of NetworkRecord with a last-read timestamp that NetworkListCache uses to expire
 * cached lists.
 */
package com.ValvoZa.ZainPass.config;

import java.util.ArrayList;

public final class NetworkRecordList extends ArrayList<NetworkRecord>
{
  /**
   * Zero until updateAccessTime is first called.
   */
  long lastAccessTime;

  public final long getLastAccessTime()
  {
    return lastAccessTime;
  }

  public final void updateAccessTime()
  {
    lastAccessTime = System.currentTimeMillis();
  }
}
