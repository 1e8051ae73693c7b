/*
 * Opens the activity's welcomeUrl with a standard VIEW intent when the link is clicked, letting
 * the system choose an app to handle it.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class WelcomeLinkClickListener implements View.OnClickListener {
    final WelcomeActivity activity;

    WelcomeLinkClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // welcomeUrl is read at click time, so the value current at that moment is used, not the
        // one at construction.
        Uri uri = Uri.parse(activity.welcomeUrl);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        activity.startActivity(intent);
    }
}
