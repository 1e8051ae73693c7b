/*
 * Converts between byte arrays and uppercase hexadecimal strings, two digits per byte, high nibble
 * first.
 */
package com.ValvoZa.ZainPass.Util;

/**
 * HexCodec.java Encoding and decoding string to/from Hex (hexadecimal) string
 * <p/>
 */
public final class HexCodec
{
    private static final String hex_digits = "0123456789ABCDEF";

    public static byte[] decode(String data)
    {
        int len = data.length();

        // An odd-length input cannot be paired into bytes, so it yields null.
        if (len % 2 != 0)
        {
            return null;
        }

        byte[] byteArray = new byte[len / 2];

        for (int i = 0; i < len; i += 2)
        {
            byte bl = 0;
            byte bh = 0;

            // A digit's value is its index in hex_digits, so only uppercase digits are recognized.
            // For "A5", the high digit gives 10 << 4 = 0xA0 and the low digit gives 5, which OR
            // together into 0xA5.
            bh |= hex_digits.indexOf(data.charAt(i));
            bh <<= 4;
            bl |= hex_digits.indexOf(data.charAt(i + 1));

            byteArray[i / 2] |= (bh | bl);
        }

        return byteArray;
    }

    public static String encode(byte[] d)
    {
        StringBuffer sb = new StringBuffer(d.length * 2);

        for (byte z : d)
        {
            sb.append(hex_digits.charAt((z & 0xf0) >> 4));
            sb.append(hex_digits.charAt(z & 0x0f));
        }

        return sb.toString();
    }
}
