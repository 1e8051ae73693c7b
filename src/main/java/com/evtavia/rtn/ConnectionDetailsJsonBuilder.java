/*
 * Builds the body of a connection report from an RtnParams object as comma-joined JSON members,
 * with no surrounding braces. Each private builder writes one section from the params fields into
 * a JSONObject, serializes it with JSONValue.toJSONString and prefixes it with its quoted key,
 * such as "Session":. getConnectionDetailsJSON calls the builders in a fixed order: Session,
 * Connection, ClientDetails, NetworkInfo, Location. It appends only the sections that came back
 * non-empty.
 */
package com.evtavia.rtn;

import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.Util.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.simple.JSONValue;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionDetailsJsonBuilder {

	private static final String TAG = ConnectionDetailsJsonBuilder.class.getName();

	/**
	 * Every section reads from this object when it is built, so changes made before
	 * getConnectionDetailsJSON is called appear in the output.
	 */
	RtnParams params;
	
	public ConnectionDetailsJsonBuilder(RtnParams params)
	{
		this.params = params;
	}
	
	private String buildSessionJson()
	{
		StringBuilder sb = new StringBuilder();
		JSONObject json = new JSONObject();
		try
		{
			json.put("dialerID", params.dialerId);
			json.put("counter", params.counter);
			String subStr = JSONValue.toJSONString(json);
			sb.append("\"Session\":" + subStr);
		}
		catch (JSONException e)
		{
			DebugLog.error(TAG, "getSessionJSONP:", e.getMessage());
			// A section that fails to build becomes an empty string, which
			// getConnectionDetailsJSON leaves out.
			sb = new StringBuilder("");
		}

		return sb.toString();
	}
	
	private String buildConnectionStatusJson()
	{
		StringBuilder sb = new StringBuilder();
		JSONObject json = new JSONObject();
		// Status is written as the string "1" or "0", not as a JSON boolean or number.
		String status = params.connected ? "1" : "0";
		try
		{
			json.put("Status", status);
			// When not connected, errorCode must be set, because its toString() text becomes
			// ErrorCode; connected reports carry no ErrorCode.
			if(!params.connected)
			{
				json.put("ErrorCode", params.errorCode.toString());
			}
			String subStr = JSONValue.toJSONString(json);
			sb.append("\"Connection\":" + subStr);
		}
		catch (JSONException e)
		{
			DebugLog.error(TAG, "getConnectionStatusJSON:", e.getMessage());
			sb = new StringBuilder("");
		}
		
		return sb.toString();
	}
	
	private String buildClientDetailsJson()
	{
		StringBuilder sb = new StringBuilder();
		JSONObject json = new JSONObject();
		try
		{
			json.put("OMVersion", params.omVersion);
			json.put("ClientPlatform", params.clientPlatform);
			json.put("ClientOSVersion", params.getOSVersion());
			json.put("ClientMAC", params.clientMac);
			String subStr = JSONValue.toJSONString(json);
			sb.append("\"ClientDetails\":" + subStr);
		}
		catch (JSONException e)
		{
			DebugLog.error(TAG, "getClientDetailsJSON:", e.getMessage());
			sb = new StringBuilder("");
		}
		
		return sb.toString();
	}
	
	private String buildNetworkInfoJson()
	{
		StringBuilder sb = new StringBuilder();
		JSONObject json = new JSONObject();
		try
		{
			json.put("APMAC", params.apMac);
			json.put("ClientIP", params.clientIp);
			// The SSID is URL-encoded as UTF-8, so "My Net" is stored as "My+Net".
			json.put("SSID", URLEncoder.encode(params.ssid, "UTF-8"));
			json.put("RSSI", params.rssi);
			String subStr = JSONValue.toJSONString(json);
			sb.append("\"NetworkInfo\":" + subStr);
		}
		catch (JSONException e)
		{
			DebugLog.error(TAG, "getNetworkInfoJSON:", e.getMessage());
			sb = new StringBuilder("");
		}
		catch(UnsupportedEncodingException ue)
		{
			DebugLog.error(TAG, "getNetworkInfoJSON:", ue.getMessage());
			sb = new StringBuilder("");
		}
		
		return sb.toString();
	}
	
	private String buildLocationJson()
	{
		StringBuilder sb = new StringBuilder();
		JSONObject json = new JSONObject();
		String location = params.location;
		// A null location, or one shorter than two characters, leaves the Location section out
		// entirely.
		if((location!=null)&&(location.length() > 1))
        {
			// Pick out the lat/long from the location string
	        String[] coords = location.split(",");
	        // Expects "lat,lng": "12.5,-3.25" gives Lat 12.5 and Lng -3.25, and any parts after
	        // the second are ignored. A non-numeric part throws NumberFormatException, which
	        // empties the section.
	        if (coords.length > 1)
	        {
				try
				{
					json.put("Lat", new Float(coords[0]));
					json.put("Lng", new Float(coords[1]));
					json.put("Source", params.locationSource);
					String subStr = JSONValue.toJSONString(json);
					sb.append("\"Location\":" + subStr);
				}
				catch (NumberFormatException nfe)
				{
					DebugLog.error(TAG, "getLocationJson:", nfe.getMessage());
					sb = new StringBuilder("");
				}
				catch (JSONException e)
				{
					DebugLog.error(TAG, "getLocationJson:", e.getMessage());
					sb = new StringBuilder("");
				}
	        }
        }
		
		return sb.toString();
	}
	
	public String getConnectionDetailsJSON()
	{
		StringBuilder connectionDetails = new StringBuilder();
		
		// Session goes first with no leading comma, and each later section is prefixed with one.
		String sessionStr = buildSessionJson();
		if(!StringUtils.isNullOrEmpty(sessionStr))
		{
			connectionDetails.append(sessionStr);
		}
		
		String msg = buildConnectionStatusJson();
		if(!StringUtils.isNullOrEmpty(msg))
		{
			connectionDetails.append(",");
			connectionDetails.append(msg);
		}
		
		msg = buildClientDetailsJson();
		if(!StringUtils.isNullOrEmpty(msg))
		{
			connectionDetails.append(",");
			connectionDetails.append(msg);
		}
		
		msg = buildNetworkInfoJson();
		if(!StringUtils.isNullOrEmpty(msg))
		{
			connectionDetails.append(",");
			connectionDetails.append(msg);
		}
		
		msg = buildLocationJson();
		if(!StringUtils.isNullOrEmpty(msg))
		{
			connectionDetails.append(",");
			connectionDetails.append(msg);
		}
		
		// The text has no outer braces, for example "Session":{...},"Connection":{"Status":"1"},
		// so the caller must wrap it in an object.
		return connectionDetails.toString();
	}
}
