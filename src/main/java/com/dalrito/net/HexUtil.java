package com.dalrito.net;

public class HexUtil {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String toHex(byte[] sha1) {
        final char[] chars = new char[2 * sha1.length];
        for (int i = 0; i < sha1.length; ++i) {
            chars[2 * i    ] = HEX_DIGITS[(sha1[i] & 0xF0) >>> 4];
            chars[2 * i + 1] = HEX_DIGITS[sha1[i] & 0x0F];
        }
        return new String(chars);
    }
}
