/*
 * Static helpers that fetch a URL with a plain HttpURLConnection GET, using 20-second connect and
 * read timeouts, into a String or into a file. Errors are logged and reported through the return
 * value instead of being thrown.
 */
package com.ValvoZa.ZainPass.http;

import com.ValvoZa.ZainPass.Util.DebugLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUtil
{
	/**
	 * HttpGet
	 * 
	 * return null when error occurs
	 * 
	 *
	 */
	
	public static String HttpGet(String url)
	{
        // Stays null on any exception; HttpURLConnection.getInputStream() throws for 4xx and 5xx
        // responses, so those also return null.
        String result = null;

        DebugLog.i("OM.HttpGet", "HttpGet: " + url);
        try {
            // open the connection
        	URL destUrl = new URL(url);
        	HttpURLConnection connection = (HttpURLConnection)destUrl.openConnection();
        	
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(20 * 1000);
            connection.setReadTimeout(20 * 1000);
            
            connection.connect();
        	
            // read the contents
            StringBuilder sb = new StringBuilder();
            // Characters are decoded with the platform default charset, whatever charset the
            // response declares.
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            char[] buffer = new char[4096];
            int length = 0;
            // read() returns -1 at the end of the stream, which ends the loop.
            while ((length = br.read(buffer)) > 0) {
                sb.append(buffer, 0, length);
            }
            
            connection.disconnect();
            
            result = sb.toString();
        } catch (Exception e) {
            DebugLog.e("OM.HttpGet", String.format("HttpGet url exception %s", e.getMessage()));
        }
        return result;
    }
	
    /**
     * Overwrites the file (append is false) with the raw response bytes. Returns true only when
     * the whole body was written and false on any exception, which can leave a partly written
     * file.
     */
    public static boolean HttpGetToFile(String url, String file)
    {
        DebugLog.i("OM.HttpGet", "HttpGetToFile: " + url + " " + file);
        HttpURLConnection connection = null;
        try {
            // open the connection
        	URL destUrl = new URL(url);
        	connection = (HttpURLConnection)destUrl.openConnection();
        	
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(20 * 1000);
            connection.setReadTimeout(20 * 1000);
            
            connection.connect();
        	
            // read the contents
            FileOutputStream fileOutputStream = new FileOutputStream(file, false /*append*/);
            BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
            byte[] readContent = new byte[4096];
            int length = 0;
            while ((length = in.read(readContent)) > 0) {
            	fileOutputStream.write(readContent, 0, length);
            }
            fileOutputStream.close();
            in.close();
        } catch (Exception e) {
            DebugLog.e("OM.HttpGet", String.format("HttpGet url exception %s", e.getMessage()));
            return false;
        } finally {
            // Runs after both success and failure, so the connection is released either way.
            if (null != connection)
                connection.disconnect();
        }
        return true;
    }
}
