package com.ValvoZa.ZainPass.Util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void wifiAddressesPrintLowByteFirst() {
        // WifiInfo/DhcpInfo hold 192.168.1.20 as 0x1401A8C0
        assertEquals("192.168.1.20", StringUtils.ipAddressToString(0x1401A8C0));
    }

    @Test
    public void xmlEscapeCoversTheFiveSpecialCharacters() {
        assertEquals("a&amp;b&lt;c&gt;&quot;&apos;", StringUtils.XmlEscape("a&b<c>\"'"));
    }
}
