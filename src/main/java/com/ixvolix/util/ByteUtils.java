package com.ixvolix.util;

import java.util.Arrays;

/**
 * Byte array helpers.
 */
public class ByteUtils {

    /**
     * Compares the contents of two byte arrays.
     *
     * @param a the first array, may be null
     * @param b the second array, may be null
     * @return true if both hold the same bytes, or both are null
     */
    public static boolean equals(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /**
     * Splits a short into two bytes, big-endian: 0x9000 gives 90 00.
     *
     * @param value the short
     * @return the two bytes, high byte first
     */
    public static byte[] shortToByte(short value) {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }

    /**
     * Widens each byte to one char (its low 8 bits), as PKCS#11 wrappers give CKA_APPLICATION.
     *
     * @param data the bytes
     * @return one char a byte
     */
    public static char[] toCharArray(byte[] data) {
        char[] out = new char[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (char) (data[i] & 0xff);
        }
        return out;
    }

    /**
     * Hex text of the bytes.
     *
     * @param data the bytes
     * @return the hex digits
     */
    public static String toHexString(byte[] data) {
        return Hex.encode(data);
    }
}
