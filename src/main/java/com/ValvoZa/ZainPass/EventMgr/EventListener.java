/*
 * Listener keyed by the name of the event class given to its constructor.
 */
package com.ValvoZa.ZainPass.EventMgr;

abstract public class EventListener<T extends Event> extends Listener
{
    public EventListener (Class evt)
    {
        this.listenerKey = evt.getName();
    }
    abstract public void onEvent(T e);
}
