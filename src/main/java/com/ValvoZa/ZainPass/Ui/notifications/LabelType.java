package com.ValvoZa.ZainPass.Ui.notifications;

/**
 * Kind of a string resource: plain text, or the name of an HTML file next to the resource file.
 */
public enum LabelType {
    Text, File
}
