package com.ixvolix.util;

/**
 * Char array helpers.
 */
public class CharUtils {

    /**
     * Narrows each char to one byte (its low 8 bits); the inverse of ByteUtils.toCharArray.
     *
     * @param data the chars
     * @return one byte a char
     */
    public static byte[] toByteArray(char[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) data[i];
        }
        return out;
    }
}
