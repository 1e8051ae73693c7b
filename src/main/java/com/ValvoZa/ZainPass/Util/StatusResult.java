package com.ValvoZa.ZainPass.Util;

public final class StatusResult
{
    public ConnectionStatus	status;
    public int            	count;
    
    public StatusResult(ConnectionStatus status, int count)
    {
        this.status = status;
        this.count = count;
    }
}
