/*
 * Callbacks for per-reply ping times and the final ping summary.
 */
package com.ValvoZa.ZainPass.connectionquality;

import java.net.URL;

interface LatencyListener {
    void onLatencyTestComplete(URL server, String pingOutput, boolean resultStatus);
    void onLatencyProgress(float val);
}
