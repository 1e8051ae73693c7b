/*
 * Singleton that loads event-action configuration from up to three owner stores, resolves name
 * clashes between them once at load time, and queues the actions for an event on a shared runner.
 * Each store's file is looked up in an ordered list of directories, and the first one found is
 * kept. buildActionTable then ranks the stores Customer, Partner, iPass and removes masked actions
 * from lower stores, so later lookups only concatenate what each store has left. At run time, the
 * actions for an event are collected, queued under the queue lock, and a drain task is handed to
 * the runner's executor.
 */
package com.ValvoZa.ZainPass.event;

import android.content.Context;

import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Wlan.WifiNetwork;
import com.ValvoZa.ZainPass.config.ConfigManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class EventActionMgr {

    private ActionRunner runner = null;
    /**
     * Loaded stores in load order: iPass, then Partner, then Customer, each present only if its
     * file was found.
     */
    List stores = null;
    /**
     * Replaced by FirstLaunchAction once the first-launch actions finish without an abort.
     */
    ActionState state = new ActionState();
    /**
     * Held weakly so this singleton does not keep the pending pre-connect network alive.
     */
    private WeakReference networkRef;
    /**
     * volatile lets getInstance's unlocked null check see an instance that init has fully built.
     */
    private static volatile EventActionMgr instance = null;
    
    private EventActionMgr() {
        runner = new ActionRunner();
        stores = new ArrayList();
        // App.isFirstLaunch sets up the listeners; FirstLaunchAction later sets them up again with
        // false.
        state.initListeners(App.isFirstLaunch());
    }
    
    /**
     * Matches by owner identity and returns null when that owner's file was not loaded.
     */
    private ActionStore findStore(StoreOwner owner) {
    	final Iterator iterator = stores.iterator();
    	while(iterator.hasNext()) {
    		ActionStore store = (ActionStore)iterator.next();
    		if( store.owner == owner ) {
    			return store;
    		}
    	}
    	return null;
    }
    
    /**
     * Walks the stores from highest priority down and records each unmasked action by name; a
     * later action with the same name is removed from its own store when masked. ANY is masked by
     * any earlier action of that name, PARTNER only when the earlier one belongs to the Partner
     * store, and PRIVATE never. Example: Customer has ANY "x" and iPass has ANY "x", so iPass's
     * "x" is removed. Duplicate names inside one store are masked the same way.
     */
    private static void resolveActions(List stores, EventType eventType) {
    	
    	// Maps a name to the last unmasked action seen; PRIVATE actions are recorded too, so they
    	// can mask later ones.
    	Map scopeMap = new HashMap();
    	Iterator storesIter = stores.iterator();
    	
    	while(storesIter.hasNext()) {
    		ActionStore store = (ActionStore)storesIter.next();
    		ArrayList actions = store.getActions(eventType);
    		if( actions == null ) {
    			// Skips a store without the event; lower-priority stores after it are still
    			// checked for masking.
    			continue;
    		}
    		// Iterates over a copy because masked actions are removed from the live list inside
    		// this loop.
    		ArrayList actionsCopy = new ArrayList(actions);
    		Iterator actionsIter = actionsCopy.iterator();
    		while( actionsIter.hasNext() ) {
    			BaseAction action = (BaseAction)actionsIter.next();
    			boolean actionMasked = false;
    			switch( action.getScope() ) {
    			case ANY:
    				actionMasked = scopeMap.containsKey(action.getName());
    				break;
    			case PRIVATE:
    				break;
    			case PARTNER:
    				if( scopeMap.containsKey(action.getName()) ) {
    					// When the earlier action is not Partner-owned, this one stays and
    					// replaces it in the map.
    					actionMasked = ((BaseAction)scopeMap.get(action.getName())).getStore() == StoreOwner.Partner;
    				}
    				break;
    			default:
    				break;
    			}
    			if( actionMasked ) {
    				if( store.actionsByEvent.containsKey(eventType) ) {
    					((ArrayList)store.actionsByEvent.get(eventType)).remove(action);
    				}
    			}
    			else {
    				scopeMap.put(action.getName(), action);
    			}
    		}
    	}
    }
    
    /**
     * For each candidate, tries the paths in order and registers the store after the first
     * successful load; a candidate found in no path is dropped.
     */
    private void loadStores(List paths, List candidates) {
    	
    	Iterator candidatesIterator = candidates.iterator();
	    while( candidatesIterator.hasNext() ){
	    	ActionStore store = (ActionStore)candidatesIterator.next();
            
	    	Iterator pathsIterator = paths.iterator();
	    	while( pathsIterator.hasNext() ) {
	    		String path = (String)pathsIterator.next();
	    		if( store.loadFile(path) ) {
	    			stores.add(store);
	    			break;
	    		}
	    	}
        }
    }
    
    /**
     * Concatenates each store's list in load order (iPass, Partner, Customer) into a new list, so
     * callers can append to it without touching the stores.
     */
    private List collectActions(EventType eventType) {
    	
    	List result = new LinkedList();
		Iterator storesIter = stores.iterator();
		while(storesIter.hasNext()) {
			ActionStore store = (ActionStore)storesIter.next();
			if (store != null) {
				final List actions = store.getActions(eventType);
				if(actions != null && !actions.isEmpty()) {
					result.addAll(actions);
				}
			}
		}	
		return result;
    }
    
    /**
     * Skips null entries and enqueues the whole batch under the queue lock, so no other caller
     * that locks the queue can interleave with it. One drain task is submitted per call, even for
     * an empty batch.
     */
    private void runActions(List actions) {
    	ActionRunner runner = this.runner;
    	synchronized( runner.queue ) {
    		Iterator actionsIter = actions.iterator();
    		while( actionsIter.hasNext() ) {
    			Action action = (Action)actionsIter.next();
    			if( action != null ) {
    				runner.queue.add(action);
    			}
    		}
    	}
    	runner.executor.execute(new ActionDrainTask(runner));
    }
    
    /**
     * Global and partner files are looked up in the profile directory first, then in the
     * app-private omconfig directory. The customer file is looked up in profile/Custom first, then
     * in the profile directory. Masking is resolved straight after loading.
     */
    private void loadConfig() {
    	List paths;
    	List candidates;
    	
    	final String profilePath = ConfigManager.getProfilePath();
		paths = new LinkedList();
		paths.add(profilePath);
		paths.add(App.getContext().getDir("omconfig", Context.MODE_PRIVATE).getPath());
    	
    	candidates = new ArrayList();
    	candidates.add(new ActionStore(StoreOwner.iPass, "GlobalEventActions.xml"));
    	candidates.add(new ActionStore(StoreOwner.Partner, "PartnerEventActions.xml"));
    	loadStores(paths, candidates);
    	
    	paths = new LinkedList();
    	paths.add(profilePath + File.separatorChar + "Custom");
    	paths.add(profilePath);
    	
    	candidates = new ArrayList();
    	candidates.add(new ActionStore(StoreOwner.Customer, "EventActions.xml"));
    	loadStores(paths, candidates);
    	
    	buildActionTable();
    }

	/**
	 * The priority order for masking is Customer, Partner, iPass, the reverse of load order.
	 * Resolution runs for each EventType and edits the store lists in place.
	 */
	private void buildActionTable() {
		
		List stores = new ArrayList();
		
		ActionStore theStore = findStore(StoreOwner.Customer);
		if( theStore != null ) {
			stores.add(theStore);
		}
		
		theStore = findStore(StoreOwner.Partner);
		if( theStore != null ) {
			stores.add(theStore);
		}
		
		theStore = findStore(StoreOwner.iPass);
		if( theStore != null ) {
			stores.add(theStore);
		}
		
		EventType[] values = EventType.values();
		for(int i = 0; i < values.length; ++i) {
			resolveActions(stores, values[i]);
		}
	}
	
    /**
     * Double-checked creation: the fast path reads the volatile field without locking, and init
     * checks again under the class lock.
     */
    public static EventActionMgr getInstance() {
    	if( instance == null ) {
    		init();
    	}
        return instance;
    }

    public static synchronized void init() {
        if( instance == null ) {
        	EventActionMgr mgr = new EventActionMgr();
        	mgr.loadConfig();
        	// Published only after the configuration is loaded, so the unlocked fast path never
        	// returns a manager without its stores.
        	instance = mgr;
        }
    }

	/**
	 * FirstLaunchAction is queued last and holds the same list, so it can check whether any
	 * first-launch action before it was aborted.
	 */
	final void triggerFirstLaunch() {
		List actions = collectActions(EventType.OnAppFirstLaunch);
		actions.add( new FirstLaunchAction(this, actions) );
		runActions(actions);
    }

	final void setNetwork(WifiNetwork network) {
		networkRef = new WeakReference(network);
	}
	
	
	final void dispatchEvent(EventType eventType) {
		runActions(collectActions(eventType));
	}

	final WifiNetwork getNetwork() {
		// no network has been set before the first pre-connect event
		if( networkRef == null ) {
			return null;
		}
		// May return null once the network has been garbage collected.
		return (WifiNetwork) networkRef.get();
	}
	
	/**
	 * Records the network only when OnPreConnect has actions, and before queuing so that
	 * ConnectAction can read it; returns whether anything was queued.
	 */
	public final boolean handlePreconnectEvent(WifiNetwork network) {

		List actions = collectActions(EventType.OnPreConnect);
		if( actions != null && !actions.isEmpty() ) {
			setNetwork(network);
			runActions(actions);
			return true;
		}
		return false;

	}

	/**
	 * True when any loaded store has a non-empty list for the event; empty lists left by masking
	 * or by null factory results count as none.
	 */
	public final boolean hasActions(EventType eventType) {

		boolean result = false;
		Iterator storesIter = stores.iterator();
		while(storesIter.hasNext()) {
			
			ActionStore store = (ActionStore)storesIter.next();
			if( store != null && store.actionsByEvent.containsKey(eventType) ) {
				result = ((ArrayList)store.actionsByEvent.get(eventType)).size() > 0;
				if( result == true ) {
					break;
				}
			}
		}	
		return result;
	}

	/**
	 * Locks the instance, whereas init locks the class. Clears the stores and loads fresh ones,
	 * keeping the runner and the listener state.
	 */
	public final synchronized void reinit() {
		DebugLog.info("OM.EventActionsMgr", "Re-initializes event actions configuration files...");
		this.stores.clear();
		this.loadConfig();
	}

}
