/*
 * Percent-encodes a URL while keeping its structure. encodeUrl splits off the query after the
 * first '?' and the fragment after the last '#', then passes them through encodeQuery and
 * encodeComponent. encodeQuery rebuilds the query one parameter at a time, and encodeComponent
 * decodes and then re-encodes each name, value or fragment as UTF-8. Errors are logged under the
 * encoder's tag rather than thrown, so a caller gets a query with the failing parameter dropped,
 * or an empty string.
 */
package com.ValvoZa.ZainPass.http;

import com.ValvoZa.ZainPass.Util.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PassUrlEncoder {
    private final String tag = "IPassURLEncoder";

    public PassUrlEncoder()
    {
    }

    /**
     * Works in two passes: the pieces split on '&' are first grouped into parameters, then each
     * parameter is encoded and the parameters are joined with '&'. For example, "a=1&b&c=x y"
     * groups "b" into a's value, giving "a=1%26b&c=x+y".
     */
    private String encodeQuery(String query)
    {
        StringBuilder result = new StringBuilder();
        String[] pieces = query.split("&");
        // Keyed by parameter index in a LinkedHashMap, so parameters are written back in their
        // original order.
        Map<Integer, QueryParam> params = new LinkedHashMap<>();
        int i = 0;
        for (int j = 0; j < pieces.length; j++)
        {
            if (pieces[j].indexOf("=") == -1)
            {
                // A piece without '=' is treated as part of the previous parameter's value.
                if (i > 0)
                {
                    QueryParam previous = params.get(i - 1);
                    previous.value = (previous.value + "&" + pieces[j]);
                    params.put(i - 1, previous);
                }
                else
                {
                    // A leading piece without '=' becomes a bare parameter with a null value, and
                    // is later written as the name alone.
                    QueryParam bareParam = new QueryParam();
                    bareParam.name = pieces[j];
                    bareParam.value = null;
                    params.put(i, bareParam);
                    i++;
                }
            }
            else
            {
                // Only the first '=' splits name from value, so "a=b=c" gives value "b=c".
                String[] nameAndValue = pieces[j].split("=", 2);
                String value;
                if (nameAndValue.length > 1)
                {
                    value = nameAndValue[1];
                }
                else
                {
                    value = "";
                }
                QueryParam param = new QueryParam();
                param.name = nameAndValue[0];
                param.value = value;
                params.put(i, param);
                i++;
            }
        }
        for (Map.Entry<Integer, QueryParam> entry : params.entrySet())
        {
            try
            {
                String encodedName = encodeComponent(entry.getValue().name);
                String encodedValue;
                if (entry.getValue().value != null)
                    encodedValue = encodeComponent(entry.getValue().value);
                else
                    encodedValue = null;
                // The first parameter written gets no leading '&'.
                if (result.length() == 0)
                    result.append(encodedName);
                else
                    result.append("&" + encodedName);
                if (encodedValue != null)
                    result.append("=" + encodedValue);
            }
            catch (Exception e)
            {
                // A parameter whose encoding throws is logged and left out, and the remaining
                // parameters are still written.
                DebugLog.error("IPassURLEncoder", e.getMessage().toString());
            }
        }
        return result.toString();
    }

    // Decodes first so already-encoded input is not encoded twice.
    private static String encodeComponent(String text)
    {
        String decoded = null;
        try
        {
            // Decoding also turns '+' into a space, so "a%20b" and "a+b" both come out as "a+b".
            decoded = URLDecoder.decode(text, "UTF-8");
        }
        catch (Exception e)
        {
            // URLDecoder rejects malformed '%' sequences, and in that case the text is encoded
            // exactly as given.
            decoded = text;
        }
        try
        {
            return URLEncoder.encode(decoded, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            DebugLog.error("IPassURLEncoder", e.getMessage().toString());
        }
        // Reached only if UTF-8 is reported unsupported; the decoded but unencoded text is
        // returned then.
        return decoded;
    }

    public final String encodeUrl(String url)
    {
        String fragment = null;
        StringBuilder result = new StringBuilder();
        String encoded = "";
        try
        {
            // Every branch below tests for an index greater than 0, so a '?' or '#' at position 0
            // does not split the URL.
            int queryIndex = url.indexOf("?");
            int fragmentIndex = url.lastIndexOf("#");
            // A '?' after the '#' belongs to the fragment, not to a query.
            if ((fragmentIndex > 0) && (queryIndex > fragmentIndex))
                queryIndex = -1;
            String query;
            if ((queryIndex > 0) && (fragmentIndex > 0))
            {
                String base = url.substring(0, queryIndex);
                query = url.substring(queryIndex + 1, fragmentIndex);
                fragment = url.substring(fragmentIndex + 1);
                url = base;
            }
            else if (queryIndex > 0)
            {
                String base = url.substring(0, queryIndex);
                query = url.substring(queryIndex + 1);
                url = base;
            }
            else if (fragmentIndex > 0)
            {
                String base = url.substring(0, fragmentIndex);
                fragment = url.substring(fragmentIndex + 1);
                url = base;
                query = null;
            }
            else
            {
                query = null;
            }

            // The base is appended unencoded, and only its spaces change, at the final replace.
            result.append(url);
            if (query != null)
            {
                String encodedQuery = encodeQuery(query);
                if (encodedQuery != null)
                    encodedQuery = encodedQuery.replaceAll("\\+", "%20");
                result.append("?" + encodedQuery);
            }
            if (fragment != null)
                result.append("#" + encodeComponent(fragment));

            encoded = result.toString();
            return encoded.replaceAll(" ", "%20");
        }
        catch (Exception e)
        {
            DebugLog.error("IPassURLEncoder", e.getMessage().toString());
        }
        // Returns an empty string if an exception occurs before the result is assembled.
        return encoded;
    }
}
