package com.ValvoZa.ZainPass.Ui.notifications;

import com.ValvoZa.ZainPass.config.ResourceTarget;

/**
 * Puts each string the resource parser reads into a resource store.
 */
final class ResourceStoreHandler implements ResourceTarget {

    private final ResourceStore store;

    ResourceStoreHandler(ResourceStore store) {
        this.store = store;
    }

    @Override
    public final void addResource(String id, LabelType type, String text) {
        if (id != null) {
            store.strings.put(id, new ResolvedString(store, id, type, text));
        }
    }
}
