/*
 * Declares no methods, so implementing it adds only a type.
 */
package com.evtavia.rtn;

public interface RtnObserver
{
}
