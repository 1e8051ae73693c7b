/*
 * Converts a hyphen-separated hex string to lower-case colon form, returning "" for null or empty
 * input.
 */
package com.ValvoZa.ZainPass.Util;

import java.util.Locale;

/**
 *	Simple formatter class
 */
public final class OmFormatter {
	/*
	 *	This method returns the string of current hex number with colon
	 *
	 * @param str is String of hex format with hyphen like FF-FF-FF-FF-FF-FF
	 * @return a lower case string of hex format with colon like ff:ff:ff:ff:ff:ff
	*/

	public static String convertToOMFormat(String str) {
		String ret = "";
		if (str != null && str.length() != 0) {
			ret = str.replace('-',  ':');
			// Locale.ENGLISH keeps the lowercasing independent of the device locale.
			ret = ret.toLowerCase(Locale.ENGLISH);
		}

		return ret;
	}
}
