/*
 * A connection reuse strategy that returns false for every response, so each connection is closed
 * after one exchange.
 */
package com.ixvirio.easywifi;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

final class NoReuseStrategy implements ConnectionReuseStrategy {
    public final boolean keepAlive(HttpResponse response, HttpContext context) {
        return false;
    }
}
