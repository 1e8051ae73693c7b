/*
 * Matches a log record on its connectionStatusCode attribute, chosen by the configured condition
 * value; the sourceValue argument is not used.
 */
package com.ValvoZa.ZainPass.sqmfilter;

import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.sqm.LogRecord;

final public class ConnectionStatusCondition extends RuleCondition {

  // Methods //
	@Override
	public final boolean isConditionSatisfied(final LogRecord logRecord, final String sourceValue) {

		boolean result = false;
		final String configValue = this.getConditionValue();

		if (!StringUtils.isNullOrEmpty(configValue)
				&& logRecord.containsAttribute("connectionStatusCode")) {
			String statusCode = logRecord.getAtrributeValue("connectionStatusCode");
			// "inherited" is satisfied only when the code equals 14407 ignoring case, and
			// "clientinitiated" only when it differs. Any other configured value, an empty one, or
			// a record without the attribute leaves the result false.
			if (configValue.equalsIgnoreCase("inherited")) {
				if (statusCode.equalsIgnoreCase("14407"))
					result = true;
			} else if (configValue.equalsIgnoreCase("clientinitiated")) {
				if (!statusCode.equalsIgnoreCase("14407"))
					result = true;
			}
		}

		return result;
	}
}
