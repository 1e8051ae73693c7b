/*
 * Callback that receives each parsed event, its action type, and that action's extra values.
 */
package com.ValvoZa.ZainPass.config;

import android.os.Bundle;

import com.ValvoZa.ZainPass.event.ActionType;
import com.ValvoZa.ZainPass.event.EventType;

public interface CustomEventListener
{
  void add(EventType event, ActionType action, Bundle extras);
}
