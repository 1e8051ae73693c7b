/*
 * Drives a DSService login for one dialer ID and relays the results to a DSAuthenticatorCallback.
 * The constructor registers a DSLoginReceiver for the login-complete broadcast. initialize derives
 * an email and password and starts the service with a register action. login starts it again with
 * a login action that carries no extras, and the outcome comes back as a broadcast that
 * DSLoginReceiver hands to callback.
 */
package com.ValvoZa.ZainPass.Auth;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ValvoZa.ZainPass.Util.DebugLog;

public final class DSAuthenticator implements ServiceConnection {
    static String logTag = "OM.DSAuthenticator";
    private Context context;
    private String email;
    private String password;
    DSAuthenticatorCallback callback;
    private BroadcastReceiver receiver;

    public DSAuthenticator(Context context, DSAuthenticatorCallback callback) {
        receiver = new DSLoginReceiver(this);
        this.context = context;
        this.callback = callback;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.iPass.intent.DSLoginComplete");
        this.context.registerReceiver(receiver, intentFilter);
    }
    
    /**
     * Appends one marker for each input character, 'L' for a lowercase ASCII letter and 'X' for
     * anything else: "ab1" becomes "ab1LLX".
     */
    private static String derivePassword(String input){

        StringBuffer buffer = new StringBuffer(20);
        for(int i=0; i< input.length(); i++){
            if(input.charAt(i) >= 'a' && input.charAt(i) <= 'z'){
               buffer.append('L');
            }else{
            	buffer.append('X');
            }      
        }

        return input+buffer.toString();
    }

    public final boolean initialize(String dialerId){
        boolean ret = false;
        DebugLog.i(logTag, "initialize entry");

        if (dialerId == null){
            DebugLog.e(logTag, "dialerId cannot be null");
        }else{

            //Derive Password from the Dialer ID provided
            password = derivePassword(dialerId);
            // The email's local part is the derived password itself.
            email = password+ "@" + "dialer.example";

            // Start the DSService
            Intent intent = new Intent(context, DSService.class);
            intent.setAction("com.iPass.intent.DSRegister");
            intent.putExtra("email", email);
            intent.putExtra("password", password);
            ComponentName name = context.startService(intent);
            // A null component name is only logged, and initialize still returns true.
            if(name != null){
                DebugLog.i(logTag, String.format("DSService started; package info - %s", name.toShortString()));
            }else{
                DebugLog.e(logTag, "DSService may not be started!!!");
            }

            DebugLog.i(logTag, "initialize exit");
            ret = true;
        }
        return ret;
    }

    /**
     * Returns 0 in every case; the login outcome arrives later through DSLoginReceiver.
     */
    public final int login() {
        int ret = 0;
        DebugLog.i(logTag, "login entry");

        Intent intent = new Intent(context, DSService.class);
        intent.setAction("com.iPass.intent.DSLogin");
        context.startService(intent);

        DebugLog.i(logTag, "login exit");
        return ret;
    }

    /**
     * Reports 20 to the callback on the calling thread and returns 50 without contacting
     * DSService.
     */
    public final int logout(){
        callback.dsAuthenticatorCallback(20);
        return 50;
    }

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		DebugLog.i(logTag, "service connected");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		DebugLog.i(logTag, "service disconnected");
	}    
}
