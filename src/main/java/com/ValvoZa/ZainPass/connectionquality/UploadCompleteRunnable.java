package com.ValvoZa.ZainPass.connectionquality;

/**
 * The Class UploadCompleteRunnable handles events when upload test completes.
 */
final class UploadCompleteRunnable implements Runnable {
    /** The manager. */
    final QualityTestManager manager;

    /**
     * Instantiates a new upload complete runnable.
     *
     * @param manager the manager
     */
    UploadCompleteRunnable(QualityTestManager manager) {
        this.manager = manager;
    }

    /**
     * Run.
     */
    @Override
    public final void run() {
        // The order matters: listeners see UPLOAD_TEST_COMPLETED before CONNECTION_TEST_COMPLETE,
        // and the history keeps the same order.
        manager.recordAction("com.ipass.openmobile.UPLOAD_TEST_COMPLETED");
        manager.recordAction("com.ipass.openmobile.CONNECTION_TEST_COMPLETE");
    }
}
