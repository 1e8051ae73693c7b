/*
 * Dialog that asks for the Wi-Fi key of one network, whose title and secure flag come from setInfo
 * and are applied when the dialog starts. The key field masks its text unless the show-password
 * box is checked, and afterTextChanged enables OK only while the field is non-empty. OK and Cancel
 * both go through the listener, whose return value decides whether the dialog dismisses or
 * cancels, so a listener returning false keeps it open.
 */
package com.ValvoZa.ZainPass.Ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ValvoZa.ZainPass.R;

public final class WifiKeyDialog extends Dialog
    implements android.text.TextWatcher, android.view.View.OnClickListener, android.view.View.OnKeyListener
{

    private EditText keyEdit;
    private Button okButton;
    private Button cancelButton;
    private CheckBox showPasswordBox;
    private String title;
    /**
     * Only stored and passed to the listener on OK; the dialog itself does not act on it.
     */
    private boolean secure;
    private WifiKeyDialogListener listener;

    public WifiKeyDialog(Context context, WifiKeyDialogListener listener)
    {
        super(context);
        this.listener = listener;
    }

    public final void afterTextChanged(Editable editable)
    {
        // Runs only after an edit, so before the first keystroke OK keeps the enabled state it was
        // inflated with.
        okButton.setEnabled(editable.length() > 0);
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    /**
     * Must be called after onCreate has bound keyEdit; setting empty text also triggers
     * afterTextChanged, which disables OK.
     */
    public final void clearWiFiKey()
    {
        keyEdit.setText("");
    }

    public final String getWiFiKey()
    {
        return keyEdit.getText().toString();
    }

    public final void onClick(View view)
    {
        switch(view.getId())
        {
        default:
            return;

        case R.id.show_passwd_lbl: 
            int keyLength;
            if(showPasswordBox.isChecked())
                keyEdit.setTransformationMethod(SingleLineTransformationMethod.getInstance());
            else
                keyEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // Puts the cursor after the last character once the display mode has changed.
            keyLength = keyEdit.length();
            Selection.setSelection(keyEdit.getText(), keyLength);
            return;

        case R.id.btnWiFiKeyOk: 
            // The dialog closes only when the listener accepts the key by returning true.
            if(listener.onOkClick(title, getWiFiKey(), secure))
                dismiss();
            return;

        // Cancel falls through to the shared code after the switch, which cancels only when the
        // listener returns true.
        case R.id.btnWiFiKeyCancel: 
            break;
        }
        if(listener.onCancelClick())
            cancel();
    }

    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.wifi_key_activity);
        keyEdit = (EditText)findViewById(R.id.WiFiKeyID);
        keyEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Sets only the no-suggestions flag, with no text class; the masking comes from the
        // transformation method set on the line above.
        keyEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        keyEdit.addTextChangedListener(this);
        okButton = (Button)findViewById(R.id.btnWiFiKeyOk);
        cancelButton = (Button)findViewById(R.id.btnWiFiKeyCancel);
        showPasswordBox = (CheckBox)findViewById(R.id.show_passwd_lbl);
        showPasswordBox.setOnClickListener(this);
        // Starts unchecked to match the masked field.
        showPasswordBox.setChecked(false);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Never consumes a key, so default handling always applies; this listener is not registered on
     * any view here.
     */
    public final boolean onKey(View view, int keyCode, KeyEvent event)
    {
        return false;
    }

    protected final void onStart()
    {
        super.onStart();
        // Applied on every start, so setInfo must be called before show for the title to appear.
        setTitle(title);
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    public final void setInfo(String title, boolean secure)
    {
        this.title = title;
        this.secure = secure;
    }
}
