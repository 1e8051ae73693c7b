/*
 * Holds the status, session ID, code and message of one RTN request in public mutable fields.
 */
package com.evtavia.rtn;

////////////////////////////////////////////////////////////////////////////////
/**
 * Result of an RTN request.
 */
public final class RtnResult
{
    public AuthResult status;
    public String sessionId;
    public int code;
    public String message;

    /**
     * Constructor that initializes this object.
     */
    public RtnResult()
    {
        // message starts as an empty string, while status and sessionId start null.
        this.message = "";
    }

    /**
     * Copies all four fields from other into this object, and a null other leaves this object
     * unchanged.
     */
    public final void Clone(RtnResult other)
    {
        if (other != null)
        {
            this.status = other.status;
            this.sessionId = other.sessionId;
            this.code = other.code;
            this.message = other.message;
        }
    }
}
