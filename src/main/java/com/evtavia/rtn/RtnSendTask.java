package com.evtavia.rtn;

import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 * Task that sends an RTN request for the given parameters and hands it,
 * together with a fresh result object, to the manager's RTN message
 * processor.
 */
final class RtnSendTask implements Runnable
{
    // **********************************************************************
    // DATA MEMBERS
    // **********************************************************************
    /** The parent manager. */
    final RtnManager manager;

    /** The RTN parameters */
    final RtnParams params;

    // **********************************************************************
    // CONSTRUCTION
    // **********************************************************************
    /**
     * Constructor that initializes this object.
     * 
     * @param manager
     *            The parent manager.
     * @param params
     *            The RTN parameters of the request.
     */
    RtnSendTask(RtnManager manager, RtnParams params)
    {
        // Both references are kept as given; params is read later, when run() executes, so changes
        // made before then are seen.
        this.manager = manager;
        this.params = params;
    }

    /**
     * Runs off the caller's thread. The request ID is built from the token and seed, so two tasks
     * with the same pair log the same RTNUSID.
     */
    @Override
    public final void run()
    {
        // Build the request ID.
        String requestId = RtnManager.buildCacheKey(params.token, params.usidSeed);

        //////////////////////////////////////////////////////////////////////
        // Create the result object for this request
        //////////////////////////////////////////////////////////////////////
        RtnResult result = new RtnResult();
        // The ID is only logged here; the result starts empty and is filled by the processor.
        DebugLog.debug("OM.RTNManager", "send RTN request with RTNUSID=" + requestId);

        //////////////////////////////////////////////////////////////////////
        // Hand the request to the RTN message processor
        //////////////////////////////////////////////////////////////////////
        this.manager.rtnHelper.rtnMessageProcessor(this.params, result);
    }

}
