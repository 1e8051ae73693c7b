/*
 * A continuation that is called with the network once the user accepts a roaming alert.
 */
package com.ValvoZa.ZainPass.roaming;

import com.ValvoZa.ZainPass.Wlan.WifiNetwork;

interface ConnectProceedCallback {

    void proceedConnect(WifiNetwork network);
}
