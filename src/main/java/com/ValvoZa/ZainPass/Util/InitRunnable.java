/*
 * A Runnable that performs EncryptionUtil initialization on whichever thread runs it.
 */
package com.ValvoZa.ZainPass.Util;

final class InitRunnable implements Runnable
{
    final App app;

    InitRunnable(App app)
    {
        this.app = app;
    }

    @Override
    public final  void run()
    {
        EncryptionUtil.init();
    }
}
