/*
 * Supplies the Intent that EventBus sends when it broadcasts an event.
 */
package com.ValvoZa.ZainPass.broadcast;

import android.content.Intent;

public interface BroadcastEvent {
    public Intent getIntent();
}
