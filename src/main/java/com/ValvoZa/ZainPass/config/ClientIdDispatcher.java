/*
 * Forwards client id messages to a DispatcherHandler on the main looper; the constructor only
 * records a context in a static field shared by all instances.
 */
package com.ValvoZa.ZainPass.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final	class ClientIdDispatcher  {
		
		static Context context;
		static Handler handler = new DispatcherHandler(Looper.getMainLooper());
		
		public ClientIdDispatcher(Context ctx) {
			context = ctx;
		}

		static void postEmptyMessage() {
			handler.sendEmptyMessage(1);
		}
		
		static void postMessage(Message msg){
			handler.sendMessage(msg);
		}	
		
	}
