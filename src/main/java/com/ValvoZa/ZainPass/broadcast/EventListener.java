/*
 * Turns a received broadcast into an onEvent call: the intent's "class-name" extra names the key
 * under which the Parcelable payload is stored, and that payload is passed on.
 */
package com.ValvoZa.ZainPass.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

public abstract class EventListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        
    	String className = intent.getStringExtra("class-name");
    	Parcelable p = intent.getParcelableExtra(className);
    	
        onEvent(p);
    }

    public abstract void onEvent(Object o);
}
