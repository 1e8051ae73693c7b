/*
 * Satisfied when the configured value equals sourceValue ignoring case; FilterRule and
 * RecordFilter pass the record subtype as sourceValue, so in practice this matches records by
 * subtype.
 */
package com.ValvoZa.ZainPass.sqmfilter;

import com.ValvoZa.ZainPass.sqm.LogRecord;

final public class ExactValueCondition extends RuleCondition {

	// Methods //
	@Override
	final public boolean isConditionSatisfied( final LogRecord logRecord,
	                                           final String sourceValue ) {

		return ( this.getConditionValue( ).equalsIgnoreCase( sourceValue ) );
	}
}
