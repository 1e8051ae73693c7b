package com.ValvoZa.ZainPass.Util;

import java.util.Locale;

/**
 * Encodes the dialer counter for the session id (USID): upper-case base 36, zero-padded to six
 * characters, so every counter value gives a distinct id of fixed length.
 */
public final class DialerCounterCodec
{
    private static final int WIDTH = 6;

    private DialerCounterCodec()
    {
    }

    public static String getEncodedCounter(long counter)
    {
        String digits = Long.toString(counter, 36).toUpperCase(Locale.US);
        StringBuilder sb = new StringBuilder(WIDTH);
        for (int i = digits.length(); i < WIDTH; i++)
            sb.append('0');
        return sb.append(digits).toString();
    }
}
