/*
 * The client constructed in HttpInterface consults this handler after each failed execution,
 * passing the exception, the execution count and the HTTP context that holds the request.
 */
package com.ValvoZa.ZainPass.http;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * Retries a request fewer than three times: always after a missing response,
 * never after an SSL handshake failure, otherwise only when the request
 * carries no entity.
 */

final class HttpRetryHandler implements HttpRequestRetryHandler
{
	
	final HttpInterface httpInterface;
    
	HttpRetryHandler(HttpInterface httpInterface)
	{
		this.httpInterface = httpInterface;
	}
	
	public final boolean retryRequest(IOException exception, int executionCount, HttpContext context)
	{
 	    boolean retriable = false;
 	    
 	    // executionCount is 1 after the first failed attempt, so failures 1 and 2 may be retried
 	    // and the third is final.
 	    if (executionCount >= 3)
 	    {
 	    	return retriable;
 	    }
 	    
		if (exception instanceof NoHttpResponseException)
		{
		    retriable = true;
		}
		else if (exception instanceof SSLHandshakeException)
		{
		    retriable = false;
		}
		else
		{	
 	    	HttpRequest request = (HttpRequest) context.getAttribute(
 	                ExecutionContext.HTTP_REQUEST);
 	        // A request with an entity, such as the POST built in HttpInterface, counts as
 	        // non-idempotent and is not resent; a GET has none.
 	        boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
 	        if (idempotent)
 	        {
 	            retriable = true;
 	        }
		}
		
 	    return retriable;
	}
}
