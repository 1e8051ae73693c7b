package com.ValvoZa.ZainPass.Util;

/**
 * Tracks the log sender; LogSendTask switches between busy and idle.
 */
public enum LogState {
	LOG_BUSY,
	LOG_IDLE,
	LOG_SENT
}
