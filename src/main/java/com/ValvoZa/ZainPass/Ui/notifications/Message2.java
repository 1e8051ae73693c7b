/*
 * Holds a dialog message text built in one of three ways: formatted at once from an Android string
 * resource, taken literally with null turned into "", or looked up later by StringId when resolve
 * is given a ResourceStore.
 */
package com.ValvoZa.ZainPass.Ui.notifications;

import android.content.Context;

import com.ValvoZa.ZainPass.Util.App;

public abstract class Message2 {

    protected ResolvedString resolvedString;
    protected StringId stringId;
    protected String text;

    public Message2(int resource, Object... formatArgs) {
        // A zero or negative resource id leaves text null.
        if (resource > 0) {
            Context context = App.getContext();
            text = context.getResources().getString(resource, formatArgs);
        }
    }

    public Message2(StringId stringId) {
        this.stringId = stringId;
    }

    public Message2(String text) {
        this.text = text != null ? text : "";
    }

    final String getText() {
        return text;
    }

    final void resolve(ResourceStore resources) {
        if (stringId != null) {
            resolvedString = resources.getString(stringId.key);
            text = resolvedString.getText();
        }
    }

    final LabelType getType() {
        return resolvedString.type;
    }
}
