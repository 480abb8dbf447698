package com.ixvolix.security.crypto.blockciphers;

import org.bouncycastle.asn1.ua.DSTU4145Params;
import org.bouncycastle.crypto.engines.GOST28147Engine;

/**
 * GOST 28147-89 S-boxes. An S-box is held unpacked (128 bytes: eight rows of sixteen 4-bit
 * values, the form Bouncy Castle's GOST 28147 engine and GOST 34.311 digest take) or packed (64
 * bytes, two values a byte, high nibble first: the DKE of DSTU 4145 parameters).
 */
public class GOST28147Cipher {

    /**
     * Returns a named S-box, unpacked. "SBOX-1" is the DSTU 4145 default S-box (Bouncy Castle's
     * default DKE); any other name is looked up among Bouncy Castle's GOST 28147 S-boxes.
     *
     * @param name the S-box name
     * @return the unpacked S-box
     */
    public static byte[] getSBox(String name) {
        if ("SBOX-1".equals(name)) {
            return unpackSBox(DSTU4145Params.getDefaultDKE());
        }
        return GOST28147Engine.getSBox(name);
    }

    /**
     * Packs an S-box: two 4-bit values a byte, high nibble first.
     *
     * @param sBox the unpacked S-box (128 bytes)
     * @return the packed S-box (64 bytes)
     */
    public static byte[] packSBox(byte[] sBox) {
        byte[] packed = new byte[sBox.length / 2];
        for (int i = 0; i < packed.length; i++) {
            packed[i] = (byte) ((sBox[2 * i] << 4) | (sBox[2 * i + 1] & 0x0f));
        }
        return packed;
    }

    /**
     * Unpacks a packed S-box, the inverse of packSBox.
     *
     * @param packed the packed S-box (64 bytes)
     * @return the unpacked S-box (128 bytes)
     */
    public static byte[] unpackSBox(byte[] packed) {
        byte[] sBox = new byte[packed.length * 2];
        for (int i = 0; i < packed.length; i++) {
            sBox[2 * i] = (byte) ((packed[i] >> 4) & 0x0f);
            sBox[2 * i + 1] = (byte) (packed[i] & 0x0f);
        }
        return sBox;
    }
}
