package com.ValvoZa.ZainPass.config;

import com.ValvoZa.ZainPass.Ui.notifications.LabelType;

/**
 * Receives the localized strings read by ResourceValueParser: the resource id, the kind of
 * label and its text.
 */
public interface ResourceTarget
{
    void addResource(String id, LabelType type, String text);
}
