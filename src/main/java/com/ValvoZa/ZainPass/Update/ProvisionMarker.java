package com.ValvoZa.ZainPass.Update;

/**
 * An empty public marker interface.
 */
public interface ProvisionMarker {}
