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
     * Rebuilds a raw query with each name and value percent-encoded, keeping order, e.g. "a=1 2&b"
     * gives "a=1+2&b".
     */
    private String encodeQuery(String paramString)
    {
        StringBuilder localStringBuilder = new StringBuilder();
        // split drops trailing empty pieces, so "a=1&&" yields one parameter.
        String[] arrayOfString = paramString.split("&");
        Map<Integer, QueryParam> localLinkedHashMap = new LinkedHashMap<>();
        int i = 0;
        for (int j = 0; j < arrayOfString.length; j++)
        {
            // Example: "q=x&y" gives one parameter q with value "x&y".
            if (arrayOfString[j].indexOf("=") == -1)
            {
                // A piece without '=' is treated as part of the previous parameter's value.
                if (i > 0)
                {
                    QueryParam localQueryParam1 = localLinkedHashMap.get(i - 1);
                    localQueryParam1.value = (localQueryParam1.value + "&" + arrayOfString[j]);
                    localLinkedHashMap.put(i - 1, localQueryParam1);
                }
                else
                {
                    // A leading piece without '=' becomes a bare name with null value, written
                    // later without '='.
                    QueryParam localQueryParam3 = new QueryParam();
                    localQueryParam3.name = arrayOfString[j];
                    localQueryParam3.value = null;
                    localLinkedHashMap.put(i, localQueryParam3);
                    i++;
                }
            }
            else
            {
                // Only the first '=' splits name from value, so "a=b=c" gives value "b=c".
                String[] arrayOfString2 = arrayOfString[j].split("=", 2);
                String str1;
                if (arrayOfString2.length > 1)
                {
                    str1 = arrayOfString2[1];
                }
                else
                {
                    // "a=" keeps an empty value so the output still has "a=".
                    str1 = "";
                }
                QueryParam localQueryParam2 = new QueryParam();
                localQueryParam2.name = arrayOfString2[0];
                localQueryParam2.value = str1;
                localLinkedHashMap.put(i, localQueryParam2);
                i++;
            }
        }
        for (Map.Entry<Integer, QueryParam> localEntry : localLinkedHashMap.entrySet())
        {
            try
            {
                String str2 = encodeComponent(localEntry.getValue().name);
                String str3;
                if (localEntry.getValue().value != null)
                    str3 = encodeComponent(localEntry.getValue().value);
                else
                    str3 = null;
                if (localStringBuilder.length() == 0)
                    localStringBuilder.append(str2);
                else
                    localStringBuilder.append("&" + str2);
                if (str3 != null)
                    localStringBuilder.append("=" + str3);
            }
            catch (Exception localException2)
            {
                // A failed parameter is logged and left out; the rest are still written.
                DebugLog.error("IPassURLEncoder", localException2.getMessage().toString());
            }
        }
        return localStringBuilder.toString();
    }

    // Decodes first so already-encoded input is not encoded twice.
    private static String encodeComponent(String paramString)
    {
        // Malformed escapes make decode throw; the raw text is then encoded as is.
        String decoded = null;
        try
        {
            decoded = URLDecoder.decode(paramString, "UTF-8");
        }
        catch (Exception localException)
        {
            decoded = paramString;
        }
        try
        {
            return URLEncoder.encode(decoded, "UTF-8");
        }
        catch (UnsupportedEncodingException localUnsupportedEncodingException)
        {
            DebugLog.error("IPassURLEncoder", localUnsupportedEncodingException.getMessage().toString());
        }
        // Only reached if UTF-8 is unsupported; returns the decoded, unencoded text.
        return decoded;
    }

    /**
     * Splits the URL at the first '?' and last '#', encodes query and fragment, and leaves the
     * base untouched.
     */
    public final String encodeUrl(String paramString)
    {
        String fragment = null;
        StringBuilder localStringBuilder = new StringBuilder();
        String encoded = "";
        try
        {
            // Index 0 counts as absent, so a URL starting with '?' or '#' is copied unchanged.
            int i = paramString.indexOf("?");
            int j = paramString.lastIndexOf("#");
            // A '?' after the '#' belongs to the fragment, not to a query.
            if ((j > 0) && (i > j))
                i = -1;
            String query;
            if ((i > 0) && (j > 0))
            {
                String base = paramString.substring(0, i);
                query = paramString.substring(i + 1, j);
                fragment = paramString.substring(j + 1);
                paramString = base;
            }
            else if (i > 0)
            {
                String base = paramString.substring(0, i);
                query = paramString.substring(i + 1);
                paramString = base;
            }
            else if (j > 0)
            {
                String base = paramString.substring(0, j);
                fragment = paramString.substring(j + 1);
                paramString = base;
                query = null;
            }
            else
            {
                query = null;
            }

            localStringBuilder.append(paramString);
            if (query != null)
            {
                String str3 = encodeQuery(query);
                if (str3 != null)
                    str3 = str3.replaceAll("\\+", "%20");
                localStringBuilder.append("?" + str3);
            }
            if (fragment != null)
                localStringBuilder.append("#" + encodeComponent(fragment));

            encoded = localStringBuilder.toString();
            // Catches spaces in the unencoded base part.
            return encoded.replaceAll(" ", "%20");
        }
        catch (Exception localException)
        {
            DebugLog.error("IPassURLEncoder", new String[] {localException.getMessage().toString()});
        }
        // On any failure this is the empty string, not the input URL.
        return encoded;
    }
}
