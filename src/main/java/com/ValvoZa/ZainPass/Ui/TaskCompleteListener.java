package com.ValvoZa.ZainPass.Ui;

/**
 * Callback for a finished background task; the result type is left to the caller.
 */
public interface TaskCompleteListener {
    public abstract void onTaskComplete(Object obj);
}
