/*
 * Base class whose deliverTo hands the event to one listener's onEvent.
 */
package com.ValvoZa.ZainPass.EventMgr;

public abstract class Event {
   abstract void deliverTo(Listener listener);
}
