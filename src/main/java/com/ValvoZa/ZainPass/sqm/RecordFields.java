/*
 * Plain holder with no behaviour for seven public string fields, each of which starts as null.
 */
package com.ValvoZa.ZainPass.sqm;

public class RecordFields
{
    public String type;
    public String value;
    public String target;
    public String name;
    public String status;
    public String detail;
    public String source;

    public RecordFields()
    {    }
}
