package com.ValvoZa.ZainPass.Ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 * Shows one alert or progress dialog at a time as a DialogFragment in the given fragment manager.
 * OK reaches the host activity through ConfirmListener, "Try again" and "Activate later" through
 * ActivationActionListener; Cancel only closes the dialog.
 */
public class AlertHelper {
    static final int BUTTONS_OK = 0, BUTTONS_OK_CANCEL = 1, BUTTONS_PROGRESS = 2, BUTTONS_RETRY = 3, BUTTONS_RETRY_LATER = 4;
    private static final String TAG = "OM.AlertHelper";

    private final FragmentManager fragmentManager;
    private DialogFragment current;

    public AlertHelper(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public DialogFragment showOkAlert(String title, String message, boolean cancelable, AlertType type) {
        return show(title, message, cancelable, type, BUTTONS_OK);
    }

    public DialogFragment showOkCancelAlert(String title, String message, boolean cancelable, AlertType type) {
        return show(title, message, cancelable, type, BUTTONS_OK_CANCEL);
    }

    public DialogFragment showProgressMessage(String title, String message, boolean cancelable) {
        return show(title, message, cancelable, null, BUTTONS_PROGRESS);
    }

    /** Closes the dialog this helper showed last, if it is still open. */
    public void dismiss() {
        if (current != null) {
            current.dismissAllowingStateLoss();
            current = null;
        }
    }

    /** Replaces the open dialog of this helper by a new one. */
    final DialogFragment show(String title, String message, boolean cancelable, AlertType type, int buttons) {
        dismiss();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("buttons", buttons);
        args.putBoolean("error", type == AlertType.ERROR);
        AlertFragment fragment = new AlertFragment();
        fragment.setArguments(args);
        fragment.setCancelable(cancelable);
        try {
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            current = fragment;
        } catch (IllegalStateException e) {
            DebugLog.e(TAG, "cannot show dialog: " + e.getMessage());
        }
        return fragment;
    }

    /**
     * The dialog itself; it is rebuilt from its arguments when the activity is recreated.
     */
    public static class AlertFragment extends DialogFragment implements DialogInterface.OnClickListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            int buttons = args.getInt("buttons");
            if (buttons == BUTTONS_PROGRESS) {
                ProgressDialog progress = new ProgressDialog(getActivity());
                progress.setTitle(args.getString("title"));
                progress.setMessage(args.getString("message"));
                progress.setIndeterminate(true);
                return progress;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(args.getString("title"))
                    .setMessage(args.getString("message"))
                    .setIcon(args.getBoolean("error") ? android.R.drawable.ic_dialog_alert : android.R.drawable.ic_dialog_info);
            if (buttons == BUTTONS_RETRY || buttons == BUTTONS_RETRY_LATER) {
                builder.setPositiveButton(R.string.try_again, this);
                if (buttons == BUTTONS_RETRY_LATER) {
                    builder.setNegativeButton(R.string.activate_later, this);
                }
            } else {
                builder.setPositiveButton(android.R.string.ok, this);
                if (buttons == BUTTONS_OK_CANCEL) {
                    builder.setNegativeButton(android.R.string.cancel, this);
                }
            }
            return builder.create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            int buttons = getArguments().getInt("buttons");
            Activity host = getActivity();
            boolean retry = buttons == BUTTONS_RETRY || buttons == BUTTONS_RETRY_LATER;
            if (retry && host instanceof ActivationActionListener) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    ((ActivationActionListener) host).onClickTryAgain();
                } else {
                    ((ActivationActionListener) host).onClickActivateLater();
                }
            } else if (!retry && which == DialogInterface.BUTTON_POSITIVE && host instanceof ConfirmListener) {
                ((ConfirmListener) host).onClickOk();
            }
        }
    }
}
