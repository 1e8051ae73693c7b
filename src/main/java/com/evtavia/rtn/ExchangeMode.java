/*
 * Selects which transport KeyExchangeTask.run uses for the exchange.
 */
package com.evtavia.rtn;

/**
 * Transport used for the RTN key exchange.
 */
public enum ExchangeMode {

    HTTP, DNS
}
