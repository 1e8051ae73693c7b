package com.ValvoZa.ZainPass.Ui;

/**
 * Callback for a finished background task; the caller names the result type.
 */
public interface TaskCompleteListener<T> {
    public abstract void onTaskComplete(T obj);
}
