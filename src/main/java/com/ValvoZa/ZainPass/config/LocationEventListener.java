/*
 * Copies each location event's latitude and longitude into the owning NetworkListCache, whose
 * getBLAnalytics reports them. NetworkListCache creates this listener with LocationEvent.class and
 * attaches it to the EventManager.
 */
package com.ValvoZa.ZainPass.config;

import com.ValvoZa.ZainPass.EventMgr.Event;
import com.ValvoZa.ZainPass.EventMgr.EventListener;
import com.ValvoZa.ZainPass.EventMgr.LocationEvent;

final class LocationEventListener extends EventListener
{

  final NetworkListCache cache;

  LocationEventListener(NetworkListCache networklistcache, Class eventClass)
  {
    super(eventClass);
    cache = networklistcache;
  }

  public final void onEvent(LocationEvent locationevent)
  {
    cache.latitude = locationevent.getLat();
    cache.longitude = locationevent.getLong();
  }

  /**
   * Relies on every delivered event being a LocationEvent, since any other type would fail the
   * cast.
   */
  @Override
  public final void onEvent(Event event)
  {
    onEvent((LocationEvent)event);
  }
}
