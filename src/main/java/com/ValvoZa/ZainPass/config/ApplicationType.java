package com.ValvoZa.ZainPass.config;

/**
 * Kinds of use whose requirements the speed test checks the measured connection against.
 */
public enum ApplicationType
{
    VIDEO,
    VOICE,
    WEBBROWSING,
    EMAIL
}
