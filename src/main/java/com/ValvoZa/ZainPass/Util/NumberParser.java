package com.ValvoZa.ZainPass.Util;

public final class NumberParser
{
    private static String TAG = "OM.NumberUtil";

    public static float getFloat(String data)
    {
        float floatNumber = 0f;
        
        try
        {
            floatNumber = Float.parseFloat(data);
        } 
        catch (NumberFormatException nfe) 
        {
            DebugLog.error(TAG,"NumberFormatException: ",nfe.getMessage());
        }
        
        return floatNumber;
    }

    public static int getInteger(String data)
    {
        int integer = 0;
        
        try 
        {
            integer = Integer.parseInt(data);
        } 
        catch(NumberFormatException nfe) 
        {
            DebugLog.error(TAG,"NumberFormatException: ",nfe.getMessage());
        }
        
        return integer;
    }
}
