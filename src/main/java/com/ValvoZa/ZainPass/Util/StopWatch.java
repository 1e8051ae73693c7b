package com.ValvoZa.ZainPass.Util;

import java.util.concurrent.TimeUnit;

public final class StopWatch
{
    private long  startNanos;
    private long  stopNanos;
    private long  elapsedNanos;
    private boolean running;
    
    public final long getElapsedTimeSecs()
    {
        if (running)
            elapsedNanos = System.nanoTime() - startNanos;
        else
            elapsedNanos = stopNanos - startNanos;
        
        return TimeUnit.NANOSECONDS.toSeconds(elapsedNanos);
    }
    
    public final synchronized void start()
    {
        startNanos = System.nanoTime();
        running = true;
    }

    public final synchronized void stop()
    {
        stopNanos = System.nanoTime();
        running = false;
    }
}
