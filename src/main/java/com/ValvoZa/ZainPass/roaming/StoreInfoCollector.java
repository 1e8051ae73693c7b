package com.ValvoZa.ZainPass.roaming;

import com.ValvoZa.ZainPass.config.StoreInfoReceiver;

final class StoreInfoCollector
    implements StoreInfoReceiver
{
    StoreInfoCollector(PolicyManager policymanager)
    {
        manager = policymanager;
    }

    /**
     * Argument order differs from PolicyEntry's: s2 becomes type and s3 becomes url.
     */
    @Override
    public final void addStoreInfo(String s, String s1, String s2, String s3)
    {
        PolicyManager policymanager = manager;
        policymanager.policies.put(s, new PolicyEntry(policymanager, s, s1, s3, s2, (byte)0));
    }

    final PolicyManager manager;
}
