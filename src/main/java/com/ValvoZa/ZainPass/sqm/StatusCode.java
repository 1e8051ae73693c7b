/*
 * Has the same five constant names as ResultCode, but is a separate type, so values of one cannot
 * be assigned to the other.
 */
package com.ValvoZa.ZainPass.sqm;

public enum StatusCode
{
    ERR_SUCCESS,ERR_FAIL,ERR_FAIL_DATA_COLLECTOR_NOT_INITIALIZED,
            ERR_FAIL_INVALID_INPUT_PARAMS,ERR_FAIL_MANDATORY_PARAMS_NOT_AVAILABLE;

}
