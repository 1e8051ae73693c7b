/*
 * A condition that is never satisfied, so any FilterRule holding it fails checkConditions and
 * never produces output.
 */
package com.ValvoZa.ZainPass.sqmfilter;

import com.ValvoZa.ZainPass.sqm.LogRecord;

final public class NeverCondition extends RuleCondition {

	// Methods //
	@Override
	final public boolean isConditionSatisfied( final LogRecord logRecord,
	                                           final String sourceValue ) {
		return false;
	}
}
