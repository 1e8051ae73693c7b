package com.ValvoZa.ZainPass.sqmfilter;

/**
 * action to take when a filter condition is met
 */
public enum FilterAction {
	/**
	 * Replace takes its value from a static string or another record element.
	 */
	replace, // replace with new value
    /**
     * Discard blanks an attribute, or drops the whole record in RecordFilter.isRecordingDisabled.
     */
    discard // discard the value
}
