package com.ValvoZa.ZainPass.Ui;

/**
 * Posted once the credentials are settled: hands them to the connection manager and starts the
 * user connection to the selected network.
 */
final class NetworkRunThread implements Runnable {

    final NetworksActivity activity;

    NetworkRunThread(NetworksActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.launchCertificateActivity();
    }
}
