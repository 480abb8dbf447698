package com.ixvolix.util;

/**
 * Base64 text for byte arrays, handed on to java.util.Base64.
 */
public class Base64 {

    /**
     * Decodes Base64 text; line breaks and other characters outside the alphabet are skipped.
     *
     * @param text the Base64 text
     * @return the bytes
     */
    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }

    /**
     * Encodes bytes as one line of Base64 text.
     *
     * @param data the bytes
     * @return the Base64 text
     */
    public static String encodeBytes(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
