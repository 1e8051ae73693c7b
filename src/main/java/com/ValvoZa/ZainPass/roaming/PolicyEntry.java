package com.ValvoZa.ZainPass.roaming;

/**
 * One parsed policy. Its name, type and url are joined in getPolicyIds.
 */
final class PolicyEntry
{
    private PolicyEntry(PolicyManager policymanager, String entryId, String entryName, String entryUrl, String entryType)
    {
        manager = policymanager;
        policyId = null;
        name = null;
        url = null;
        policyId = entryId;
        name = entryName;
        url = entryUrl;
        type = entryType;
    }

    /**
     * The unused byte only gives this constructor a signature apart from the private one.
     */
    PolicyEntry(PolicyManager policymanager, String entryId, String entryName, String entryUrl, String entryType, byte unused)
    {
        this(policymanager, entryId, entryName, entryUrl, entryType);
    }

    String name;
    private String policyId;
    String type;
    String url;
    final PolicyManager manager;
}
