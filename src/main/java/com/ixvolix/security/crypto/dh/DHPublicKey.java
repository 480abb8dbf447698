package com.ixvolix.security.crypto.dh;

import java.math.BigInteger;
import java.security.PublicKey;

/**
 * Diffie-Hellman public key: the value y = g^x mod p with its domain parameters.
 */
public class DHPublicKey implements PublicKey {

    private static final long serialVersionUID = 1L;

    private BigInteger y;
    private DHParameterSpec params;

    /**
     * @param y      the public value
     * @param params the domain parameters
     */
    public DHPublicKey(BigInteger y, DHParameterSpec params) {
        this.y = y;
        this.params = params;
    }

    public BigInteger getY() {
        return y;
    }

    public DHParameterSpec getParameters() {
        return params;
    }

    public String getAlgorithm() {
        return "DH";
    }

    /**
     * Returns null: the key is not encoded.
     */
    public String getFormat() {
        return null;
    }

    /**
     * Returns null: the key is not encoded.
     */
    public byte[] getEncoded() {
        return null;
    }
}
