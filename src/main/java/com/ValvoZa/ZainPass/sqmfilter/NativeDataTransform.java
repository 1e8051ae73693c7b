/*
 * Rewrites one attribute of a log record, named by the configured xpath, using an ordered list of
 * FilterRule objects. transformNativeData resolves the xpath against the record's root type and
 * subtype. It then tries the rules in order and stores the output of the first rule that reports
 * success.
 */
package com.ValvoZa.ZainPass.sqmfilter;

import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.sqm.LogRecord;

import java.util.ArrayList;
import java.util.Iterator;

final public class NativeDataTransform {

	// Attributes //
	private ArrayList rules = new ArrayList();
	private String xpath;

	// Methods //
	final public void addRule(final FilterRule rule) {
		this.rules.add(rule);
	}

	final public void setXpath(final String value) {
		this.xpath = value;
	}

	// apply the filter for a given log record
	final public void transformNativeData(final LogRecord logRecord,
			final String rootElementName, final String recordSubType) {

		// Nothing happens without an xpath or rules, or when the record lacks the target
		// attribute, so these transforms never add new attributes.
		if (StringUtils.isNullOrEmpty(this.xpath) || this.rules.size() <= 0)
			return;

		final String attrName = SqmFilterUtil.getElementNameFromXPath(
				this.xpath, rootElementName, recordSubType);
		if (StringUtils.isNullOrEmpty(attrName)
				|| !logRecord.containsAttribute(attrName))
			return;

		final Iterator itr = this.rules.iterator();
		while (itr.hasNext()) {
			final FilterRule rule = (FilterRule) itr.next();
			final StringBuffer str = new StringBuffer();
			// Later rules are skipped after the first success; a discard rule leaves the attribute
			// as an empty string.
			if (rule.processFilter(logRecord, str, rootElementName,
					recordSubType)) {
				logRecord.setAttribute(attrName, str.toString());
				return;
			}
		}
	}
}
