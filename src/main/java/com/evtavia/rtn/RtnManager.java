package com.evtavia.rtn;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.ExceptionThread;

import java.util.Hashtable;
import java.util.Map;

/**
 * The Class RtnManager.
 */
public final class RtnManager implements ResponseListener{

	/** The rtn helper. */
	RtnHelper rtnHelper;

	private RtnObserver callback;

	/**
	 * Static and shared across managers; keyed by token plus state code. Entries stay until
	 * clearResponseCache is called.
	 */
	private static Map  responseCache = new Hashtable();
	
	/**
	 * Instantiates a new rtn manager.
	 */
	public RtnManager() {
		rtnHelper = RtnHelper.getInstance();
		rtnHelper.setResponseListener(this);
	}

	/**
	 * Builds the cache key from the provided usid and counter.
	 */
	static String buildCacheKey(String usid, int counter){
			return (usid + String.valueOf(counter));
	}
	
	/**
	 * Clear response cache.
	 */
	public final Boolean clearResponseCache(){
		
		DebugLog.debug("OM.RTNManager", "Cache response cache");
		
		Boolean result = false;

		responseCache.clear();
		result = true;
		
		DebugLog.debug("OM.RTNManager", "Cache response cache. Done");

		return result;
	}
	
	/**
	 * Gets the response.
	 * 
	 * @param waitForResponse whether to wait for a running pre-auth if nothing is cached
	 * @param rtnUSID the RTN USID
	 * @param counter the RTN counter
	 * @param response receives a copy of the cached response
	 * @return true if a cached response was found, false otherwise
	 */
	public final Boolean getRTNResponse(boolean waitForResponse, String rtnUSID, int counter, RtnResult response) {
		Boolean result = false;
		String cacheKey = buildCacheKey(rtnUSID, counter);
		
		DebugLog.debug("OM.RTNManager", "Query response from Cache for RTNUSID=", cacheKey);
		
		// Waits up to 6 s for a running pre-auth only on a cache miss, then checks the cache
		// again.
		if (waitForResponse && !responseCache.containsKey(cacheKey)) {
			this.rtnHelper.waitForRTNPreAuthResponse(6000);
		}
		
		RtnResult rtnResponse = (RtnResult) responseCache.get(cacheKey);
		if (rtnResponse == null) {
			
			DebugLog.error("OM.RTNManager", "Response from Cache is NULL for RTNUSID=", cacheKey);
		}
		else {
			response.Clone(rtnResponse);

			result = true;
		}
		return result;
	}

	 /**
     * Registers the callback.
     *
     * @param callback the callback to store
     */
    public final void registerCallback(RtnObserver callback) {
        this.callback = callback;
    }
    
	/**
	 * Send rtn message.
	 * 
	 * @param response
	 *            RtnParams
	 * @param wait whether to wait for the send thread
	 * @return true if the send thread was waited for, false otherwise
	 */
	public final Boolean sendRTNMessage(final RtnParams response, Boolean wait) {
		
		Boolean result = false;
		
		try { 
			// Start Thread
			ExceptionThread rtnSendTaskThread = new ExceptionThread(new RtnSendTask(
					this, response));
			rtnSendTaskThread.start();
			
			if (wait) {
				// join takes milliseconds, so retryCount is the wait limit. A value of 0 waits
				// until the thread ends. True means the wait ended, not that the send finished.
				rtnSendTaskThread.join(response.retryCount);
				result = true;
			}
		} catch (Exception ex) {
			DebugLog.error("OM.RTNManager", ex.getMessage());
		}
		
		return result;
	}

	
	@Override
	public final void updateResponse(RtnParams response, RtnResult connectResponse) {
		String rtnUSID = response.token;
		// The key uses usidSeed, so getRTNResponse must pass the same state code as its counter
		// argument to find this entry.
		String cacheKey = buildCacheKey(rtnUSID, response.usidSeed);
		if (connectResponse != null) {
			
			DebugLog.debug("OM.RTNManager", "Response for RTN request with RTNUSID=", cacheKey);
			

			// The token is stored in message for callers reading the cached result.
			connectResponse.message = rtnUSID;
			
			DebugLog.debug("OM.RTNManager", "Cache response for RTN request with RTNUSID=", cacheKey);
					
			// The cached object is the caller's connectResponse itself, so later changes to it are
			// visible to anyone reading the cache.
			responseCache.put(cacheKey, connectResponse);
		} else {
			DebugLog.debug("OM.RTNManager", "Response is NULL for RTN request with RTNUSID=", cacheKey);
		}
	
	}

}
