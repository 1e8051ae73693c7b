package com.ValvoZa.ZainPass.config;

/**
 * Points a configured label at a localized string: the id of the string and the resource file
 * (without locale suffix) that holds it, as given by the ResourceID and ResourceFile attributes.
 */
public final class ResourceReference
{
    private String resourceId;
    private String resourceFileName;

    public final String getResourceId()
    {
        return resourceId;
    }

    public final void setResourceId(String resourceId)
    {
        this.resourceId = resourceId;
    }

    public final void setResourceFileName(String resourceFileName)
    {
        this.resourceFileName = resourceFileName;
    }
}
