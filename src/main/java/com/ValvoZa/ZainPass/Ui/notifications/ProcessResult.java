/*
 * Result of showing or resolving one queued notification in processQueue.
 */
package com.ValvoZa.ZainPass.Ui.notifications;

enum ProcessResult {
    None, Processed, PendingAppNotInForeground, Discard}
