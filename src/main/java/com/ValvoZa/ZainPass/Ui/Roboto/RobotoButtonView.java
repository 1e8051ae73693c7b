package com.ValvoZa.ZainPass.Ui.Roboto;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button drawn in Roboto Regular.
 */
public class RobotoButtonView extends Button {

    public RobotoButtonView(Context context) {
        this(context, null);
    }

    public RobotoButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setTypeface(RobotoTypefaces.obtaintTypeface(context, RobotoTypefaces.ROBOTO_REGULAR));
        }
    }
}
