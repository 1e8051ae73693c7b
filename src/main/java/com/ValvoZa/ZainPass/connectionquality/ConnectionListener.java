package com.ValvoZa.ZainPass.connectionquality;

/**
 * The Interface ConnectionListener.
 */
interface ConnectionListener {
    /**
     * On notify.
     *
     * @param event the event
     */
    void onNotify(String event);
}
