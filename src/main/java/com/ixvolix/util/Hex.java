package com.ixvolix.util;

/**
 * Hexadecimal text for byte arrays.
 */
public class Hex {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Encodes bytes as lower-case hex digits, two a byte.
     *
     * @param data the bytes
     * @return the hex text
     */
    public static String encode(byte[] data) {
        StringBuilder buf = new StringBuilder(data.length * 2);
        for (byte b : data) {
            buf.append(DIGITS[(b >> 4) & 0x0f]).append(DIGITS[b & 0x0f]);
        }
        return buf.toString();
    }

    /**
     * Encodes bytes as hex digits with a space between bytes, for printing.
     *
     * @param data the bytes
     * @return the hex text, e.g. "0a 1b 2c"
     */
    public static String encodeWithSpace(byte[] data) {
        StringBuilder buf = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                buf.append(' ');
            }
            buf.append(DIGITS[(data[i] >> 4) & 0x0f]).append(DIGITS[data[i] & 0x0f]);
        }
        return buf.toString();
    }

    /**
     * Decodes hex digits, upper or lower case, two a byte.
     *
     * @param hex the hex text, of even length
     * @return the bytes
     */
    public static byte[] decode(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd number of hex digits");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not a hex digit in " + hex);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
