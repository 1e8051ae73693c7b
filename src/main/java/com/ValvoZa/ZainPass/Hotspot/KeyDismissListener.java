/*
 * Dialog key listener that consumes the search key, has the geocoder dismiss its progress bar on
 * the back key, and lets all other keys through.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class KeyDismissListener implements DialogInterface.OnKeyListener
{
    final AddressGeocoder geocoder;
    
    KeyDismissListener(AddressGeocoder geocoder)
    {
        super();
        this.geocoder = geocoder;
        
    }

    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        // True marks the key as handled; only keys other than search and back reach the false
        // branch, which leaves them to the dialog's default handling.
        boolean result = true;
        
        if(keyCode == KeyEvent.KEYCODE_SEARCH)
        {
           // The search key is consumed without further action
        } else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            geocoder.dismissGeocodingProgressBar();
        } else
        {
            result = false;
        }

        return result;
    }
}
