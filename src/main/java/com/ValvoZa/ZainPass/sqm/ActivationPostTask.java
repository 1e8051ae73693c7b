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

/**
 * Posts the activation JSON as one form field to the activation logger URL.
 */
final class ActivationPostTask
        implements Runnable
{
    final ActivationRecord owner;
    final JSONObject payload;

    ActivationPostTask(ActivationRecord paramActivationRecord, JSONObject paramJSONObject)
    {
        this.owner = paramActivationRecord;
        this.payload = paramJSONObject;
    }

    @Override
    public final void run()
    {
        try
        {
            String str1 = ResourceConfig.getActivationLoggerUrl();
            // The whole JSON is URL-encoded so it fits in the single form value "activatelog".
            String str2 = URLEncoder.encode(this.payload.toString(), "UTF-8");
            try
            {
                HttpPost localHttpPost = new HttpPost(str1);
                localHttpPost.setHeader("Content-type", "application/x-www-form-urlencoded");
                localHttpPost.setEntity(new StringEntity("activatelog=" + str2));
                DebugLog.info("OM.ActivationRecord", "post http request");
                HttpEntity entity = new DefaultHttpClient().execute(localHttpPost).getEntity();
                String str3;
                // A response can have no entity; null is then logged.
                if (entity != null)
                    str3 = EntityUtils.toString(entity);
                else
                    str3 = null;
                DebugLog.info("OM.ActivationRecord", "received: " + str3);
                // Every path just logs and returns; nothing is retried or reported to the owner.
                return;
            }
            catch (UnsupportedEncodingException localUnsupportedEncodingException)
            {
                DebugLog.info("OM.ActivationRecord", "UnsupportedEncodingException:" + localUnsupportedEncodingException.getMessage());
                return;
            }
            catch (ClientProtocolException localClientProtocolException)
            {
                DebugLog.info("OM.ActivationRecord", "ClientProtocolException:" + localClientProtocolException.getMessage());
                return;
            }
            catch (IOException localIOException)
            {
                DebugLog.info("OM.ActivationRecord", "IOException:" + localIOException.getMessage());
                return;
            }
            catch (Exception localException)
            {
                DebugLog.info("OM.ActivationRecord", "Exception:" + localException.getMessage());
                return;
            }
        }
        catch (Exception localException)
        {
            // Failures before the inner try, such as fetching the URL or encoding, are swallowed
            // without a log.
            return;
        }
    }
}
