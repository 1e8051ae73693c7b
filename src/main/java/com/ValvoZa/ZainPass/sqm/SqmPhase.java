/*
 * Begin and end phases of a connection record's start and stop.
 */
package com.ValvoZa.ZainPass.sqm;

public enum SqmPhase {
    SQM_START_BEGIN,
    SQM_START_END,
    SQM_STOP_BEGIN,
    SQM_STOP_END
}
