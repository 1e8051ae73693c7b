/*
 * Callback with one method that is handed an HttpRequest2.
 */
package com.ValvoZa.ZainPass.http;

public interface HttpCallback {

	public void httpInterfaceCallback(HttpRequest2  httpRequest);
}
