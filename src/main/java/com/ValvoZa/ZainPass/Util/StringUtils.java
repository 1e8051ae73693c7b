package com.ValvoZa.ZainPass.Util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import android.content.Context;
import android.text.format.DateFormat;

/**
 * String helpers shared across the app.
 */
public final class StringUtils {

	private StringUtils() {
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String null2Empty(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Escapes the five XML special characters; null stays null.
	 */
	public static String XmlEscape(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The current time in UTC, in the "MM/dd/yyyy HH:mm:ss" form of the SQM records.
	 */
	public static String getCurrentTimeInUTC() {
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	/**
	 * One decimal place, e.g. 12.3.
	 */
	public static String getDecimalString(double value) {
		return new DecimalFormat("0.0").format(value);
	}

	/**
	 * The time of day of date in the device's 12/24-hour setting.
	 */
	public static String getTimeString(Date date, Context context) {
		return DateFormat.getTimeFormat(context).format(date);
	}

	/**
	 * An IPv4 address as Android's Wi-Fi APIs give it (first octet in the low byte), dotted.
	 */
	public static String ipAddressToString(int address) {
		return (address & 0xff) + "." + ((address >> 8) & 0xff) + "." + ((address >> 16) & 0xff) + "."
				+ ((address >> 24) & 0xff);
	}
}
