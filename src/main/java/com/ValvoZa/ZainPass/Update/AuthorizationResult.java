package com.ValvoZa.ZainPass.Update;

public enum   AuthorizationResult
{
    /**
     * The starting value; it is not reset before a new check is sent.
     */
    Pending,        // not authorized or rejected, authorization process has not completed
    Rejected,       // not authorized
    Authorized,     // authorized, profile switch not required
    AuthorizedSwitchProfile   // authorized, profile switch requested
}
