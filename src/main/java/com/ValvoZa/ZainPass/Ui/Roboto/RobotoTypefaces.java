package com.ValvoZa.ZainPass.Ui.Roboto;

import android.content.Context;
import android.graphics.Typeface;

import com.ValvoZa.ZainPass.Util.DebugLog;

/**
 * Loads the Roboto faces from the app's assets once each; a face that cannot be loaded falls
 * back to the system default.
 */
public final class RobotoTypefaces {

    public static final int ROBOTO_REGULAR = 0;
    public static final int ROBOTO_LIGHT = 1;
    public static final int ROBOTO_THIN = 2;
    private static final String[] FILES = {
        "fonts/Roboto-Regular.ttf", "fonts/Roboto-Light.ttf", "fonts/Roboto-Thin.ttf"
    };
    private static final Typeface[] CACHE = new Typeface[FILES.length];

    private RobotoTypefaces() {
    }

    public static synchronized Typeface obtaintTypeface(Context context, int face) {
        if (face < 0 || face >= FILES.length) {
            face = ROBOTO_REGULAR;
        }
        if (CACHE[face] == null) {
            try {
                CACHE[face] = Typeface.createFromAsset(context.getAssets(), FILES[face]);
            } catch (RuntimeException e) {
                DebugLog.e("OM.RobotoTypefaces", "cannot load " + FILES[face] + ": " + e.getMessage());
                CACHE[face] = Typeface.DEFAULT;
            }
        }
        return CACHE[face];
    }
}
