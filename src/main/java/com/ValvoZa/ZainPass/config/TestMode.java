package com.ValvoZa.ZainPass.config;

/**
 * How a connection quality test was started, as reported in the SQM connection quality record.
 */
public enum TestMode
{
    Manual,
    Automatic
}
