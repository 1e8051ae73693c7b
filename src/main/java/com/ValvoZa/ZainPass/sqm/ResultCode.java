/*
 * Outcome type of LogRecord.setAttribute, with the same five constant names as StatusCode.
 */
package com.ValvoZa.ZainPass.sqm;

public enum ResultCode
{
    ERR_SUCCESS,ERR_FAIL,ERR_FAIL_DATA_COLLECTOR_NOT_INITIALIZED,
            ERR_FAIL_INVALID_INPUT_PARAMS,ERR_FAIL_MANDATORY_PARAMS_NOT_AVAILABLE;

}
