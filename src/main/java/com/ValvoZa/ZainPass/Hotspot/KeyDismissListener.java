package com.ValvoZa.ZainPass.Hotspot;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog key listener that closes the geocoding progress on back and swallows the search key so it
 * cannot act behind the dialog.
 */
final class KeyDismissListener implements DialogInterface.OnKeyListener
{
    final AddressGeocoder activity;
    
    KeyDismissListener(AddressGeocoder activitynearhotspotlocatorui)
    {
        super();
        activity = activitynearhotspotlocatorui;
        
    }

    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        boolean result = true;
        
        if(keyCode == KeyEvent.KEYCODE_SEARCH)
        {
           // The search key is consumed without further action
        } else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            activity.dismissGeocodingProgressBar();
        } else
        {
            // Any other key returns false so the dialog's default handling still applies.
            result = false;
        }

        return result;
    }
}
