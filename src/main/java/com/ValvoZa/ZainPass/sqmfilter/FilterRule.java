/*
 * Holds one configured filter rule: conditions that must all hold, an action, and, for replace, a
 * data source, value and visibility that produce the new text. processFilter runs checkConditions
 * first, then builds the output for the action and passes replacement text through encodeValue. It
 * appends to the caller's buffer only when a result was produced, and its boolean return tells the
 * caller whether the buffer was written.
 */
package com.ValvoZa.ZainPass.sqmfilter;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.EncryptionUtil;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.sqm.LogRecord;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

final public class FilterRule {

	// Attributes //
	private FilterAction type;
	/**
	 * RuleCondition objects, evaluated in insertion order by checkConditions.
	 */
	private ArrayList conditions = new ArrayList( );
	private String visibility;
	private String dataSource;
	private String value;
	private String logTag = "SqmFilter";
	/**
	 * Prefixes put in front of encrypted and hashed output so the two forms can be told apart from
	 * plain text.
	 */
	private String encryptedPrefix = "[E]";
	private String hashedPrefix = "[H]";

	// Methods //
	private String encodeValue(final String value) {
		// Returns the value unchanged when it or the visibility is empty, so a rule without a
		// visibility behaves as plain.
		String encodedValue = value;
		if (StringUtils.isNullOrEmpty(value)
				|| StringUtils.isNullOrEmpty(this.visibility))
			return encodedValue;

		if (this.visibility
				.equalsIgnoreCase("encrypted")) {
			try {

				// AES encryption
				// for SQM records
				String encValue = EncryptionUtil
						.encryptDataUsingAESWithPasswordIV(value);
				encodedValue = this.encryptedPrefix + encValue;

			} catch (RuntimeException e) {
				DebugLog.info(this.logTag, e.getMessage());
				// A failed encryption yields null, which makes processFilter return false rather
				// than write the unencrypted value.
				encodedValue = null;
			}
		} else if (this.visibility
				.equalsIgnoreCase("hashed")) {
			String hashedValue = SqmFilterUtil.hashData(value);
			encodedValue = this.hashedPrefix + hashedValue;
		} else if (!this.visibility
				.equalsIgnoreCase("plain")) {
			// Any visibility other than encrypted, hashed or plain also yields null, so the rule
			// produces nothing.
			encodedValue = null;
		}

		return encodedValue;
	}

	final public void addConditions(final RuleCondition condition) {
      this.conditions.add(condition);
   }

	final public boolean checkConditions(final LogRecord logRecord,
			final String sourceValue) {

		// Logical AND over all conditions. An empty list gives true, and once one condition fails
		// the later ones are not evaluated because of the short-circuit &&.
		final Iterator itr = this.conditions.iterator();
		boolean result = true;
		while (itr.hasNext()) {
			final RuleCondition condition = (RuleCondition) itr.next();
			result = result
					&& condition.isConditionSatisfied(logRecord, sourceValue);
		}

		return result;
	}

	// Getters //
	final public FilterAction getType() {
      return this.type;
   }

	// Methods //
	final public boolean processFilter(final LogRecord logRecord,
			final StringBuffer result, final String rootElementName,
			final String recordSubType) {

		String resValue = null;

		// Failing conditions stop the rule before any output is built; the record subtype is the
		// sourceValue each condition sees.
		if (this.conditions != null && this.conditions.size() > 0
				&& !checkConditions(logRecord, recordSubType)) {
			return false;
		}

		if (this.type != null) {
			switch (this.type) {
			case discard:
				// Discard writes an empty string, which still counts as a match and returns true.
				resValue = "";
				break;
			case replace:
				final StringBuffer data = new StringBuffer();
				boolean dataSourceResolved = false;
				if (!StringUtils.isNullOrEmpty(this.dataSource)) {
					// static
					if (this.dataSource
							.equalsIgnoreCase("static")) {
						DebugLog.debug(this.logTag, "DataSource=",
								"static");
						if (!StringUtils.isNullOrEmpty(this.value)) {
							data.append(this.value);
							dataSourceResolved = true;
						}
					}
					// sqmelement
					else if (this.dataSource
							.equalsIgnoreCase("sqmelement")) {

						DebugLog.debug(this.logTag, "DataSource=",
								"sqmelement");
						DebugLog.debug(this.logTag, "sourceAttributeName=",
								this.value);

						if (!StringUtils.isNullOrEmpty(this.value)) {
							// For sqmelement, value is a backslash-separated path that is reduced
							// to an attribute name, and that attribute's value is copied. For
							// example, "connection\wifi\ssid" on a connection wifi record copies
							// attribute ssid.
							final String attrName = SqmFilterUtil
									.getElementNameFromXPath(this.value,
											rootElementName, recordSubType);
							if (!StringUtils.isNullOrEmpty(attrName)
									&& logRecord.containsAttribute(attrName)) {
								data.append(logRecord
										.getAtrributeValue(attrName));
								dataSourceResolved = true;
							}
						}
					}
				}
				// An unresolved source yields null, so nothing is appended: an empty static value,
				// an unknown data source or a missing attribute.
				resValue = dataSourceResolved ? encodeValue(data.toString())
						: null;
				break;

			default:
				break;
			}
		}

		// result is only written on success. For example, a static rule with value "N/A" and
		// visibility "plain" appends "N/A" and returns true.
		if (resValue != null) {
			result.append(resValue);
			return true;
		}

		return false;
	}

	// Setters //
	final public void setDataSource(final String value) {
      this.dataSource = value;
   }

	public final void setType(final FilterAction value) {
		this.type = value;
	}

	final public void setValue(final String value) {
      this.value = value;
   }

	final public void setVisibility(final String value) {
		this.visibility = value;
	}
}
