/*
 * Builds lists of SignalLevel ranges from signal-threshold XML, keyed by connection phase, and
 * looks up the range that holds a given signal value. processXml is called one parser event at a
 * time and keeps state between calls. currentLevels is the list for the latest recognised
 * SignalNotification, and currentLevel is the latest Level, so Notification and Error elements
 * fill in the level they are nested in. Lookups read levelsByType, so they only give results after
 * parsing.
 */
package com.ValvoZa.ZainPass.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class SignalLevelConfig extends XmlParserBase
{
	private final String signalThresholdTag = "SignalThreashold";
	private final String wifiTag = "WiFi";
	private final String signalNotificationsTag = "SignalNotifications";
	private final String signalNotificationTag = "SignalNotification";
	private final String signalLevelsTag = "SignalLevels";
	private final String levelTag = "Level";
	private final String preConnectTag = "PreConnect";
	private final String idTag = "Id";
	private final String postConnectFailTag = "PostConnectFail";
	private final String includeErrorsTag = "IncludeErrors";
	private final String errorTag = "Error";
	private final String minTag = "Min";
	private final String maxTag = "Max";
	private final String typeTag = "Type";
	private final String notificationTag = "Notification";
	private final String messageIdTag = "MessageId";

	/**
	 * Element-name paths from the document root to each element of interest; each longer path
	 * extends the previous one, so a Level sits inside a SignalNotification and an Error inside a
	 * Notification.
	 */
	private final String signalPath[] = {signalThresholdTag, wifiTag, signalNotificationsTag, signalNotificationTag};
	private final String levelPath[] = {signalThresholdTag, wifiTag, signalNotificationsTag, signalNotificationTag, signalLevelsTag, levelTag};
	private final String notificationPath[] = {signalThresholdTag, wifiTag, signalNotificationsTag, signalNotificationTag, signalLevelsTag, levelTag, notificationTag};
	private final String errorPath[] = {signalThresholdTag, wifiTag, signalNotificationsTag, signalNotificationTag, signalLevelsTag, levelTag, notificationTag, includeErrorsTag, errorTag};

	/**
	 * Maps the PreConnect or PostConnectFail tag string to the list of SignalLevel objects parsed
	 * for that type; the collections are raw, so values are cast when read.
	 */
	Map levelsByType;
	String currentValue;
	private ArrayList currentLevels;
	SignalLevel currentLevel;

	public SignalLevelConfig()
	{
		levelsByType = new HashMap();
	}

	@Override
	final boolean processXml(XmlPullParser xml) throws XmlPullParserException
	{
		switch (xml.getEventType())
		{
			case XmlPullParser.START_TAG:
				if (isCurrentPath(signalPath))
				{
					currentValue = readAttribute(xml, typeTag);
					// The Type attribute is compared ignoring case, so "preconnect" also matches;
					// a later SignalNotification of the same type replaces the earlier list in the
					// map.
					if (currentValue.equalsIgnoreCase(preConnectTag))
					{
						currentLevels = new ArrayList();
						levelsByType.put(preConnectTag, currentLevels);
					}
					else if (currentValue.equalsIgnoreCase(postConnectFailTag))
					{
						currentLevels = new ArrayList();
						levelsByType.put(postConnectFailTag, currentLevels);
					}
				}

				if (isCurrentPath(levelPath))
				{
					// The new Level joins the current list before its bounds are set; Min and Max
					// are kept as the raw attribute strings and are only parsed at lookup.
					currentLevel = new SignalLevel();
					currentLevels.add(currentLevel);
					currentValue = readAttribute(xml, minTag);
					currentLevel.setMin(currentValue);
					currentValue = readAttribute(xml, maxTag);
					currentLevel.setMax(currentValue);
				}
				else if (isCurrentPath(notificationPath))
				{
					// Notification attributes are stored on the enclosing Level, which is the last
					// one created.
					currentValue = readAttribute(xml, idTag);
					currentLevel.setNotificationId(currentValue);
					currentValue = readAttribute(xml, messageIdTag);
					currentLevel.setMessageId(currentValue);
				}

				break;

			case XmlPullParser.END_TAG:
				// Error text is taken on the closing tag and appended to the enclosing level's
				// error list, one entry per Error element.
				if (isCurrentPath(errorPath))
				{
					currentValue = getText();
					currentLevel.errorList.add(currentValue);
				}

				break;
		}

		return true;
	}

	private static String readAttribute(XmlPullParser xml, String attr)
	{
		return xml.getAttributeValue(null, attr);
	}

	/**
	 * Returns the first PreConnect level in document order whose inclusive Min..Max range holds
	 * the value, or null if none does; for example a Level with Min -80 and Max -60 matches -70,
	 * -80 and -60 but not -59. Bounds are parsed on every call, so a non-numeric or absent bound
	 * raises NumberFormatException. The method also reassigns the shared currentLevels field.
	 */
	public final SignalLevel getPreSignalLevel(int level) {
		currentLevels = (ArrayList)levelsByType.get(preConnectTag);
		for (int i = 0; i < currentLevels.size(); i++) {
			SignalLevel sl = (SignalLevel)currentLevels.get(i);
			int min = Integer.parseInt(sl.getMin());
			int max = Integer.parseInt(sl.getMax());
			if (level >= min && level <= max)
				return sl;
		}
		
		return null;
	}
	
	/**
	 * Same inclusive first-match search as getPreSignalLevel, run over the PostConnectFail list.
	 */
	public final SignalLevel getPostSignalLevel(int signalLevel) {
		currentLevels = (ArrayList)levelsByType.get(postConnectFailTag);
		for (int i = 0; i < currentLevels.size(); i++) {
			SignalLevel sl = (SignalLevel)currentLevels.get(i);
			int min = Integer.parseInt(sl.getMin());
			int max = Integer.parseInt(sl.getMax());
			if (signalLevel >= min && signalLevel <= max)
				return sl;
		}
		
		return null;
	}

}
