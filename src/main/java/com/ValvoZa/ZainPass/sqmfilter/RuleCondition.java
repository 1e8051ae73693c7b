/*
 * Abstract base for filter conditions. It stores the configured condition value, and each subclass
 * decides in isConditionSatisfied how that value is compared with the record or with sourceValue.
 */
package com.ValvoZa.ZainPass.sqmfilter;

import com.ValvoZa.ZainPass.sqm.LogRecord;

public abstract class RuleCondition {

	// Attribute //
	private String conditionValue;

	// Getters //
	public String getConditionValue( ) { return this.conditionValue; }

	// Setters //
	public void setConditionValue( final String value ) { this.conditionValue = value; }

	// Methods //
	public abstract boolean isConditionSatisfied( final LogRecord logRecord,
	                                              final String sourceValue );
}
