package com.ValvoZa.ZainPass.config;

/**
 * The measured parameters of a connection quality test that each get a weighted score.
 */
public enum ParameterType
{
    DOWNLOAD,
    UPLOAD,
    LATENCY,
    PACKETLOSS
}
