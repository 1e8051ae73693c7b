/*
 * Describes one service option of a GeneralConfig: a label plus separate flags for whether it is
 * displayed and whether it is enabled.
 */
package com.ValvoZa.ZainPass.config;

final class ServiceOption {
    /**
     * The config passed at construction, kept visible within the package.
     */
    final GeneralConfig owner;
    private String label;
    private boolean displayEnabled;
    private boolean enabled;

    public ServiceOption(GeneralConfig config, String label, boolean displayEnabled, boolean enabled)
    {
        owner = config;
        this.label = label;
        this.displayEnabled = displayEnabled;
        this.enabled = enabled;
    }

    public final boolean isDisplayEnabled()
    {
        return displayEnabled;
    }

    public final boolean isEnabled()
    {
        return enabled;
    }
}
