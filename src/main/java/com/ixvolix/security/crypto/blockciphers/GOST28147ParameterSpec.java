package com.ixvolix.security.crypto.blockciphers;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameters of GOST 28147-89: the S-box (unpacked, 128 bytes) and the IV, either of which may be
 * null.
 */
public class GOST28147ParameterSpec implements AlgorithmParameterSpec {

    private byte[] sBox;
    private byte[] iv;

    /**
     * @param sBox the unpacked S-box, or null
     * @param iv   the IV, or null
     */
    public GOST28147ParameterSpec(byte[] sBox, byte[] iv) {
        this.sBox = sBox;
        this.iv = iv;
    }

    public byte[] getSBox() {
        return sBox;
    }

    public byte[] getIV() {
        return iv;
    }
}
