package com.ValvoZa.ZainPass.Auth;

/**
 * Callers read the outcome through the authenticator's getters (getGisResponseCode and others)
 * when notified.
 */
public interface GisAuthCallback {

      /**
     * This callback function has to be implemented by the client to get the
     * auth process updates.
     */
    public void gisAuthenticatorCallback();


    public void gisCaptchaNotify(CaptchaNotification captchaMsg);
}
