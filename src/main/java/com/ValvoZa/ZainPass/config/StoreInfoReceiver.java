package com.ValvoZa.ZainPass.config;

/**
 * Receives the identity of each policy file read by PolicyXmlParser: a key (the file name), the
 * policy id, the version separator and the version, which joined give "id.Vversion".
 */
public interface StoreInfoReceiver
{
    void addStoreInfo(String key, String policyId, String separator, String version);
}
