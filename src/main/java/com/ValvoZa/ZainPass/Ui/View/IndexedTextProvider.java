/*
 * Declares a single lookup from an integer index to display text.
 */
package com.ValvoZa.ZainPass.Ui.View;

public interface IndexedTextProvider {
    String getText(int index);
}
