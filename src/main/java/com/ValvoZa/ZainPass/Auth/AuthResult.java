/*
 * Holds an integer response code; isFailure counts every code as a failure except two fixed
 * values.
 */
package com.ValvoZa.ZainPass.Auth;

public class AuthResult {
    private int responseCode;

    public AuthResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public static boolean isFailure(int responseCode) {
        return responseCode != 14407 && responseCode != 17050;
    }

    public int getResponseCode() {
        return this.responseCode;
    }
}
