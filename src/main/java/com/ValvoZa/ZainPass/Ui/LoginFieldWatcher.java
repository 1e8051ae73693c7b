/*
 * Watches one editable row of ManualNetworkLoginActivity, showing or hiding that row's button and
 * the activity's add button as text appears or is cleared. The fields addButton, saveButton,
 * saveEnabled, itemContainer and lastEmptyRow belong to the activity and are shared by every row's
 * watcher.
 */
package com.ValvoZa.ZainPass.Ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

final class LoginFieldWatcher implements TextWatcher, View.OnTouchListener, TextView.OnEditorActionListener {
    final ManualNetworkLoginActivity activity;
    final ImageButton button;
    final View view;

    LoginFieldWatcher(ManualNetworkLoginActivity manualNetworkLoginActivity, ImageButton imageButton, View view) {
        this.activity = manualNetworkLoginActivity;
        this.button = imageButton;
        this.view = view;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        if (editable.toString().length() == 0) {
            activity.addButton.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the row button's layout space while it is hidden.
            button.setVisibility(View.INVISIBLE);
            // An earlier empty row that is not this one is removed from the container, and this
            // row becomes the tracked empty row; for example, clearing row A and then row B
            // removes A.
            if (!(activity.lastEmptyRow == null || activity.lastEmptyRow == view)) {
                activity.itemContainer.removeView(activity.lastEmptyRow);
            }
            activity.lastEmptyRow = view;
            return;
        }
        // Typing into the tracked empty row leaves no empty row to track.
        if (activity.lastEmptyRow == view) {
            activity.lastEmptyRow = null;
        }
        boolean saveEnabled = activity.saveEnabled;
        // Any text enables saving, and clearing the text later never disables it again.
        activity.saveButton.setEnabled(true);
        activity.saveEnabled = true;
        activity.addButton.setVisibility(View.VISIBLE);
        button.setVisibility(View.VISIBLE);
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE && textView.getText().toString().length() != 0) {
            activity.addButton.setVisibility(View.VISIBLE);
        }
        // Returning false lets the editor also run its default handling of the action.
        return false;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Touches are never consumed, so the view's normal touch handling still runs.
        return false;
    }
}
