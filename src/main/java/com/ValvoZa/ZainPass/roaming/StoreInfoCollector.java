/*
 * Receives each policy entry found by PolicyXmlParser and stores it in PolicyManager's policies
 * map under its key.
 */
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
     * Argument order differs from PolicyEntry's, which takes the version before the separator.
     */
    @Override
    public final void addStoreInfo(String key, String policyId, String separator, String version)
    {
        PolicyManager policymanager = manager;
        // put replaces any entry already stored under the same key; the trailing byte only selects
        // the package-visible constructor.
        policymanager.policies.put(key, new PolicyEntry(policymanager, key, policyId, version, separator, (byte)0));
    }

    final PolicyManager manager;
}
