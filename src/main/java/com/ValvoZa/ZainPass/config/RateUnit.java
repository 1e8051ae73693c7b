package com.ValvoZa.ZainPass.config;

/**
 * Unit of a score threshold: plain measured units (bytes per second for rates), or megabits
 * per second, which the quality test converts to bytes per second.
 */
public enum RateUnit
{
    BYTESPERSEC,
    MEGABITSPERSEC
}
