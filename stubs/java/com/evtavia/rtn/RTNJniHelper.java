// Stand-in for the native RTN library (the shared library behind the RTN JNI helper), which is not
// here. It builds each RTN message into a DNS query name and parses the server's answer in Java.
package com.evtavia.rtn;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds RTN messages as DNS query names and parses RTN answers.
 *
 * Query name: base32(payload) (RFC 4648, lower case, no padding), cut into labels of at most 63
 * characters, followed by the host suffix given as the last argument of each builder.
 * payload = event code (1 byte, ApiConnectEvent) | flags (1 byte: 1 = meta is the dialer ID,
 * 0 = meta is the client MAC) | dialer counter (4 bytes, big-endian) | field*.
 * field = length (1 byte) | bytes. The header meta comes first, then the message fields in
 * argument order: text as UTF-8 (at most 255 bytes), the encrypted credentials as the raw bytes of
 * their hex string, and the key-exchange client point in SEC1 compressed form (0x02 or 0x03 by the
 * parity of Y, then X).
 *
 * Answer: the data of the first answer record, a TXT record "action;data;nextHostName" (the
 * strings of a multi-string TXT record are joined first). action is an AuthResult code.
 */
public final class RTNJniHelper {
    private static final RTNJniHelper instance = new RTNJniHelper();
    private static final String BASE32 = "abcdefghijklmnopqrstuvwxyz234567";
    private static final Pattern QUOTED = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");

    private RTNJniHelper() {
    }

    public static RTNJniHelper getInstance() {
        return instance;
    }

    /** This stand-in needs no native code, so it is always loaded. */
    public static boolean libraryLoaded() {
        return true;
    }

    public static RTNMessageHeader createRTNMessageHeader(String meta, int counter, boolean metaIsDialerID) {
        RTNMessageHeader header = new RTNMessageHeader();
        header.meta = meta;
        header.dialerCounter = counter;
        header.metaIsDialerID = metaIsDialerID;
        return header;
    }

    public String rtnCreateRTNMsgAPIConnectKeyExchange(RTNMessageHeader header, String x, String y, String hostSuffix) {
        boolean yOdd = (Character.digit(y.charAt(y.length() - 1), 16) & 1) == 1;
        return build(ApiConnectEvent.API_CONNECT_KEY_EXCHANGE, header, hostSuffix, hexBytes((yOdd ? "03" : "02") + x));
    }

    public String rtnMsgAPIConnectAttempt(RTNMessageHeader header, String ssid, String apMac, String rssi, String clientIp, String hostSuffix) {
        return build(ApiConnectEvent.API_CONNECT_ATTEMPT, header, hostSuffix, ssid, apMac, rssi, clientIp);
    }

    public String rtnMsgAPIConnectInfo15(RTNMessageHeader header, String latitude, String longitude, String source, String hostSuffix) {
        return build(ApiConnectEvent.API_CONNECT_INFO_15, header, hostSuffix, latitude, longitude, source);
    }

    public String rtnMsgAPIConnectInfo25(RTNMessageHeader header, String platform, String osVersion, String appVersion, String clientMac, String hostSuffix) {
        return build(ApiConnectEvent.API_CONNECT_INFO_25, header, hostSuffix, platform, osVersion, appVersion, clientMac);
    }

    public String rtnMsgAPIConnectAttemptAuth(RTNMessageHeader header, String encryptedHex, String hostSuffix) {
        return build(ApiConnectEvent.API_CONNECT_ATTEMPT_AUTH, header, hostSuffix, hexBytes(encryptedHex));
    }

    public String rtnMsgAPIConnectionFailure(RTNMessageHeader header, String errorCode, String ssid, String apMac, String hostSuffix) {
        return build(ApiConnectEvent.API_CONNECT_FAILURE, header, hostSuffix, errorCode, ssid, apMac);
    }

    public String rtnMsgAPIConnectionSuccess(RTNMessageHeader header, String ssid, String apMac, String hostSuffix) {
        return build(ApiConnectEvent.API_CONNECT_SUCCESS, header, hostSuffix, ssid, apMac);
    }

    /**
     * Parses the answer to a message of the given event (the format is the same for every event)
     * into out; an answer that does not start with a number gives action -1 (AuthResult.UNKNOWN).
     */
    public void rtnProcessResponse(int eventCode, String answer, RTNResponseMsgAction out) {
        String text = answer == null ? "" : answer.trim();
        if (text.startsWith("\"")) {
            StringBuilder joined = new StringBuilder();
            Matcher matcher = QUOTED.matcher(text);
            while (matcher.find()) {
                joined.append(matcher.group(1));
            }
            text = joined.toString();
        }
        String[] parts = text.split(";", 3);
        try {
            out.action = Integer.parseInt(parts[0].trim());
        } catch (NumberFormatException e) {
            out.action = AuthResult.UNKNOWN.getCode();
        }
        out.data = parts.length > 1 ? parts[1].trim() : "";
        out.nextHostName = parts.length > 2 ? parts[2].trim() : "";
    }

    private static String build(ApiConnectEvent event, RTNMessageHeader header, String hostSuffix, Object... fields) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(event.getCode());
        payload.write(header.metaIsDialerID ? 1 : 0);
        for (int shift = 24; shift >= 0; shift -= 8) {
            payload.write(header.dialerCounter >>> shift);
        }
        writeField(payload, header.meta);
        for (Object field : fields) {
            writeField(payload, field);
        }
        StringBuilder base32 = new StringBuilder();
        int buffer = 0;
        int bits = 0;
        for (byte b : payload.toByteArray()) {
            buffer = (buffer << 8) | (b & 0xff);
            bits += 8;
            while (bits >= 5) {
                base32.append(BASE32.charAt((buffer >> (bits - 5)) & 31));
                bits -= 5;
            }
        }
        if (bits > 0) {
            base32.append(BASE32.charAt((buffer << (5 - bits)) & 31));
        }
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < base32.length(); i += 63) {
            name.append(base32, i, Math.min(i + 63, base32.length())).append('.');
        }
        String suffix = hostSuffix == null ? "" : hostSuffix;
        return name.append(suffix.startsWith(".") ? suffix.substring(1) : suffix).toString();
    }

    private static void writeField(ByteArrayOutputStream payload, Object field) {
        byte[] bytes;
        if (field instanceof byte[]) {
            bytes = (byte[]) field;
        } else {
            try {
                bytes = (field == null ? "" : field.toString()).getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        int length = Math.min(bytes.length, 255);
        payload.write(length);
        payload.write(bytes, 0, length);
    }

    private static byte[] hexBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
