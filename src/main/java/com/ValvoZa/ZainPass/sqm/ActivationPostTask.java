/*
 * Posts an activation JSON record to the URL given by ResourceConfig.getActivationLoggerUrl, on
 * whichever thread runs the task. run URL-encodes the JSON text, sends it as the single form field
 * activatelog with a form-urlencoded content type, and logs the response body. Every failure is
 * caught inside run, so nothing is thrown to the thread that executes it.
 */
package com.ValvoZa.ZainPass.sqm;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.ResourceConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

final class ActivationPostTask
        implements Runnable
{
    final ActivationRecord owner;
    /**
     * The record to send; its toString() text is the value that is posted.
     */
    final JSONObject payload;

    ActivationPostTask(ActivationRecord owner, JSONObject payload)
    {
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run()
    {
        try
        {
            String url = ResourceConfig.getActivationLoggerUrl();
            // Encoded before being put into the body, because JSON text can contain '&', '=',
            // quotes and spaces that would break the form field.
            String encodedPayload = URLEncoder.encode(this.payload.toString(), "UTF-8");
            try
            {
                HttpPost post = new HttpPost(url);
                post.setHeader("Content-type", "application/x-www-form-urlencoded");
                post.setEntity(new StringEntity("activatelog=" + encodedPayload));
                DebugLog.info("OM.ActivationRecord", "post http request");
                // A new DefaultHttpClient is created for each post, and execute blocks until the
                // server responds.
                HttpEntity entity = new DefaultHttpClient().execute(post).getEntity();
                String response;
                // A response with no entity is logged as null.
                if (entity != null)
                    response = EntityUtils.toString(entity);
                else
                    response = null;
                DebugLog.info("OM.ActivationRecord", "received: " + response);
                return;
            }
            catch (UnsupportedEncodingException e)
            {
                DebugLog.info("OM.ActivationRecord", "UnsupportedEncodingException:" + e.getMessage());
                return;
            }
            catch (ClientProtocolException e)
            {
                DebugLog.info("OM.ActivationRecord", "ClientProtocolException:" + e.getMessage());
                return;
            }
            catch (IOException e)
            {
                DebugLog.info("OM.ActivationRecord", "IOException:" + e.getMessage());
                return;
            }
            catch (Exception e)
            {
                DebugLog.info("OM.ActivationRecord", "Exception:" + e.getMessage());
                return;
            }
        }
        catch (Exception e)
        {
            // Failures before the request is built, such as reading the URL or encoding the
            // payload, end the task without any log entry.
            return;
        }
    }
}
