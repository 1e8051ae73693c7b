/*
 * Owns the listeners that the actions manager attaches to the EventManager singleton.
 * initListeners rebuilds that set: either a single first-launch listener, or seven listeners that
 * each turn one incoming event class into an EventType dispatch. handleFirstLaunchEvent is the
 * callback the first-launch listener uses.
 */
package com.ValvoZa.ZainPass.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.ValvoZa.ZainPass.EventMgr.AlarmEvent;
import com.ValvoZa.ZainPass.EventMgr.ErrorEvent;
import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.EventMgr.Listener;
import com.ValvoZa.ZainPass.EventMgr.NetworkChangeEvent;
import com.ValvoZa.ZainPass.EventMgr.NetworkConnectedEvent;
import com.ValvoZa.ZainPass.EventMgr.NetworkDisconnectedEvent;
import com.ValvoZa.ZainPass.EventMgr.SessionEvent;
import com.ValvoZa.ZainPass.EventMgr.StatusEvent;
import com.ValvoZa.ZainPass.EventMgr.TimerEvent;
import com.ValvoZa.ZainPass.Util.DebugLog;

final class ActionState {

    /**
     * Holds every listener this object has attached, so initListeners can detach them all before
     * attaching a new set.
     */
    List listeners = new ArrayList();

    private void addListener(Listener listener)
    {
        if (listener != null) {
            listeners.add(listener);
            EventManager.getInstance().attachListener(listener);
        }
    }

    final void initListeners(boolean firstLaunchOnly)
    {
        // Detaches every previously attached listener before clearing the list; without this, a
        // second initListeners call would leave the old listeners attached alongside the new ones.
        for (Iterator iterator = listeners.iterator(); iterator.hasNext(); EventManager.getInstance().detachListener((Listener) iterator.next()))
            ;
        listeners.clear();
        // For example, initListeners(true) after initListeners(false) leaves only the
        // FirstLaunchListener, registered for ErrorEvent, attached.
        if (firstLaunchOnly) {
            addListener(new FirstLaunchListener(this, ErrorEvent.class));
            DebugLog.verbose("OM.EventActionsMgr.EventListeners", "Initializing only first launch event listener...");
            return;
        } else {
            DebugLog.verbose("OM.EventActionsMgr.EventListeners", "Initializing all listeners for event actions manager...");
            addListener(new ConnectedListener(this, NetworkConnectedEvent.class));
            addListener(new DisconnectedListener(this, SessionEvent.class));
            addListener(new AppStartupListener(this, AlarmEvent.class));
            addListener(new SessionLimitListener(this, NetworkChangeEvent.class));
            addListener(new AccountChangedListener(this, StatusEvent.class));
            addListener(new ConnectionFailureListener(this, NetworkDisconnectedEvent.class));
            addListener(new ActivationListener(this, TimerEvent.class));
            return;
        }
    }

    protected final void handleFirstLaunchEvent()
    {
        EventActionMgr.getInstance().triggerFirstLaunch();
    }
}
