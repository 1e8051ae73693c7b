/*
 * Presents a DialogBuilder notification as an AlertDialog inside a DialogFragment. show(listener)
 * stores the listener, takes the manager's pending-dialog slot and sends a local broadcast;
 * showDialog then prepares the notification and adds this fragment through a transaction, and
 * onCreateDialog builds the message, icon, title and buttons. Button clicks only record
 * selectedButton, and the listener hears that result once, from notifyDismissed, whether the
 * dialog closes normally, is dismissed while not resumed, or fails to show.
 */
package com.ValvoZa.ZainPass.Ui.notifications;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Ui.PendingDialog;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;

import java.util.List;

public class NotificationDialog extends DialogFragment implements
    NotificationPresenter, PendingDialog {

    protected static String logTag = "NotificationsMgr.OMDialog";
    /**
     * True between onResume and onPause; dismiss uses it to choose between a real fragment
     * dismissal and only telling the listener.
     */
    private boolean resumed;

    protected DialogBuilder notification;
    /**
     * Starts as Uninitialized, so a dialog closed without any button press still reports a defined
     * button to the listener.
     */
    protected NotificationButton selectedButton = new NotificationButton(ButtonType.Uninitialized,
        null,
        ResultSource.Uninitialized);
    protected Context context;
    protected NotificationListener listener = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Without a notification an empty dialog is created, and onResume then dismisses it.
        if (notification != null) {
            buildDialog(builder);
        }

        AlertDialog dialog = builder.create();
        setListeners(dialog);
        return dialog;
    }

    @Override
    public void onPause() {
        // Cleared first so that any dismiss until the next resume only notifies the listener.
        resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        if (notification == null) {
            // Nothing to show without a notification.
            dismiss();
        } 
    }

    @Override
    public void onDestroy() {
        // onPause has already cleared resumed by this point, so this normally only notifies the
        // listener, which does nothing if it was already told.
        dismiss();
        super.onDestroy();
    }

    /**
     * Empty in this class; buildDialog and createView call it where checkbox views belong.
     */
    protected void addCheckBox(ViewGroup container) {

    }

    protected void addLabels(ViewGroup container) {
        List<MessageText> texts = DialogBuilder.asList(notification.messages);
        for (MessageText msg : texts) {
            TextView textView = new TextView(context, null, android.R.style.TextAppearance);
            // File messages are parsed as HTML, with web and email addresses made into tappable
            // links; Text messages are set as plain text; any other type leaves the view empty,
            // but it is still added.
            switch (msg.getType()) {
                case File:
                    SpannableString spannable = new SpannableString(Html.fromHtml(msg.getText()));
                    Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
                    textView.setText(spannable);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    break;
                case Text:
                    textView.setText(msg.getText());
                    break;
                default:
                    break;
            }

            textView.setPadding(10, 5, 0, 0);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
            // Index -1 appends after the existing children.
            container.addView(textView, -1);
        }
    }

    protected void buildDialog(AlertDialog.Builder builder) {
        List<MessageText> texts = DialogBuilder.asList(notification.messages);
        // Exactly one message goes into the builder's standard message area; none or several are
        // laid out as labels inside a scroll view.
        if (texts.size() == 1) {
            builder.setMessage(texts.get(0).getText());
            // The extra layout is attached only when at least one checkbox is defined.
            if (DialogBuilder.asList(notification.checkBoxes).size() > 0) {
                LinearLayout linearLayout = new LinearLayout(this.context);
                addCheckBox(linearLayout);
                builder.setView(linearLayout);
            }
        } else {
            builder.setView(createView());
        }

        setIcon(builder);
        setTitle(builder);
        initializeButtons(builder);
    }

    @Override
    public boolean canDiscard() {
        return false;
    }

    @Override
    public boolean canShow() {
        // Holds the dialog back while the manager reports its foreground processor as active.
        return !NotificationsManager.getInstance().isForegroundActive();
    }

    protected View createView() {
        LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        addLabels(linearLayout);
        addCheckBox(linearLayout);

        ScrollView scrollView = new ScrollView(this.context);
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.addView(linearLayout);
        return scrollView;
    }

    @Override
    public void dismiss() {
        // super.dismiss runs a fragment transaction, so it is only attempted while resumed, and
        // the listener is then told from onDismiss; otherwise the listener is told directly.
        if (resumed) {
            super.dismiss();
        }
        else {
            notifyDismissed();
        }
    }

    private void notifyDismissed() {
        // Nulling the listener makes the callback fire at most once, although onDismiss,
        // onDestroy, dismiss and the showDialog failure path can all reach here.
        if (listener != null) {
            listener.onNotificationDismissed(selectedButton);
            listener = null;
        }
    }

    final void setNotification(DialogBuilder notification) {
        this.notification = notification;
    }

    private DialogInterface.OnClickListener createButtonListener(NotificationButton button) {
        return new ButtonClickListener(this, button);
    }

    protected void initializeButtons(AlertDialog.Builder builder) {
        // AlertDialog keeps one positive, one negative and one neutral button, so with two Accept
        // buttons listed the later one replaces the first; other button types are skipped.
        List<NotificationButton> buttons = DialogBuilder.asList(notification.buttons);
        for (NotificationButton button : buttons) {
            String btnLabel = button.getLabel();
            switch (button.getType()) {
                case Accept:
                    builder.setPositiveButton(btnLabel, createButtonListener(button));
                    break;
                case Reject:
                    builder.setNegativeButton(btnLabel, createButtonListener(button));
                    break;
                case Neutral:
                    builder.setNeutralButton(btnLabel, createButtonListener(button));
                    break;
                default:
                    break;
            }
        }
    }

    boolean isNotificationCancelable() {
        return notification.cancelable;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the pending slot so a closed dialog is not shown again; a dialog posted after this
        // one (the dismiss callback can come after its listener was told) keeps the slot.
        if (NotificationsManager.getInstance().getPendingDialog() == this) {
            NotificationsManager.getInstance().setPendingDialog(null);
        }
        notifyDismissed();
        super.onDismiss(dialog);
    }

    protected final void setIcon(AlertDialog.Builder builder) {
        // A null icon type, or any type other than Information, Warning or Error, leaves the
        // dialog without an icon.
        IconType iconType = notification.iconType;
        if (iconType != null) {
            switch (iconType) {
                case Information:
                    builder.setIcon(R.drawable.ic_omdialog_info);
                    break;
                case Warning:
                    builder.setIcon(R.drawable.ic_omdialog_warning);
                    break;
                case Error:
                    builder.setIcon(R.drawable.ic_omdialog_error);
                    break;
                default:
                    break;
            }
        }
    }

    protected void setListeners(AlertDialog dialog) {
    }

    protected final void setTitle(AlertDialog.Builder builder) {
        String title = notification.getTitle();
        // Blank titles are skipped: "  " trims to "" and no title is set.
        if (title != null && !title.trim().equals("")) {
            builder.setTitle(title);
        }
    }

    @Override
    public void show(NotificationListener listener) {
        this.listener = listener;
        NotificationsManager.getInstance().setPendingDialog(this);
        Context context = App.getContext();
        Intent intent = new Intent("com.ValvoZa.ZainPass.Action.RequestShowDialog");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void showDialog(Context context, FragmentManager fm) {
        try {
            this.context = context;
            notification.prepare();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // Removes any fragment already registered under this tag so a second copy is not
            // stacked.
            Fragment prev = fm.findFragmentByTag(getTag());
            if (prev != null) {
                fragmentTransaction.remove(prev);
            }
            fragmentTransaction.addToBackStack(null);
            // Applied before show so the cancelable flag is in place when the dialog is created.
            setCancelable(isNotificationCancelable());
            show(fragmentTransaction, getTag());

        } catch (Exception e) {
            // Any failure, including a null notification, ends here, and the listener still
            // receives selectedButton.
            DebugLog.e(logTag, "Exception occured... " + e.toString());
            notifyDismissed();
        }
    }
}
