/*
 * Name and value of one query parameter; a null value means no '=' is written.
 */
package com.ValvoZa.ZainPass.http;

final class QueryParam
{
    String name;
    String value;

    QueryParam()
    {
    }
}
