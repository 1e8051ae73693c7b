/*
 * Contract for a record that holds named string attributes, reports a type and subtype, formats
 * itself for the file it names from a Context, and says through appendFile whether to append.
 */
package com.ValvoZa.ZainPass.sqm;

import android.content.Context;

public interface LogRecord
{
    public abstract boolean appendFile();

    public abstract boolean containsAttribute(String attributeName);

    public abstract String getAtrributeValue(String attributeName);

    public abstract String getFileName(Context context);

    public abstract String getFormattedRecord(Context context);

    public abstract String getRecType();

    public abstract String getSubRecType();

    public abstract ResultCode setAttribute(String attributeName, String attributeValue);
}
