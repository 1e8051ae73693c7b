/*
 * Holder for one policy read from a policy file: its key, policy id, version and separator.
 * StoreInfoCollector puts each one into PolicyManager's policies map.
 */
package com.ValvoZa.ZainPass.roaming;

/**
 * One parsed policy. Its policy id, separator and version are joined in getPolicyIds.
 */
final class PolicyEntry
{
    private PolicyEntry(PolicyManager policymanager, String entryKey, String entryPolicyId, String entryVersion, String entrySeparator)
    {
        manager = policymanager;
        key = null;
        policyId = null;
        version = null;
        key = entryKey;
        policyId = entryPolicyId;
        version = entryVersion;
        separator = entrySeparator;
    }

    /**
     * The extra byte argument is ignored; it gives this package-visible constructor a signature
     * distinct from the private one.
     */
    PolicyEntry(PolicyManager policymanager, String entryKey, String entryPolicyId, String entryVersion, String entrySeparator, byte unused)
    {
        this(policymanager, entryKey, entryPolicyId, entryVersion, entrySeparator);
    }

    String policyId;
    private String key;
    String separator;
    String version;
    final PolicyManager manager;
}
