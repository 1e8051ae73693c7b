package com.evtavia.rtn;

/**
 * An RTN server reply as parsed by RTNJniHelper.rtnProcessResponse: the action code (an AuthResult
 * code), its data, and the host name suffix to use for later messages (empty to keep the current
 * one).
 */
public final class RTNResponseMsgAction {
    public int action = -1;
    public String data = "";
    public String nextHostName = "";

    public RTNResponseMsgAction() {
    }
}
