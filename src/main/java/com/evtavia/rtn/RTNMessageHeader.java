package com.evtavia.rtn;

/**
 * Header stamped into every RTN message: the meta value (dialer ID or client MAC), the dialer
 * counter, and which of the two the meta holds.
 */
public final class RTNMessageHeader {
    public String meta = "";
    public int dialerCounter;
    public boolean metaIsDialerID;

    public RTNMessageHeader() {
    }

    public final String getMeta() {
        return meta;
    }

    public final int getDialserCounter() {
        return dialerCounter;
    }
}
