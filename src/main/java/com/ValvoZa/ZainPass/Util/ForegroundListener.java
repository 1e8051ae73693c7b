package com.ValvoZa.ZainPass.Util;

/**
 * Callback for code that must react when the application returns to the foreground.
 */
public interface ForegroundListener
{
    /**
     * This method called whenever Application comes to foreground
     */
    void onAppInForeground();
}
