/*
 * Callbacks for upload rate progress and the final upload outcome.
 */
package com.ValvoZa.ZainPass.connectionquality;

interface UploadListener {
    void onUploadTestComplete(double bytesPerSecond, boolean resultStatus);
    void onUploadProgress(double bytesPerSecond, int progress);
}
