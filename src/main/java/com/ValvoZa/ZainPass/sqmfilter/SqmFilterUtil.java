/*
 * Helpers for the SQM filter. They resolve a backslash-separated path to an attribute name for a
 * given record type and subtype, map record types to root element names and subtypes, and hash
 * values for the hashed visibility. getElementNameFromXPath uses the two mapping methods to
 * validate the path's leading segments before returning its last segment.
 */
package com.ValvoZa.ZainPass.sqmfilter;

import android.util.Base64;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StringUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final public class SqmFilterUtil {

	// Methods //
	public static String getElementNameFromXPath(final String value,
			final String type, final String recordSubType) {

		String name = null;
		try {

			// The regex "\\\\" splits on a single backslash character.
			final String[] xpathElements = value
					.split("\\\\");
			final String rootElement = getRecordTypeRootElement(type);
			final String subRecordTypeElement = getRecordSubType(type,
					recordSubType);
			boolean isClientRemoved = false;

			// validate the root element
			if (!StringUtils.isNullOrEmpty(xpathElements[0]))
			{
				// A non-empty first segment must equal the type's root element, for example
				// "sqmlist" for application. An empty first segment, as in a path that starts with
				// a backslash, skips validation. A null type or null value raises a
				// NullPointerException, which is caught, so the method returns null.
				if (!rootElement.equalsIgnoreCase(xpathElements[0]))
					return name;
				// isClientRemoved is true when type is contained in "connection", "device" or
				// "application", for example "connection"; only then is the second segment
				// checked.
				isClientRemoved = "connection".contains(type)
						|| "device".contains(type)
						|| "application".contains(type);
			}

			// Index 1 throws for a one-segment path and the exception is not caught; a null sub
			// type element matches nothing, so only geoLocation can pass.
			if (isClientRemoved && !StringUtils.isNullOrEmpty(xpathElements[1])) {
				if (xpathElements[1].equalsIgnoreCase(subRecordTypeElement)
						|| xpathElements[1]
								.equalsIgnoreCase("geoLocation")) {
					// sub record type or geoLocation matches, go on to the field name
				} else
					return name;
			}

			// get the field name
			if (!StringUtils.isNullOrEmpty(value)) {
				// The field name is everything after the last backslash. For example,
				// "connection\wifi\ssid" with type connection and subtype wifi passes both checks
				// and gives "ssid".
				int fieldPos = value.lastIndexOf('\\');
				name = value.substring(fieldPos + 1);
			}
		} catch (NullPointerException e) {
			DebugLog.error("SqmFilterUtil", e.getMessage());
		}
		return name;
	}

	public static String getRecordSubType(final String type,
			final String recordSubtype) {

		String typeStr = null;
		// Only connection records have a subtype here, returned as lowercase "wifi" or "mobile";
		// every other combination, including empty input, gives null.
		if (!StringUtils.isNullOrEmpty(type)
				&& !StringUtils.isNullOrEmpty(recordSubtype)) {
			if (type.equalsIgnoreCase("connection")) {

				if (recordSubtype.equalsIgnoreCase("wifi")) {
					typeStr = "wifi";
				} else if (recordSubtype.equalsIgnoreCase("mobile")) {
					typeStr = "mobile";
				}
			} else if (type.equalsIgnoreCase("application")) {
				// no sub type for application records
			} else if (type.equalsIgnoreCase("useracceptance")) {
				// no sub type for user acceptance records
			}
		}
		return typeStr;
	}

	public static String getRecordTypeRootElement(final String type) {

		// Unknown or empty types give null, and application records use the root element
		// "sqmlist".
		String name = null;
		if (!StringUtils.isNullOrEmpty(type)) {
			if (type.equalsIgnoreCase("client")) {
				name = "client";
			} else if (type.equalsIgnoreCase("connection")) {
				name = "connection";
			} else if (type.equalsIgnoreCase("application")) {
				name = "sqmlist";
			} else if (type.equalsIgnoreCase("useracceptance")) {
				name = "useracceptance";
			} else if (type
					.equalsIgnoreCase("connectionQuality")) {
				name = "connectionQuality";
			}
		}
		return name;
	}

	// hash the data
	public static String hashData(final String data) {
		String hashedValue = null;
		try {
			MessageDigest md;
			// Returns the Base64 encoding, without line breaks, of the MD5 digest of the value's
			// bytes in the platform default charset, or null if MD5 is unavailable.
			md = MessageDigest.getInstance("MD5");
			byte[] bytes = data.getBytes();
			md.update(bytes, 0, bytes.length);
			byte[] digest = md.digest();
			String base64 = Base64.encodeToString(digest, Base64.NO_WRAP);
			hashedValue = base64;
		} catch (NoSuchAlgorithmException e) {
			DebugLog.error("SqmFilterUtil",
					e.getMessage());
		}

		return hashedValue;
	}
}
