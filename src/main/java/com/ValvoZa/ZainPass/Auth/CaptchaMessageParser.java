/*
 * Cuts the WISPAccessGatewayParam block out of a gateway response and collects its pre-login
 * values into one CGInfo. parse checks the block's start and end tags, then hands the substring to
 * the inherited processXmlResponse. The processXml override handles end-tag events and, when the
 * current element path matches one of the listed paths, passes the element text to setGISTagValue.
 * MessageType and ResponseCode are taken from either a PreLogin or a PreLoginStatusReply element.
 * Each parser instance fills a single CGInfo, and CGAuthenticator creates a new parser for each
 * response.
 */
package com.ValvoZa.ZainPass.Auth;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StringUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class CaptchaMessageParser extends CaptchaMessageParser2 {
	
	//Captcha specific tags.
	private final String[] messageTypePath = new String[] { "WISPAccessGatewayParam", "PreLogin", "MessageType" };
	/**
	 * Each path lists element names from the root element down to the field.
	 */
	private final String[] responseCodePath = new String[] { "WISPAccessGatewayParam", "PreLogin", "ResponseCode" };
	private final String[] preLoginMethodPath = new String[] { "WISPAccessGatewayParam", "PreLogin", "PreLoginMethod" };
	private final String[] preLoginUrlPath = new String[] { "WISPAccessGatewayParam", "PreLogin", "PreLoginURL" };
	private final String[] retryLimitPath = new String[] { "WISPAccessGatewayParam", "PreLogin", "RetryLimit" };
	private final String[] preLoginResultsUrlPath = new String[] { "WISPAccessGatewayParam", "PreLogin", "PreLoginResultsURL" };

	/**
	 * The status reply shares MessageType and ResponseCode with PreLogin but adds RetryCount
	 * instead of the URLs and limit.
	 */
	private final String[] statusReplyMessageTypePath = new String[] { "WISPAccessGatewayParam", "PreLoginStatusReply", "MessageType" };
	private final String[] statusReplyResponseCodePath = new String[] { "WISPAccessGatewayParam", "PreLoginStatusReply", "ResponseCode" };
	private final String[] statusReplyRetryCountPath = new String[] { "WISPAccessGatewayParam", "PreLoginStatusReply", "RetryCount"};

	/**
	 * Returned as-is by GetCGInfo, so callers see whatever parse has filled in.
	 */
	private CGInfo cgInfo = new CGInfo();
	
	public final CGInfo GetCGInfo() {
		return cgInfo;
	}

	@Override
	public final boolean parse(String response) {
		
		DebugLog.i("OM.CaptchaMessageParser", "start parse");
		
		if (StringUtils.isNullOrEmpty(response)) {
			DebugLog.e("OM.CaptchaMessageParser", "no gis response found");
			return false;
		}
		
		// Returns false only for an empty response or a missing start or closing tag. Once parsing
		// starts it returns true even if no captcha fields were found.
		if (!response.contains("<WISPAccessGatewayParam")) {
			DebugLog.e("OM.CaptchaMessageParser", "no start tag found");
			return false;
		}		
		
		// Uses the first opening tag and the first closing tag; text outside that block, such as
		// surrounding HTML, is dropped.
		int start = response.indexOf("<WISPAccessGatewayParam");
		int end = response.indexOf("</WISPAccessGatewayParam");
		int nodeLenth = "</WISPAccessGatewayParam".length();
	
		// nodeLenth is 24, so a closing tag at index 100 in a 125-character body passes (100 + 24
		// + 1 = 125) and the substring ends at 125; a 124-character body is rejected.
		if (end < 0 || end + nodeLenth + 1 > response.length()) {
			DebugLog.e("OM.CaptchaMessageParser", "no end tag found");
			return false;
		}
	
		// The +1 keeps the closing '>' of the end tag. A missing or truncated closing tag is
		// rejected above.
		String gisData = response.substring(start, end + nodeLenth + 1);				
		
		processXmlResponse(gisData);
		return true;		
	}

	@Override
	protected final boolean processXml(XmlPullParser parser) throws XmlPullParserException 
	{
		// Always true; nothing here stops processing early.
		boolean processingComplete = true;
		
		int event = parser.getEventType();
		
		switch (event) 
		{
			// Only END_TAG events are handled; every other event type falls through unchanged.
			case XmlPullParser.END_TAG: 			
				if (isCurrentPath(messageTypePath) || isCurrentPath(statusReplyMessageTypePath)) {
					
					setGISTagValue("MessageType", getText());
				} 
				else if (isCurrentPath(responseCodePath) || isCurrentPath(statusReplyResponseCodePath)) {					
					setGISTagValue("ResponseCode", getText());
				}
				else if (isCurrentPath(preLoginMethodPath)) {					
					setGISTagValue("PreLoginMethod", getText());
				}
				else if (isCurrentPath(preLoginUrlPath)) {					
					setGISTagValue("PreLoginURL", getText());
				}
				else if (isCurrentPath(retryLimitPath)) {					
					setGISTagValue("RetryLimit", getText());
				}
				else if (isCurrentPath(preLoginResultsUrlPath)) {					
					setGISTagValue("PreLoginResultsURL", getText());
				}
				else if (isCurrentPath(statusReplyRetryCountPath)) {					
					setGISTagValue("RetryCount", getText());
				}
				break;
		}
		return processingComplete;
	}

	@Override
	protected final void setGISTagValue(String tag, String text) {
		
		// Tag names are compared case-insensitively, except RetryCount, which must match exactly.
		DebugLog.i("OM.CaptchaMessageParser", "GIS Tag Name: " + tag + " GIS Tag value:" + text );			

		if(tag.equalsIgnoreCase("PreLoginMethod"))
			cgInfo.setPreLoginMethod(text);
		else if(tag.equalsIgnoreCase("PreLoginURL"))
			cgInfo.setPreLoginUrl(text);
		else if(tag.equalsIgnoreCase("PreLoginResultsURL"))
			cgInfo.setPreLoginResultsUrl(text);
		else if(tag.equalsIgnoreCase("RetryLimit")) {			
			// Numeric fields are trimmed first so surrounding whitespace or newlines still parse;
			// non-numeric text makes Integer.parseInt throw NumberFormatException from here.
			String str = text.trim();
			cgInfo.setPreLoginRetryLimit(Integer.parseInt(str));
		}
		else if(tag.equals("RetryCount")) {
			String str = text.trim();
			cgInfo.setPreLoginRetryCount(Integer.parseInt(str));
		} else if(tag.equalsIgnoreCase("MessageType")) {
			String str = text.trim();
			cgInfo.setMessageType(Integer.parseInt(str));
		} else if(tag.equalsIgnoreCase("ResponseCode")) {			
			String str = text.trim();
			cgInfo.setReponseCode(Integer.parseInt(str));
		} else if(tag.equalsIgnoreCase("ReplyMessage")) {
			cgInfo.setReplyMessage(text);								
		}
	}
}
