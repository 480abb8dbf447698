package com.ixvolix.util;

/**
 * Little-endian integer conversions.
 */
public class Convert {

    /**
     * Reads four bytes at an offset as a little-endian int.
     *
     * @param buf the bytes
     * @param off where the int starts
     * @return the int
     */
    public static int LEndiansToInt(byte[] buf, int off) {
        return (buf[off] & 0xff) | (buf[off + 1] & 0xff) << 8
            | (buf[off + 2] & 0xff) << 16 | (buf[off + 3] & 0xff) << 24;
    }

    /**
     * Writes an int as four little-endian bytes at an offset.
     *
     * @param value the int
     * @param buf where to write
     * @param off where the int starts
     */
    public static void intToLEndians(int value, byte[] buf, int off) {
        buf[off] = (byte) value;
        buf[off + 1] = (byte) (value >> 8);
        buf[off + 2] = (byte) (value >> 16);
        buf[off + 3] = (byte) (value >> 24);
    }
}
