/*
 * Three outcomes of an operation: success, failure or cancellation.
 */
package com.ValvoZa.ZainPass.sqm;

public enum OperationResult {
    Success,
    Failed,
    Cancelled
}
