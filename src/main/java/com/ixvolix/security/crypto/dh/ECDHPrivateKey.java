package com.ixvolix.security.crypto.dh;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PrivateKey;

import com.ixvolix.security.crypto.dstu4145.DSTU4145PrivateKey;
import com.ixvolix.security.crypto.ecdsa.ECPrivateKey;

/**
 * Elliptic curve Diffie-Hellman private key: the scalar with its ECDHParameterSpec, taken from a
 * wrapped EC private key (ecdsa.ECPrivateKey, DSTU4145PrivateKey, ECGostR3410PrivateKey or any
 * other java.security.interfaces.ECPrivateKey) or given as they are.
 */
public class ECDHPrivateKey implements PrivateKey {

    private static final long serialVersionUID = 1L;

    private BigInteger s;
    private ECDHParameterSpec params;
    private PrivateKey key;

    /**
     * Reads an EC private key from its DER PKCS#8 encoding.
     *
     * @param encoded the PKCS#8 encoding
     * @throws InvalidKeyException if the encoding is no EC private key
     */
    public ECDHPrivateKey(byte[] encoded) throws InvalidKeyException {
        this(new ECPrivateKey(encoded));
    }

    /**
     * @param key the EC private key to wrap
     */
    public ECDHPrivateKey(java.security.interfaces.ECPrivateKey key) {
        this(key.getS(), key instanceof DSTU4145PrivateKey
                ? new ECDHParameterSpec(((DSTU4145PrivateKey) key).getParameters())
                : new ECDHParameterSpec(key.getParams()));
        this.key = key;
    }

    /**
     * @param s      the private scalar
     * @param params the domain parameters
     */
    public ECDHPrivateKey(BigInteger s, ECDHParameterSpec params) {
        this.s = s;
        this.params = params;
    }

    public BigInteger getS() {
        return s;
    }

    public ECDHParameterSpec getParameters() {
        return params;
    }

    public String getAlgorithm() {
        return "ECDH";
    }

    public String getFormat() {
        return key == null ? null : key.getFormat();
    }

    /**
     * Returns the encoding of the wrapped key, or null for a key given as scalar and parameters.
     */
    public byte[] getEncoded() {
        return key == null ? null : key.getEncoded();
    }
}
