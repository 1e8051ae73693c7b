/*
 * Groups the filter configuration for one record type. Its discard rules decide whether a record
 * is collected at all, and its native element transforms rewrite attributes of collected records.
 * The type string both selects records and is passed on as the root type when xpaths are resolved.
 */
package com.ValvoZa.ZainPass.sqmfilter;

import com.ValvoZa.ZainPass.sqm.LogRecord;

import java.util.ArrayList;
import java.util.Iterator;

final public class RecordFilter {

	// Attributes //
	private ArrayList rules = new ArrayList( );
	private ArrayList nativeElements = new ArrayList( );
	private ArrayList extraRules = new ArrayList();
	private String type;
	private String collectMode;

	// Methods //
	final public void addNativeElements(final NativeDataTransform value) {
      this.nativeElements.add(value);
   }

	final public void addRule(final FilterRule rule) {
      this.rules.add(rule);
   }

	/**
	 * Runs every transform in order, and each may rewrite a different attribute. The entries in
	 * rules are not applied here.
	 */
	final public void applyFilter(final LogRecord logRecord) {

      final String subRecType = logRecord.getSubRecType();
      Iterator itr = this.nativeElements.iterator();
      while (itr.hasNext()) {
         final NativeDataTransform tran = (NativeDataTransform) itr.next();
         tran.transformNativeData(logRecord, this.type, subRecType);
      }
   }

	// Getters //
	final public String getType() { return this.type; }

	// Methods //
	final public boolean isRecordingDisabled( final LogRecord logRecord ) {

		final String subRecType = logRecord.getSubRecType( );
		// A collect mode of "no", ignoring case, disables recording whatever the rules say.
		if ( this.collectMode != null &&
		     this.collectMode.equalsIgnoreCase( "no" ) ) {
			return true;
		}

		final Iterator itr = this.rules.iterator( );
		while ( itr.hasNext( ) ) {
			final FilterRule rule = (FilterRule)itr.next( );
			// Only the first discard rule decides: its conditions, checked against the record
			// subtype, give the answer, and later discard rules are never consulted. Without any
			// discard rule, recording stays enabled.
			if ( rule.getType( ) != null && rule.getType( ) == FilterAction.discard ) {
				return rule.checkConditions( logRecord, subRecType );
			}
		}

		return false;
	}

	final public void setCollect(final String value) {
      this.collectMode = value;
   }

	// Setters //
	final public void setType(final String value) { this.type = value; }
}
