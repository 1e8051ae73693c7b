package com.ValvoZa.ZainPass.measurement;

import java.io.Serializable;

/**
 * Traffic of one link over a usage period, as carried in Util.Measurement: the link type and
 * name, and the bytes received and sent.
 */
public final class LocationSample implements Serializable
{
    public String type;
    public String name;
    public long rxBytes;
    public long txBytes;

    public LocationSample(String type, String name, long rxBytes, long txBytes)
    {
        this.type = type;
        this.name = name;
        this.rxBytes = rxBytes;
        this.txBytes = txBytes;
    }

    public final long getTotalBytes()
    {
        return rxBytes + txBytes;
    }
}
