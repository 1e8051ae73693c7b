package com.ValvoZa.ZainPass.roaming;

/**
 * One parsed policy. Its name, type and url are joined in getPolicyIds.
 */
final class PolicyEntry
{
    private PolicyEntry(PolicyManager policymanager, String s, String s1, String s2, String s3)
    {
        manager = policymanager;
        policyId = null;
        name = null;
        url = null;
        policyId = s;
        name = s1;
        url = s2;
        type = s3;
    }

    /**
     * The unused byte only gives this constructor a signature apart from the private one.
     */
    PolicyEntry(PolicyManager policymanager, String s, String s1, String s2, String s3, byte unused)
    {
        this(policymanager, s, s1, s2, s3);
    }

    String name;
    private String policyId;
    String type;
    String url;
    final PolicyManager manager;
}
