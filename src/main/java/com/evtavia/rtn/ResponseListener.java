/*
 * Callback that receives a parsed server result along with the request parameters that produced
 * it.
 */
package com.evtavia.rtn;

public interface ResponseListener {

	void updateResponse(RtnParams response, RtnResult connectResponse);
}
